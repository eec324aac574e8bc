/*
 * Keeps one process-wide catalog of IPFIX templates and options templates, keyed by router, source
 * ID and template ID, plus a sampler table. parseTemplateFlowSet and parseOptionTemplate read a
 * template set from the raw packet and build a TemplateRecord of version 10 for each record. Its
 * field list gives every field a number, length, typed slot, type and enterprise ID, and the
 * record is stored for getDataTemplate and getOptionTemplate. Specifiers with the enterprise bit
 * carry 4 more bytes, so record lengths vary and fieldsFit checks each record's bounds before it
 * is read.
 */
package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFField;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.utils.Util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Logger;

public class IPFIXTemplateCatalog {
	
	Logger nfLogger ;

    /**
     * Null until the first addDataTemplate; size() and getDataTemplate treat null as empty.
     */
    private Hashtable dataTempMap = null;
	private Hashtable optionTempMap = null;
	private Hashtable samplerIDMap = new Hashtable();
    /**
     * Created by the static initializer, so getInstance never returns null.
     */
    private static IPFIXTemplateCatalog ipfixtempCtlgOne =  null;
	static
	{
        ipfixtempCtlgOne =  new IPFIXTemplateCatalog();
	}



	private IPFIXTemplateCatalog() {
		nfLogger = Logger.getLogger("com.adventnet.netflow");
	}
    public static IPFIXTemplateCatalog getInstance()
    {
        return ipfixtempCtlgOne;
    }    
    public int size() {	return (dataTempMap == null) ? 0: dataTempMap.size(); }
    public int optsize() { return (optionTempMap == null) ? 0: optionTempMap.size(); }
    /**
     * Same key form as the v9 catalog, e.g. "r1_5_256".
     */
    public static String getTemplateID(String routerIP, long sourceID, int flowSetId){
    	return routerIP+"_"+sourceID+"_"+flowSetId;
    }
    /**
     * A specifier is 4 bytes, or 8 when its field number exceeds 32767; e.g. numbers 32769 then 4
     * need 12 bytes. Each 4-byte header is checked before it is read, and the final test covers a
     * trailing enterprise number.
     */
    private static boolean fieldsFit(byte pkt[], int location, int count) {
        for (int f = 0; f < count; f++) {
            if (location + 4 > pkt.length) {
                return false;
            }
            int fieldno = (int) Util.to_number(pkt, location, 2);
            location += (fieldno > 32767) ? 8 : 4;
        }
        return location <= pkt.length;
    }
    public TemplateRecord getDataTemplate(String key) {
        try{
            return (size() == 0) ? null : (TemplateRecord)(dataTempMap.get(key));

        }catch(Exception ex){
        	ex.printStackTrace();
        	return null;
        }
    }
    public TemplateRecord getOptionTemplate(String key) {
    	try{
    		return (optsize() == 0)? null : (TemplateRecord)(optionTempMap.get(key));
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return null;
    	}
    }

    /**
     * A new table is made whenever the count is 0, including after every entry was cleared; an
     * equal key replaces the old template.
     */
    public void addDataTemplate(TemplateRecord trec) {
        if(size() == 0) { dataTempMap = new Hashtable(); }
        dataTempMap.put(trec.getKey(), trec);
    }

    public void addOptionTemplate(TemplateRecord trec) {
        if (optsize() == 0) {optionTempMap = new Hashtable();}
        optionTempMap.put(trec.getKey(), trec);
    }
	public Hashtable getSamplerTable(){ return samplerIDMap;  }
	public void putSamplerData(String sampler_id, Long sampler_interval)
	{
		 samplerIDMap.put(sampler_id, sampler_interval); 
	}
    /**
     * Returns how many template records were stored from the set at location, or 0 for a null
     * router or a set header that does not fit.
     */
    public int parseTemplateFlowSet(String routerIP, long sourceID, byte pkt[], int location)
    {
		if (routerIP == null) {
			return 0;
		}
        NFFieldCatalog nfCtlgOne = NFFieldCatalog.getInstance();
		int datasets = 0;
		int byteCtr = 0;
		int temprecLen, entId;
		if (location + 4 > pkt.length) {
			return 0;
		}
		int flowsetLen = (int) Util.to_number(pkt, location + 2, 2);
		int i = 4;
		location += 4;
		String tempid;
		while (i < flowsetLen) {
			if (location + 4 > pkt.length) {
				break;
			}
            int actualtempid = (int) Util.to_number(pkt, location, 2);
            tempid = getTemplateID(routerIP, sourceID, actualtempid);
            int fieldcount = (int) Util.to_number(pkt, location + 2, 2);
			// A record whose specifiers run past the packet ends the whole set, not just this
			// record.
			if (!fieldsFit(pkt, location + 4, fieldcount)) {
				break;
			}
            // Covers the 4-byte header and 4 bytes per field; each enterprise field adds 4 more to
            // i in the loop, e.g. 2 fields with one enterprise field take 12+4 = 16 bytes.
            temprecLen = 4 * (fieldcount + 1);
			i = i + temprecLen;
			datasets++;
			location += 4;
            TemplateRecord tr = new TemplateRecord(10, tempid);
			int fieldno = -1;
			int fieldlen = -1;
			int strCtr =	1;	//string counter starts with 1
			byteCtr =		0;	//bytecounter starts at 0
			int longCtr =		0;	//long counter starts at 0
			int addCtr = 0;
			// Columns: field number, length, slot index, type, enterprise ID.
			int fieldList[][] = new int [fieldcount][5];
			boolean ipv6flow=false;
			for (int j=0; j < fieldcount; j++) {
				fieldno  = (int) Util.to_number(pkt, location, 2);
				fieldlen = (int)Util.to_number(pkt, location+2, 2);
				location += 4;
				// entId stays 9 in data templates; the enterprise number is stepped over, not
				// read, so lookups use (fieldno, 9).
				entId = 9;
				if (fieldno > 32767) {		//ent specific bit set, skip the enterprise number
					location += 4;
					i += 4;
				}
				fieldList[j][0] = fieldno;
				fieldList[j][1] = fieldlen;
				fieldList[j][4] = entId;		//put enterprise id in the table
                NFField nf = nfCtlgOne.getField(Integer.valueOf(fieldno),Integer.valueOf(entId));
                int nftype = 1;
				if(nf != null) {
					if(ipv6flow == false && nf.isIPV6Field()) ipv6flow = true;
					nftype = nf.getType();
					// Known fields take the next slot for their type: 1 from strCtr, 2 from
					// longCtr, 3 from addCtr, any other from byteCtr.
					switch(nftype) {
						case 1: fieldList[j][2] = strCtr++; break;
						case 2: fieldList[j][2] = longCtr++; break;
						case 3: fieldList[j][2] = addCtr++; break;
						default: fieldList[j][2] = byteCtr++;
					}
					tr.add(nf.getGroup(), new Integer(j));
				}
				else {
					// Unknown fields keep type 1 and slot 0, which strCtr starting at 1 leaves to
					// them, and are registered with addNewField.
					tr.add("Uknown"+fieldno, new Integer(j));
					fieldList[j][2] = 0;
					nfCtlgOne.addNewField(fieldno, entId);
				}
				fieldList[j][3] = nftype;
			}

			tr.setFieldList(fieldList);
			tr.setFieldDataSize(longCtr,strCtr, addCtr, byteCtr);
			addDataTemplate(tr);
			tr.lookupTables(routerIP, ipv6flow);
		}
		// Uses the same list as the v9 catalog: the router leaves it once one of its template sets
		// is read, even when no record was stored.
		LinkedList ipFixErrorBag = NetFlowUtil.getInstance().getV9PacketErrors();
		if(ipFixErrorBag != null && ipFixErrorBag.contains(routerIP)){
			synchronized(ipFixErrorBag){
				ipFixErrorBag.remove(routerIP);
			}
		}
		return datasets;
    }

	/**
	 * Each options record header holds template ID, total field count and scope field count, 6
	 * bytes in all.
	 */
	public void parseOptionTemplate(String routerIP, long sourceID, byte pkt[], int location) {
		if (location + 4 > pkt.length) {
			return;
		}
		int templatelength = (int) Util.to_number(pkt, location + 2, 2);
		int j = 4;	//past the set id and length
		location += 4;
		nfLogger.finest("The flowset length is "+templatelength);
		String tempid;
		NFFieldCatalog nfCtlgOne = NFFieldCatalog.getInstance();
		int entId = -1;
		// Stops once 2 or fewer bytes of the set remain, so those bytes are never read as a
		// record.
		while( j < (templatelength-2) )
		{


			if (location + 6 > pkt.length) {
				break;
			}
			Integer actualtempid = new Integer((int) Util.to_number(pkt, location, 2));
			tempid = getTemplateID(routerIP, sourceID, actualtempid);
			nfLogger.finest("The template is "+tempid);
			int totFieldCount = (int) Util.to_number(pkt, location + 2, 2);
			int scopeFieldCount = (int) Util.to_number(pkt, location + 4, 2);
			// A scope count above the total, or specifiers past the packet, ends parsing of the
			// set.
			if (scopeFieldCount > totFieldCount || !fieldsFit(pkt, location + 6, totFieldCount)) {
				break;
			}
			// Header plus 4 bytes per field; enterprise fields add their extra 4 bytes to j in the
			// loops below.
			int temprecLen = (totFieldCount * 4) + 6;
			j += temprecLen;
			location += 6;
			int fieldno = -1;
			int fieldlen = -1;
			TemplateRecord tr = new TemplateRecord(10, tempid);
			NFField nf = null;
			int fieldList[][] = new int [totFieldCount][5];
			int strCtr = 1;
			// longCtr starts at 0, as no combined scope slot is reserved here.
			int longCtr = 0;
			int addCtr = 0;
			int byteCtr = 0;
			// Scope fields come first and each keeps its own entry; as in data templates their
			// enterprise number is skipped and entId stays 9.
			for (int k=0; k < scopeFieldCount; k++) {
				fieldno = (int) Util.to_number(pkt, location, 2);
				fieldlen = (int) Util.to_number(pkt, location+2, 2);
				location += 4;
				entId = 9;
				if (fieldno > 32767) {		//ent specific bit set, skip the enterprise number
					location += 4;
					j += 4;
				}
				fieldList[k][0] = fieldno;
				fieldList[k][1] = fieldlen;
				fieldList[k][4] = entId;		//put enterprise id in the table
				nf = nfCtlgOne.getField(Integer.valueOf(fieldno),Integer.valueOf(entId));
				int nftype = 1;
				if(nf != null) {
					nftype = nf.getType();
				    switch(nftype) {
				        case 1: fieldList[k][2] = strCtr++; break;
				        case 2: fieldList[k][2] = longCtr++; break;
				        case 3: fieldList[k][2] = addCtr++; break;
				        default: fieldList[k][2] = byteCtr++;
				    }
					tr.add(nf.getGroup(), new Integer(k));
				}
				else {
					tr.add("Uknown"+fieldno, new Integer(k));
					fieldList[k][2] = 0;
					nfCtlgOne.addNewField(fieldno, entId);
				}
				fieldList[k][3] = nftype;
			}
			// Here an enterprise specifier's following 4 bytes are read into entId, so lookups and
			// column 4 use that ID.
			for (int l=scopeFieldCount; l<totFieldCount; l++) {
				fieldno = (int) Util.to_number(pkt, location, 2);
				fieldlen = (int) Util.to_number(pkt, location+2, 2);
				location += 4;
				entId = 9;
				if (fieldno > 32767) {		//ent specific bit set
					entId = (int) Util.to_number(pkt, location, 4);
					location += 4;
					j += 4;
				}
				fieldList[l][0] = fieldno;
				fieldList[l][1] = fieldlen;
				fieldList[l][4] = entId;		//put enterprise id in the table
				nf = nfCtlgOne.getField(Integer.valueOf(fieldno),Integer.valueOf(entId));
				int nftype = 1;
				if(nf != null) {
					nftype = nf.getType();
					switch(nftype) {
						case 1: fieldList[l][2] = strCtr++; break;
						case 2: fieldList[l][2] = longCtr++; break;
						case 3: fieldList[l][2] = addCtr++; break;
						default: fieldList[l][2] = byteCtr++;
					}
					tr.add(nf.getGroup(), new Integer(l));
				}
				else {
					tr.add("Uknown"+fieldno, new Integer(l));
					fieldList[l][2] = 0;
					nfCtlgOne.addNewField(fieldno, entId);
				}
				fieldList[l][3] = nftype;
			}

			tr.setFieldList(fieldList);
			tr.setFieldDataSize(longCtr,strCtr, addCtr, byteCtr);
			if(tr != null){
				addOptionTemplate(tr);
				// Only options templates holding a QOS_QDROPS field trigger lookupOptDataTables.
				if(tr.getFieldInfo("QOS_QDROPS") != null)
					tr.lookupOptDataTables(routerIP);
			}
		}
	}

	/**
	 * A null table means nothing was added yet; removal happens under the table's lock.
	 */
	public void clearDataTemplate(String templateId) {
		if (dataTempMap == null) {
			return;
		}
		synchronized(dataTempMap) {
			try{
			    dataTempMap.remove(templateId);
			}catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}		
	}
	public void clearOptionTemplate(String templateId) {
		if (optionTempMap == null) {
			return;
		}
		synchronized(optionTempMap) {
			try{
				optionTempMap.remove(templateId);
			}catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}		
	}
}
