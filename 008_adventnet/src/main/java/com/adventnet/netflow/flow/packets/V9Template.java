/*
 * Decodes NetFlow version 9 template flowsets from raw packet bytes into arrays of [internal field
 * code, field length] pairs and caches them in memory, keyed by router, source ID and template ID.
 * One shared instance from getInstance holds that cache; addTemplate fills it and getTemplate
 * reads it back. Separately, the static populateTemplates rebuilds such arrays from the
 * V9Templates database table, and updateTemplateInDB stores one array there as one row per field
 * with its position.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

public class V9Template {
    
	/**
	 * Created on the first getInstance call; being public and static, any code can also read or
	 * replace it.
	 */
	public static V9Template tempinst = null;
	/**
	 * Maps keys of the form routerIP_sourceID_templateID to Integer[fieldcount][2] arrays;
	 * Hashtable locks each single get or put, not check-then-act sequences.
	 */
	Hashtable V9Templates=new Hashtable();
	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    V9Template() {
    }
    
    /**
     * Synchronized so two threads racing on the first call cannot create two instances with
     * separate caches.
     */
    public static synchronized V9Template getInstance(){
	if(tempinst==null) {
	    tempinst = new V9Template();
	}
	return tempinst;
    }
    
    /**
     * Gives null for a key never stored, so the key must be built exactly as addTemplate builds
     * it.
     */
    public Integer[][] getTemplate(String tempID) {
	if(V9Templates.containsKey(tempID)) {
	    return (Integer[][])V9Templates.get(tempID);
	}
	else {
	    return (Integer[][])null;
	}
    }
    
    public Hashtable getTemplates() {
	// Hands out the live cache itself, so callers' changes alter what getTemplate returns.
	return V9Templates;
    }
    

    /**
     * Expects bufloc at a flowset header: 2 bytes skipped, then a 2-byte length that counts those
     * 4 header bytes, followed by templates of 2-byte ID, 2-byte field count and 4 bytes per
     * field; returns how many templates were stored, or 0 if the header does not fit.
     */
    public int addTemplate(String RouterIP, long sourceID, byte[] buf,int bufloc) {
	
	
	Integer actualtempid=null;
	String tempid=null;

	if (buf == null || bufloc < 0 || bufloc + 4 > buf.length) {
	    return 0;
	}
	int templatelength = (int)Util.to_number(buf,bufloc+2,2);
	int datasets = 0;
	
	bufloc = bufloc+4;
	// j counts bytes consumed in the flowset, starting past its header; with length 28 and one
	// 5-field template, j becomes 4 + (5*4+4) = 28 and the loop ends.
	int j=4;
	while(j<templatelength) {
	    nfLogger.finest("Bufloc="+bufloc);
	    // Truncated input stops parsing, but templates already stored stay cached and counted.
	    if (bufloc + 4 > buf.length) {
		nfLogger.severe("Incomplete template record from "+RouterIP);
		break;
	    }
	    actualtempid = (new Integer((int)Util.to_number(buf,bufloc,2)));
	    tempid = RouterIP+"_"+sourceID+"_"+actualtempid;
	    int fieldcount = (int)Util.to_number(buf,bufloc+2,2);
	    int templatLength = (fieldcount*4)+4;
	    // Casting bufloc first makes the sum a long comparison.
	    if ((long)bufloc + templatLength > buf.length) {
		nfLogger.severe("Incomplete template record "+tempid+" with fieldcount "+fieldcount+" from "+RouterIP);
		break;
	    }
	    j = j+templatLength;
	    datasets++;
	    nfLogger.finest("templateid="+tempid+" fieldcount ="+fieldcount );
	    
	    bufloc+=4;
	    // Row i is field i in packet order: [0] internal code, [1] byte length as sent.
	    Integer arr[][] = new Integer[fieldcount][2];
	    
	    // Map each NetFlow v9 field type to the internal field code, keeping its length
	    for(int i=0;i<fieldcount;i++) {
		int fieldno = (int)Util.to_number(buf,bufloc,2);
		Integer fieldlen = (new Integer((int)Util.to_number(buf,bufloc+2,2)));
		nfLogger.finest("templateid= "+tempid+"fieldno="+fieldno + " fieldlen="+fieldlen+"bufloc="+bufloc);
		// Several v9 types share one code, so 1, 23 and 40 all become 8; any unlisted type becomes
		// 0 but keeps its length.
		switch(fieldno) {
		case 1:
		    arr[i][0] = new Integer(8);
		    arr[i][1] = fieldlen;
		    break;
		case 23:
		    arr[i][0] = new Integer(8);
		    arr[i][1] = fieldlen;
		    break;
		case 40:
		    arr[i][0] = new Integer(8);
		    arr[i][1] = fieldlen;
		    break;
		case 2:
		    arr[i][0] = new Integer(11);
		    arr[i][1] = fieldlen;
		    break;
		case 24:
		    arr[i][0] = new Integer(11);
		    arr[i][1] = fieldlen;
		    break;
		case 41:
		    arr[i][0] = new Integer(11);
		    arr[i][1] = fieldlen;
		    break;
		case 4:
		    arr[i][0] = new Integer(5);
		    arr[i][1] = fieldlen;
		    break;
		case 5:
		    arr[i][0] = new Integer(17);
		    arr[i][1] = fieldlen;
		    break;
		case 55:
		    arr[i][0] = new Integer(17);
		    arr[i][1] = fieldlen;
		    break;
		case 6:
		    arr[i][0] = new Integer(18);
		    arr[i][1] = fieldlen;
		    break;
		case 7:
		    arr[i][0] = new Integer(6);
		    arr[i][1] = fieldlen;
		    break;
		case 8:
		    arr[i][0] = new Integer(1);
		    arr[i][1] = fieldlen;
		    break;
		case 9:
		    arr[i][0] = new Integer(14);
		    arr[i][1] = fieldlen;
		    break;
		case 10:
		    arr[i][0] = new Integer(3);
		    arr[i][1] = fieldlen;
		    break;
		case 11:
		    arr[i][0] = new Integer(7);
		    arr[i][1] = fieldlen;
		    break;
		case 12:
		    arr[i][0] = new Integer(2);
		    arr[i][1] = fieldlen;
		    break;
		case 13:
		    arr[i][0] = new Integer(15);
		    arr[i][1] = fieldlen;
		    break;
		case 14:
		    arr[i][0] = new Integer(4);
		    arr[i][1] = fieldlen;
		    break;
		case 15:
		    arr[i][0] = new Integer(16);
		    arr[i][1] = fieldlen;
		    break;
		case 16:
		    arr[i][0] = new Integer(12);
		    arr[i][1] = fieldlen;
		    break;
		case 17:
		    arr[i][0] = new Integer(13);
		    arr[i][1] = fieldlen;
		    break;
		case 21:
		    arr[i][0] = new Integer(10);
		    arr[i][1] = fieldlen;
		    break;
		case 22:
		    arr[i][0] = new Integer(9);
		    arr[i][1] = fieldlen;
		    break;
		default:
		    arr[i][0] = new Integer(0);
		    arr[i][1] = fieldlen;
		    break;
		}
		bufloc=bufloc+4;
	    }
	    
	    // A template arriving again under the same key replaces the earlier array.
	    V9Templates.put(tempid,arr);// Update the m/w cache for new templates
	}
	
	// Runs even when the loop stopped early or stored nothing.
	LinkedList v9errbag = NetFlowUtil.getInstance().getV9PacketErrors();
	if(v9errbag != null && v9errbag.contains(RouterIP)) {
	    v9errbag.remove(RouterIP);
	    System.out.println(RouterIP+" removed from v9errorbag");
	}
	
	return datasets;
    }
    
    /**
     * Keys here are routerIP_templateID, without a source ID; any exception is printed and the
     * templates built so far are returned.
     */
    public static Hashtable populateTemplates() {
	Hashtable templates = new Hashtable();
	Table v9temp = new Table("V9Templates");
	// This query fetches every column of every row; the second one groups by router and template
	// ID to yield one row per template.
	SelectQueryImpl v9sel = new SelectQueryImpl(v9temp);
	Column IDcol = new Column("V9Templates","ID");
	Column routerip = new Column("V9Templates","ROUTER_IP");
	Column templatid = new Column("V9Templates","TEMPLATE_ID");
	new Column("V9Templates","POSITION");
	Column selectAtt = new Column("V9Templates","*");
	v9sel.addSelectColumn(selectAtt);
	
	SelectQueryImpl anotherv9sel = new SelectQueryImpl(v9temp);
	anotherv9sel.addSelectColumn(IDcol);
	anotherv9sel.addSelectColumn(routerip);
	anotherv9sel.addSelectColumn(templatid);
	Vector vec = new Vector();
	vec.add(routerip);
	vec.add(templatid);
	
	anotherv9sel.addGroupByColumns(vec);
	try {
	DataObject nodeDo = NetFlowPersistenceRemote.getPersistence().get(v9sel);
	DataObject nodeDo1 = NetFlowPersistenceRemote.getPersistence().get(anotherv9sel);
	
	
	Iterator it1 = nodeDo1.getRows("V9Templates");
	while(it1.hasNext()) {
	    Row nodeRecord = (Row)it1.next();
	    int arrsize = 0;
	    String routerIP  = (String)nodeRecord.get("ROUTER_IP");
	    int tempid = (((Integer)nodeRecord.get("TEMPLATE_ID")).intValue());
	    Criteria crit1 = new Criteria(routerip,routerIP,0);
	    Criteria crit = crit1.and(templatid,new Integer(tempid),0);
	    // Two iterators over the same rows: it2 only counts them to size the array, then it fills
	    // it.
	    Iterator it = nodeDo.getRows("V9Templates",crit);
	    Iterator it2 = nodeDo.getRows("V9Templates",crit);
	    while(it2.hasNext()) {
		it2.next();
		arrsize++;
	    }
	    System.out.println("arrsize="+arrsize);
	    
	    Integer[][] arr = new Integer[arrsize][2];
	    while(it.hasNext()) {
		Row ndRecord=(Row)it.next();
		Integer fieldtype = (Integer)ndRecord.get("FIELD_TYPE");
		Integer fieldlen = (Integer)ndRecord.get("FIELD_LEN");
		int pos1 = (Integer)ndRecord.get("POSITION");
		System.out.println("fieldtype="+fieldtype+"fieldlen="+fieldlen+"pos="+pos1);
		// Indexing by POSITION lets rows arrive in any order, but positions must run 0 to
		// arrsize-1, otherwise the exception ends loading of every remaining template.
		arr[pos1][0]=fieldtype;
		arr[pos1][1]= fieldlen;
	    }
	    String templateid = routerIP+"_"+tempid;
	    templates.put(templateid,arr);
	}
	} catch(Exception ex) {ex.printStackTrace();}
	
	return templates;
    }
    
    /**
     * Writes the first fieldcount entries of arr, so fieldcount must not exceed arr.length; all
     * rows go out in one add call, and failures are only printed.
     */
    public void updateTemplateInDB(String routerIP,Integer tempid,Integer[][] arr,int fieldcount) {
	try {
	Row r = null;
	DataObject metaDataObj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
	
	for(int i=0;i<fieldcount;i++) {
	    r = new Row("V9Templates");
	    // Columns set by index: router IP, template ID, field code, field length, then position.
	    r.set(2,routerIP);
	    r.set(3,tempid);
	    r.set(4,arr[i][0]);
	    r.set(5,arr[i][1]);
	    // This position is what populateTemplates uses to put fields back in packet order.
	    r.set(6,new Integer(i));
	    metaDataObj.addRow(r);
	    
	}
	
	NetFlowPersistenceRemote.getPersistence().add(metaDataObj);
	} catch(Exception ex) {ex.printStackTrace();}
    }
}
