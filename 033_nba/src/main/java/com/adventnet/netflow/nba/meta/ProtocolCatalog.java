/*
 * Keeps one process-wide table of protocol ids and names loaded from the ProtocolMap table, with
 * lookup in both directions. An id-sorted TreeMap and a name-to-id HashMap are kept in step by
 * add(), remove() and unmapName(). Both maps are null while the catalog is empty, so every reader
 * checks size() first. selectConf() feeds each queried row through add() on the singleton, and
 * reinit() clears, reloads and puts the old maps back if loading fails. toString() renders the
 * entries as XML-like text, which toTestLog() writes to a log file only while that file is empty.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A meta data for Protocol.
 */

public class ProtocolCatalog implements Catalog{	 
    /**
     * Its ascending id order is the order of getIdList(), getList() and toString(). It is null,
     * not empty, when there are no entries.
     */
    private TreeMap protocolMap = null;
    /**
     * Holds one id per name, so when names are shared getNameList() is shorter than getIdList().
     * Its iteration order is unspecified.
     */
    private HashMap nameIdMap = null;
	
    private static ProtocolCatalog protocolCatalogOne = null;  
    static {
	protocolCatalogOne = new ProtocolCatalog();
    }
    private ProtocolCatalog() {}

    public static ProtocolCatalog getInstance() { return protocolCatalogOne; } 	

    public int size() { return (protocolMap == null) ? 0 : protocolMap.size(); }
    public Integer getId(String name){ return (size() == 0) ? null : (Integer)nameIdMap.get(name); }
    public String getName(Integer id){
	Protocol p = get(id);
	return ((p == null) ? null : p.getName());
    }
    public Integer[] getIdList() { 
	if(size() == 0) return null;
	Object tmp[] = protocolMap.keySet().toArray();
	Integer protoIdList[] = new Integer[tmp.length];
	System.arraycopy(tmp, 0,protoIdList, 0, tmp.length);
	return protoIdList; 
    }
    public String[] getNameList() { 
	if(size() == 0) return null;
	Object tmp[] = nameIdMap.keySet().toArray();
	String protoNameList[] = new String[tmp.length];
	System.arraycopy(tmp, 0,protoNameList, 0, tmp.length);
	return protoNameList; 
    }

    public Protocol[] getList() {     
	if(size() == 0) return null;
	Object tmp[] = protocolMap.values().toArray();
	Protocol protocolList[] = new Protocol[tmp.length];
	System.arraycopy(tmp, 0,protocolList, 0, tmp.length);
	return protocolList;    
    }  
 
    public Protocol get(Integer id){ return (size() == 0) ? null : (Protocol)protocolMap.get(id); }
    /**
     * An unknown name gives a null key, and TreeMap.get(null) throws NullPointerException under
     * natural ordering; the catch turns that into a null result.
     */
    public Protocol get(String name) {
	try{
	    return (size() == 0) ? null : (Protocol)protocolMap.get( ((Integer)(nameIdMap.get(name))) ); 
	}catch(Exception ex){ return null; }
    }

    /**
     * Invalid protocols are ignored. Re-adding an existing id first unmaps the replaced entry's
     * name and then points the new name at this id, so the latest add owns a shared name.
     */
    public void add(Protocol protocol){
	if(!Protocol.isValid(protocol)) return;
	Protocol prevP = null;
	if(size() == 0){ 
	    protocolMap = new TreeMap(); 
	    nameIdMap = new HashMap();
	}
	else{
	    prevP = (Protocol)protocolMap.get(protocol.getId());
	    if(prevP != null) unmapName(prevP, protocol.getId());
	}
	protocolMap.put(protocol.getId(), protocol);
	nameIdMap.put(protocol.getName(), protocol.getId());
    }

    public void remove(Integer id){
	Protocol prevP = null;
	if(size() == 0) return;
	prevP = (Protocol)protocolMap.remove(id);
	if(prevP != null) unmapName(prevP, id);
	// Going back to null maps makes an emptied catalog look the same as one that was never loaded.
	if(size() == 0) clear();
    }

    /**
     * Called from add(), prevP is still in protocolMap; called from remove(), it is already gone,
     * and the identity check handles both cases. A name that points at another id is left alone.
     * Otherwise the name moves to a surviving entry with that name, and the highest id wins
     * because the scan is ascending. Example: ids 6 and 17 are both named x and x maps to 17;
     * remove(17) finds 6 and maps x to 6.
     */
    private void unmapName(Protocol prevP, Integer id){
	Object name = prevP.getName();
	if(!id.equals(nameIdMap.get(name))) return;
	nameIdMap.remove(name);
	Iterator it = protocolMap.values().iterator();
	while(it.hasNext()){
	    Protocol p = (Protocol)it.next();
	    if(p != prevP && (name == null ? p.getName() == null : name.equals(p.getName())))
		nameIdMap.put(name, p.getId());
	}
    }

    public void clear(){ protocolMap = null; nameIdMap = null; }
    public boolean isInit(){ return (size() != 0); }
    /**
     * Drops every entry, then reloads all rows; -1 means no filter. When the reload fails the
     * previous entries are put back and the failure is thrown to the caller.
     */
    public void reinit(){
	TreeMap oldMap = protocolMap;
	HashMap oldNames = nameIdMap;
	clear();
	// selectConf() rethrows any load failure as IllegalStateException, which is a
	// RuntimeException, so the old maps come back and rows loaded before the failure are
	// discarded.
	try{ selectConf(-1); }
	catch(RuntimeException ex){ protocolMap = oldMap; nameIdMap = oldNames; throw ex; }
    }

    /**
     * With key -1 every ProtocolMap row is loaded, otherwise only rows matching PROT_ID. Rows are
     * merged through add() without clearing first. Rows with a null PROT_ID are skipped. A failure
     * is thrown as an IllegalStateException, keeping the rows added before it.
     */
    public void selectConf(int key){
        SelectQuery sqry = new SelectQueryImpl(new Table("ProtocolMap"));
        sqry.addSelectColumn(new Column(null, "*"));
        if (key != -1) {
            sqry.setCriteria(new Criteria(new Column("ProtocolMap", "PROT_ID"),
                                          new Integer(key), 0));
        }

	try {
            DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);

	    Protocol protocol = null;

	    Integer              id   = null;
	    String               name = null; 

	    Row          row  = null;
            
            Iterator i       = sqrydo.getRows("ProtocolMap");
            int      cnt     = 0   ;
    
            while (i.hasNext()   )
            {
                protocol = new Protocol()          ;
                row  = (Row)i.next();
                
                if(row != null)
                {
                    id                  = (Integer) row.get("PROT_ID");
                    // A null name is passed on, and add() keeps or drops the row according to
                    // Protocol.isValid.
                    name                = (String)  row.get("PROTOCOLNAME");
                    
                    if(id   != null)
                    { 
                        protocol.setId(id); 
                        protocol.setName(name);

                        getInstance().add(protocol); 
                    }
                }
                cnt++;
            }
	} catch (Exception ex) { throw new IllegalStateException("ProtocolMap not loaded", ex); }
    }

    /**
     * Opening in append mode creates a missing file but never truncates it. Content is written
     * only when the file length is zero, so later calls leave an existing log as it is.
     */
    public void toTestLog(){
	String content = toString();
	if(content == null || content.trim().equals("")) return;	

	try{
	    File f = new File(System.getProperty("server.home") + File.separator + "NBA" + 
	     				File.separator + "logs" + File.separator +
	     				"ProtocolCatalog_TestLog.xml");
	    FileWriter fwriter = new FileWriter(f, true);
	    BufferedWriter bwriter = new BufferedWriter(fwriter);
	    if(f.length() == 0) {
		bwriter.write(content);
		bwriter.flush();
	    }	
	    bwriter.close();
	}
	catch(Exception ioex){ ioex.printStackTrace(); }
    }

    public String toString() {
	if(size() == 0) return null;
	// Reads through the singleton, which is the only instance. Each entry takes one CRLF-ended
	// line indented by three spaces.
	Protocol protocolList[] = ProtocolCatalog.getInstance().getList();	
	if(protocolList == null || protocolList.length == 0) return null;
	StringBuffer content = new StringBuffer();
	content.append("<ProtocolCatalog>" + "\r\n");
	for(int i = 0; i < protocolList.length; i++){	
	    content.append("   " + protocolList[i].toString() + "\r\n");		
	}	
	content.append("</ProtocolCatalog>");
	return content.toString();
    }    
}
