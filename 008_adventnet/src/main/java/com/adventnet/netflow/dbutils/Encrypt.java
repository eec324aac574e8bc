/*
 * Writes SNMP defaults into the NetFlow_Properties element of
 * server/default/conf/NetFlowProperties.xml, resolved under the directory given as the first
 * argument, and rewrites that file in place. The read community, port and write community come
 * from arguments two to four. Only the write community is passed through encrypt and stored as
 * Base64 text.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

public class Encrypt
{
	/**
	 * Returns the Base64 form of the DES ciphertext of txt's UTF-8 bytes, using a key built from
	 * the fixed key string; DESKeySpec reads only the first eight bytes of that string. Any
	 * failure is printed and null is returned.
	 */
	public static String encrypt(String txt)
	{
		String encrypted = null;
		String myprivatekey = "CHANGE_ME_DES_KEY";
		String scheme = "DES";	//Data Encryption Standard algorithm
		try{
			byte []keyBytes = myprivatekey.getBytes("UTF8");
			KeySpec keyspec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
			SecretKey key = keyFactory.generateSecret(keyspec); //generate a secret key
			Cipher cipher = Cipher.getInstance(scheme);
			cipher.init(Cipher.ENCRYPT_MODE,key); //initialize the cipher object
			byte []unencrypted = txt.getBytes("UTF8");
			byte []encryptedbyte = cipher.doFinal(unencrypted);
			Base64.Encoder base64encoder = Base64.getEncoder();
			encrypted = base64encoder.encodeToString(encryptedbyte);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return encrypted;
	}
	
	public static void main(String []arg)
	{
		try{
			String strEn = null;
  			String fileNam = "server/default/conf/NetFlowProperties.xml";

			if((arg[0]!=null) && (arg[0].length()!=0)){
				// A slash is added only when the base path lacks a trailing separator, so /opt/nf
				// and /opt/nf/ both yield /opt/nf/server/default/conf/NetFlowProperties.xml.
				if(!(arg[0].endsWith("/") || arg[0].endsWith("\\"))){
					fileNam = arg[0].trim()+"/"+fileNam;
				} else {
					fileNam = arg[0].trim()+fileNam;
				}	
			}
			File f = new File(fileNam);
			DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			docfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docbuilder = docfactory.newDocumentBuilder();
			Document doc1 = docbuilder.parse(f);
			NodeList packets = doc1.getElementsByTagName("NetFlow_Properties");
		      	// Only the first NetFlow_Properties element is edited.
		      	Node ele1 = packets.item(0);
			NamedNodeMap ele2 = ele1.getAttributes();
			// The checks nest, so an attribute is written only when every earlier one was also
			// given. Two arguments set the community, three add the port, and exactly four add the
			// encrypted write community.
			if((arg.length >= 2) && (arg[1]!=null) && (arg[1].length()!=0))
			{
				Node el1 = ele2.getNamedItem("DEFAULT_SNMP_COMMUNITY");
				el1.setNodeValue(arg[1].trim());
				if((arg.length >= 3) && (arg[2]!=null) && (arg[2].length()!=0))
				{
					Node el2 = ele2.getNamedItem("DEFAULT_SNMP_PORT");
					el2.setNodeValue(arg[2].trim());
					if((arg.length == 4) && (arg[3]!=null) && (arg[3].length()!=0))
					{
						Node el3 = ele2.getNamedItem("DEFAULT_SNMP_WRITE_COMMUNITY");
						strEn = encrypt(arg[3].trim());
						el3.setNodeValue(strEn);
					}
				}
			}
			doc1.normalize();
			Source src = new DOMSource(doc1);
			// Writing to the same path replaces the original file with the re-serialised document.
			File fil = new File(fileNam);
			Result res = new StreamResult(fil);
			Transformer trnsformer = TransformerFactory.newInstance().newTransformer();
			trnsformer.transform(src,res);


		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
