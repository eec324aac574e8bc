/*
 * Keeps one process-wide table of TCP flag codes (cor) and their flags strings, loaded from the
 * TcpFlags table, with lookup in both directions. A cor-sorted TreeMap and a flags-to-cor HashMap
 * are kept in step by add() and remove(). Both maps are null while the catalog is empty, which
 * every reader checks through size(). selectConf() reads rows through the persistence layer into
 * the singleton via add(), and reinit() clears before reloading. toString() renders the entries as
 * XML-like text, which toTestLog() writes to a log file only while that file is empty.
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
 * A meta data for TCP Flags.
 */

public class TcpFlagsCatalog implements Catalog{	 
 	 
    /**
     * Maps cor to entry in ascending cor order. It is null when there are no entries.
     */
    private TreeMap tcpflagsMap = null;
    /**
     * Maps each flags string to the cor most recently added with it.
     */
    private HashMap flagsIdMap = null;
	
    private static TcpFlagsCatalog tcpflagsCatalogOne = null;  
    static {
	tcpflagsCatalogOne = new TcpFlagsCatalog();
    }
    private TcpFlagsCatalog() {}

    public static TcpFlagsCatalog getInstance() { return tcpflagsCatalogOne; } 	

    public int size() { return (tcpflagsMap == null) ? 0 : tcpflagsMap.size(); }
    public Integer getCor(String flags){ return (size() == 0) ? null : (Integer)flagsIdMap.get(flags); }
    public String getFlags(Integer cor){
	TcpFlags t = get(cor);
	return ((t == null) ? null : t.getFlags());
    }

    public Integer[] getCorList() { 
	if(size() == 0) return null;
	Object tmp[] = tcpflagsMap.keySet().toArray();
	Integer tcpflagsIdList[] = new Integer[tmp.length];
	System.arraycopy(tmp, 0,tcpflagsIdList, 0, tmp.length);
	return tcpflagsIdList; 
    }

    public String[] getFlagsList() { 
	if(size() == 0) return null;
	Object tmp[] = flagsIdMap.keySet().toArray();
	String tcpflagsNameList[] = new String[tmp.length];
	System.arraycopy(tmp, 0,tcpflagsNameList, 0, tmp.length);
	return tcpflagsNameList; 
    }

    public TcpFlags[] getList() {     
	if(size() == 0) return null;
	Object tmp[] = tcpflagsMap.values().toArray();
	if(tmp == null || tmp.length == 0) return null;
	TcpFlags tcpflagsList[] = new TcpFlags[tmp.length];
	System.arraycopy(tmp, 0,tcpflagsList, 0, tmp.length);
	return tcpflagsList;    
    }  
 
    public TcpFlags get(Integer cor){ return (size() == 0) ? null : (TcpFlags)tcpflagsMap.get(cor); }
    /**
     * A flags string missing from flagsIdMap gives a null key, and TreeMap.get(null) throws
     * NullPointerException; the catch turns that into a null result.
     */
    public TcpFlags get(String flags){ 
	try{
	    return (size() == 0) ? null : (TcpFlags)tcpflagsMap.get(((Integer)(flagsIdMap.get(flags)))); 
	}catch(Exception ex){ return null; }
    }

    /**
     * Entries that fail TcpFlags.isValid are ignored. Replacing an existing cor removes its old
     * flags string from flagsIdMap outright, whichever cor that string currently maps to, and then
     * maps the new flags.
     */
    public void add(TcpFlags tcpflags){
	if(!TcpFlags.isValid(tcpflags)) return;
	TcpFlags prevT = null;
	if(size() == 0){ 
	    tcpflagsMap = new TreeMap();
	    flagsIdMap = new HashMap();
	}
	else{
	    prevT = (TcpFlags)tcpflagsMap.get(tcpflags.getCor());
	    if(prevT != null) flagsIdMap.remove(prevT.getFlags());
	}
	tcpflagsMap.put(tcpflags.getCor(), tcpflags);
	flagsIdMap.put(tcpflags.getFlags(), tcpflags.getCor());
    }

    public void remove(Integer cor){
	TcpFlags prevT = null;
	if(size() == 0) return;
	prevT = (TcpFlags)tcpflagsMap.remove(cor);
	if(prevT != null) flagsIdMap.remove(prevT.getFlags());
	// Nulls both maps after the last removal so that size() and isInit() match a catalog that was
	// never loaded.
	if(size() == 0) clear();
    }

    public void clear(){ tcpflagsMap = null; flagsIdMap = null; }
    public boolean isInit(){ return (size() != 0); }
    /**
     * There is no rollback here. selectConf() only prints its failures, so a failed reload can
     * leave the catalog empty or partly filled.
     */
    public void reinit(){	clear(); selectConf(-1); }

    public void selectConf(int key)
    {
        SelectQuery sqry = new SelectQueryImpl(new Table("TcpFlags"));
        sqry.addSelectColumn(new Column(null, "*"));
        // A key of -1 loads every row; any other key restricts the query on the COR column.
        if (key != -1) {
            sqry.setCriteria(new Criteria(new Column("TcpFlags", "COR"),
                                          new Integer(key), 0));
        }
        
        try {
            DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
            
            Integer    cor      = null;
            String     flags    = null; 
            String     desp     = null;
            
            Row          row  = null;
            
            Iterator i       = sqrydo.getRows("TcpFlags");
            int      cnt     = 0   ;
    
            while (i.hasNext()   )
            {
                row  = (Row)i.next();
                
                if(row != null)
                {
                    cor                 = (Integer) row.get("COR");
                    flags               = (String) row.get("FLAGS");
                    desp                = (String) row.get("DESP");
                    
                    // Rows with a null COR are skipped here. A null or blank FLAGS value and an
                    // out-of-range COR are rejected later by add().
                    if(cor   != null)
                    { 
                        TcpFlags tcpFlags  = new TcpFlags(cor, flags, desp); 
                        getInstance().add(tcpFlags); 
                    }
                }
                cnt++;
            }
            
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Writes only while the append-mode file is still empty, so only the first non-empty snapshot
     * reaches the log.
     */
    public void toTestLog(){
	String content = toString();
	if(content == null || content.trim().equals("")) return;	

	try{
	    File f = new File(System.getProperty("server.home") + File.separator + "NBA" + 
	     				File.separator + "logs" + File.separator +
	     				"TcpFlagsCatalog_TestLog.xml");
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

    /**
     * Entries appear in cor order, each on its own CRLF-ended line indented by three spaces; the
     * result is null when the catalog is empty.
     */
    public String toString() {
	if(size() == 0) return null;
	TcpFlags tcpflagsList[] = TcpFlagsCatalog.getInstance().getList();	
	if(tcpflagsList == null || tcpflagsList.length == 0) return null;
	StringBuffer content = new StringBuffer();
	content.append("<TcpFlagsCatalog>" + "\r\n");
	for(int i = 0; i < tcpflagsList.length; i++){	
	    content.append("   " + tcpflagsList[i].toString() + "\r\n");		
	}	
	content.append("</TcpFlagsCatalog>");
	return content.toString();
    }    
}
