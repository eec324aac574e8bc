/*
 * Reads, adds, updates and deletes CredentialDetails rows and links credentials to routers through
 * CredentialMapping. Protocol names are converted to stored integer codes by toValue and back by
 * toName. The add and update methods read the bean given to setCrdDetails, so that call must come
 * first; both copy the bean's values into instance fields before writing. Reads return flat
 * Vectors instead of beans. encrypt and decrypt use DES with a key built from encryptionKey and
 * Base64 text, and rebuild the key spec, factory and cipher fields on every call.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

public class CredentialUtil
{
    private int crdID =0;
    /**
     * These fields are filled from the bean at the start of addCredenttailToDB and
     * updateCrdentialDetailsInDB.
     */
    private String crdName = "";
    private String crdDesc = "";
    private String userName = "";
    private String contextName = "";
    private String authProtocol = "";
    private String authPassword = "";
    private String encryptProtocol = "";
    private String encryptPassword = "";
    /**
     * Stays null until setCrdDetails is called. The add and update methods read it before their
     * try blocks, so calling them first throws NullPointerException to the caller.
     */
    public CredentialDetailsBean credential =null;
    
    /**
     * Reassigned by each encrypt and decrypt call rather than built once.
     */
    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private Cipher cipher;
    private static final String UNICODE_FORMAT = "UTF8";
    public static final String DES_ENCRYPTION_SCHEME = "DES";
    /**
     * DESKeySpec uses the first 8 bytes of this value's UTF-8 encoding and rejects keys shorter
     * than 8 bytes.
     */
    private  String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    /**
     * Looks up by exact name through getCredentialResults with type "NAME".
     */
    public Vector getCredentialDetails(String crdName)
    {
        Column CRE_NAME_COLUMN = new Column("CredentialDetails","CRE_NAME");
        return getCredentialResults(CRE_NAME_COLUMN,"NAME",crdName);
    }
    /**
     * The ID is turned into text here and parsed back to int inside getCredentialResults.
     */
    public Vector getCredentialDetails(int id)
    {
        Column CRE_ID_COLUMN = new Column("CredentialDetails","CRE_ID");
        String tmp = Integer.toString(id);
        return getCredentialResults(CRE_ID_COLUMN,"ID",tmp);
    }
    /**
     * Returns one flat Vector with nine entries per matching row: ID, name, description, user
     * name, context name, auth protocol name, auth password, privacy protocol name and privacy
     * password. Two matches give 18 entries, no match gives an empty Vector, and any exception
     * gives null. If type is neither "ID" nor "NAME", no ID or name column is selected and no
     * criteria is set.
     */
    public Vector getCredentialResults(Column inputcol,String type,String value)
    {
        Vector creDetails = new Vector();
        try
        {
            Column CRE_ID_COLUMN = new Column("CredentialDetails","CRE_ID");
            Column CRE_NAME_COLUMN = new Column("CredentialDetails","CRE_NAME");
            Column CRE_DESC_COLUMN = new Column("CredentialDetails","CRE_DESC");
            Column CRE_USERNAME_COLUMN = new Column("CredentialDetails","CRE_USERNAME");
            Column CRE_CONTEXT_NAME_COLUMN = new Column("CredentialDetails","CRE_CONTEXT_NAME");
            Column CRE_AUTH_PROTOCOL_COLUMN = new Column("CredentialDetails","CRE_AUTH_PROTOCOL");
            Column CRE_AUTH_PASSWORD_COLUMN = new Column("CredentialDetails","CRE_AUTH_PASSWORD");
            Column CRE_ENCRYPT_PROTOCOL_COLUMN = new Column("CredentialDetails","CRE_ENCRYPT_PROTOCOL");
            Column CRE_ENCRYPT_PASSWORD_COLUMN = new Column("CredentialDetails","CRE_ENCRYPT_PASSWORD");
            Table CredentialDetailsTable = new Table("CredentialDetails");
            SelectQueryImpl selectCrdDetails = new SelectQueryImpl(CredentialDetailsTable);
            // inputcol goes into the slot of the column it represents, so the ID always comes
            // first and the name second, matching the positions read in the loop.
            if(type.equals("ID"))
            {
                selectCrdDetails.addSelectColumn(inputcol);
                selectCrdDetails.addSelectColumn(CRE_NAME_COLUMN);
            }
            else if(type.equals("NAME"))
            {
                selectCrdDetails.addSelectColumn(CRE_ID_COLUMN);
                selectCrdDetails.addSelectColumn(inputcol);
            }
            selectCrdDetails.addSelectColumn(CRE_DESC_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_USERNAME_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_CONTEXT_NAME_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_AUTH_PROTOCOL_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_AUTH_PASSWORD_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_ENCRYPT_PROTOCOL_COLUMN);
            selectCrdDetails.addSelectColumn(CRE_ENCRYPT_PASSWORD_COLUMN);
            
            Criteria criteria = null;
            
            if(type.equals("ID"))
            {
                // The value is parsed back to int, and non-numeric text throws, which makes the
                // method return null.
                int tmp = Integer.parseInt(value);
                criteria = new Criteria(inputcol, tmp, 0);
            }
            else if(type.equals("NAME")) 
            {
                criteria = new Criteria(inputcol, value, 0);
            }
            selectCrdDetails.setCriteria(criteria);
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectCrdDetails);
            Iterator iter = queryDataObj.getRows("CredentialDetails");
            while(iter.hasNext()) {
                Row netflow_if = (Row) iter.next();
                // Values are read by position 1 through 9. The two protocol codes are cast to
                // Integer and turned into names by toName.
                int creId = ((Integer) netflow_if.get(1)).intValue();
                String creName = (String) netflow_if.get(2);
                String creDesc = (String) netflow_if.get(3);
                String uName = (String)netflow_if.get(4);
                String cntxtName = (String)netflow_if.get(5);
                int authProt = ((Integer)netflow_if.get(6)).intValue();
                String authPass = (String)netflow_if.get(7);
                int privProtocol = ((Integer)netflow_if.get(8)).intValue();
                String privPassword = (String)netflow_if.get(9);
                creDetails.add(creId);
                creDetails.add(creName);
                creDetails.add(creDesc);
                creDetails.add(uName);
                creDetails.add(cntxtName);
                creDetails.add(toName(authProt,"auth"));
                creDetails.add(authPass);
                creDetails.add(toName(privProtocol,"priv"));
                creDetails.add(privPassword);

                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return creDetails;
    }
    
    public void setCrdDetails(CredentialDetailsBean credential)
    {
        this.credential = credential;
    } 
    
    /**
     * Returns true once the add call completes; any exception is printed and false is returned.
     * Protocol names are stored as codes from toValue.
     */
    public boolean addCredenttailToDB()
    {
       boolean insert = false;
       
        crdName = credential.getCredentialName();
        crdDesc = credential.getCrdentialDesc();
        userName = credential.getUserName();
        contextName = credential.getContextName();
        authProtocol = credential.getAuthProtocol();
        authPassword = credential.getAuthPasssword();
        encryptProtocol = credential.getEncryptProtocol();
        encryptPassword = credential.getEncryptPassword();
        
       try
       {
           DataObject doo = DataAccess.constructDataObject();
           Row cre = new Row("CredentialDetails");
           cre.set("CRE_NAME",crdName);
           cre.set("CRE_DESC",crdDesc);
           cre.set("CRE_USERNAME",userName);
           cre.set("CRE_CONTEXT_NAME",contextName);
           // Matching ignores case, so "sha" is stored as 22, and an unrecognised or null auth
           // name is stored as -999.
           cre.set("CRE_AUTH_PROTOCOL",Integer.valueOf(toValue(authProtocol,"auth")));
           cre.set("CRE_AUTH_PASSWORD",authPassword);
           cre.set("CRE_ENCRYPT_PROTOCOL",Integer.valueOf(toValue(encryptProtocol,"priv")));
           cre.set("CRE_ENCRYPT_PASSWORD",encryptPassword);
           doo.addRow(cre);
           NetFlowPersistenceRemote.getPersistence().add(doo);
           insert = true;
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
        return insert;
    }
    
    
    /**
     * Turns codes back into names. For auth, 21 gives "MD5", 22 gives "SHA" and any other code,
     * including 20, gives "none". For priv, 50 gives "DES", 49 gives "AES" and any other code,
     * including 51, gives "none". Any other protType, or a null one, gives "".
     */
    public String toName(int val,String protType)
    {
        String resultString = "";
        try
        {
            if(protType.equals("auth"))
            {
                if(val == 21)
                {
                    resultString = "MD5";
                }
                else if(val ==22)
                {
                    resultString = "SHA";
                }
                else 
                {
                    resultString = "none";
                }
            }
            else if(protType.equals("priv"))
            {
                if(val == 50)
                {
                    resultString = "DES";
                }
                else if(val ==49)
                {
                    resultString = "AES";
                }
                else
                {
                    resultString = "none";
                }
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resultString;
    }
    
    /**
     * Returns -999 when nothing matches, for example auth "RSA" or an unknown protType. A null
     * protocol maps to 51 under priv, but under auth it throws NullPointerException, which is
     * caught and also yields -999.
     */
    public int toValue(String protocol,String protType)
    {
        int resultValue= -999;
      try
      {
          if(protType.equals("auth"))
          {
              if(protocol.equalsIgnoreCase("MD5"))
              {
                  resultValue = 21;
              }
              else if(protocol.equalsIgnoreCase("SHA"))
              {
                  resultValue = 22;
              }
              else if(protocol.equalsIgnoreCase("none"))
              {
                  resultValue = 20;
              }
          }
          else if(protType.equals("priv"))
          {
              if(protocol==null || protocol.equalsIgnoreCase("none"))
              {
                  resultValue = 51;
              }
              else if(protocol.equalsIgnoreCase("DES"))
              {
                  resultValue = 50;
              }
              else if(protocol.equalsIgnoreCase("AES"))
              {
                  resultValue = 49;
              }
          }
          
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      return resultValue;
    }


    public boolean deleteCrdentialDetailsInDB(int crdid)
    {
       boolean deleteStatus = false;
        // The ID is quoted into the statement, so 7 gives "... where CRE_ID='7'". The result of
        // executeUpdate is returned as is.
        String query = "delete from  CredentialDetails where CRE_ID='"+crdid+"'";
        deleteStatus = DBQueryUtil.getInstance().executeUpdate(query);



        return deleteStatus;
    }
    
    
    /**
     * Updates only the first row found for crdid. If no row is found, nothing is written and false
     * is returned. The name is trimmed here, so a null name throws inside the try and returns
     * false.
     */
    public boolean updateCrdentialDetailsInDB(int crdid)
    {
        
        crdName = credential.getCredentialName();
        crdDesc = credential.getCrdentialDesc();
        userName = credential.getUserName();
        contextName = credential.getContextName();
        authProtocol = credential.getAuthProtocol();
        authPassword = credential.getAuthPasssword();
        encryptProtocol = credential.getEncryptProtocol();
        encryptPassword = credential.getEncryptPassword();
        boolean update = false;
        
        try
        {
            Criteria cri = new Criteria(new Column("CredentialDetails", "CRE_ID"), new Integer(crdid), 0);
            DataObject dobj = DataAccess.get("CredentialDetails", cri);
            Iterator rows = dobj.getRows("CredentialDetails");
            
            if(rows.hasNext())
            {
                Row cre = (Row)rows.next();    
                // Sets the ID to the value it was looked up by, so the row keeps its key.
                cre.set("CRE_ID", Integer.valueOf(crdid));
                cre.set("CRE_NAME",crdName.trim());
                cre.set("CRE_DESC",crdDesc);
                cre.set("CRE_USERNAME",userName);
                cre.set("CRE_CONTEXT_NAME",contextName);
                cre.set("CRE_AUTH_PROTOCOL",Integer.valueOf(toValue(authProtocol,"auth")));
                cre.set("CRE_AUTH_PASSWORD",authPassword);
                cre.set("CRE_ENCRYPT_PROTOCOL",Integer.valueOf(toValue(encryptProtocol,"priv")));
                cre.set("CRE_ENCRYPT_PASSWORD",encryptPassword);
                dobj.updateRow(cre);
                DataAccess.update(dobj);
                update = true;
            }

        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
       
        return update;
    }

    
    /**
     * Returns whatever getResult gives for the three columns, or null after printing the message
     * if it throws.
     */
    public Vector getAllCredentials()
    {
        Vector crdDetails = null;
        try
        {
            String query = "select CRE_ID,CRE_NAME,CRE_DESC from CredentialDetails";
            crdDetails = DBQueryUtil.getInstance().getResult(query, 3);
        }
        catch(Exception er)
        {
            System.out.println("Exception while fetching all crd. details.."+er.getMessage());
        }
         return crdDetails;
    }
    //Checks whether another credential already uses the given name
    public boolean isCredentialNameExist(int id,String crdName)
    {
        
        // Excluding id lets a credential keep its own name when it is edited. Single quotes are
        // doubled, so "it's" becomes 'it''s' in the SQL, and the name is trimmed, so " a " matches
        // a stored "a".
        String query = "select CRE_NAME from CredentialDetails where CRE_ID NOT IN ('"+id+"') and CRE_NAME='"+crdName.trim().replace("'", "''")+"'";
        Vector credentialName = DBQueryUtil.getInstance().getResult(query,1);
        if(credentialName.size()==0){
            return false;
        }
        return true;
    }
    //Adds CredentialMapping details for the router ID
    public void addCredentialMapping(int id,String[] crdList)
    {
        // An id of -1 skips everything. Each credential is stored by its own add call, so a
        // failing entry is printed and the rest are still added.
        if(id!=-1)
        {
            for(int i=0;i< crdList.length ;i++){
                   try
                   {
                       DataObject doo = DataAccess.constructDataObject();
                       Row cre = new Row("CredentialMapping");
                       cre.set("ROUTER_ID",id);
                       cre.set("CRE_ID",crdList[i]);
                       doo.addRow(cre);
                       NetFlowPersistenceRemote.getPersistence().add(doo);
                   }
                   catch(Exception e)
                   {
                       e.printStackTrace();
                   }
            }
        }
    }

    /**
     * Null or empty input returns "" without touching the cipher. Because of the outer check, the
     * inner test only throws for all-whitespace text such as "   ". Text is MIME Base64 decoded,
     * which skips line breaks, then DES-decrypted with the provider's default mode and padding,
     * and the result is read as UTF-8.
     */
    public String decrypt(String encryptedString) throws Exception
    {
        byte[] ciphertext = null;
        if(encryptedString!=null && !encryptedString.equals(""))
        {
            byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
            this.keySpec = new DESKeySpec(keyAsBytes);
            this.keyFactory = SecretKeyFactory.getInstance(DES_ENCRYPTION_SCHEME);
            this.cipher = Cipher.getInstance(DES_ENCRYPTION_SCHEME);
            if (encryptedString == null || encryptedString.trim().length() <= 0) {
               throw new IllegalArgumentException("encrypted string was null or empty");
            }
            SecretKey key = this.keyFactory.generateSecret(keySpec);
            this.cipher.init(Cipher.DECRYPT_MODE, key);
            Base64.Decoder base64decoder = Base64.getMimeDecoder();
            byte[] cleartext = base64decoder.decode(encryptedString);
            ciphertext = this.cipher.doFinal(cleartext);
        }
        else
        {
            ciphertext = new byte[0];
        }
            String value = bytes2String(ciphertext);
        return value; 
    }
    private static String bytes2String(byte[] bytes)
    {
       return new String(bytes, StandardCharsets.UTF_8);
    }


    /**
     * Null returns "", and blank text such as "" or "  " throws IllegalArgumentException. The
     * UTF-8 bytes are DES-encrypted and Base64-encoded without line breaks, which the MIME decoder
     * in decrypt also accepts, so decrypt(encrypt(s)) returns s.
     */
    public String encrypt(String plainText) throws Exception
    {
        String  encodetext = "";
        if(plainText!=null)
        {
            byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
            this.keySpec = new DESKeySpec(keyAsBytes);
            this.keyFactory = SecretKeyFactory.getInstance(DES_ENCRYPTION_SCHEME);
            this.cipher = Cipher.getInstance(DES_ENCRYPTION_SCHEME);

            if (plainText == null || plainText.trim().length() <= 0) {
               throw new IllegalArgumentException(" Given data string is null or empty.");
            }

            SecretKey key = this.keyFactory.generateSecret(keySpec);
            this.cipher.init(Cipher.ENCRYPT_MODE, key);
            Base64.Encoder base64encoder = Base64.getEncoder();
            byte[] ciphertext = this.cipher.doFinal(plainText.getBytes(UNICODE_FORMAT));
            encodetext = base64encoder.encodeToString(ciphertext);
        }
        else
        {
            encodetext = "";
        }
       return encodetext;
    }



}
