/*
 * Keeps one process-wide catalog of NetFlow version 9 data templates and options templates, keyed
 * by router, source ID and template ID, plus a sampler-interval table. parseTemplateFlowSet and
 * parseOptionTemplate walk a template flowset in the raw packet. For each record they build a
 * TemplateRecord whose field list gives every field a slot in a typed value array, then store it.
 * getDataTemplate and getOptionTemplate later return a record for the same key that getTemplateID
 * builds.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFField;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.utils.Util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * This class performs necessary parsing on both the Data Templates FlowSet and Options Templates FlowSet received.
 * It updates the DataTemplates and Options Templates catalogs.
 */

public class V9TemplateCatalog {
	
	Logger nfLogger ;
	
	/**
	 * Template key to data TemplateRecord; stays null until the first addDataTemplate, and size()
	 * reports 0 while it is null.
	 */
	private Hashtable dataTempMap = null;
	private Hashtable optionTempMap = null;
	/**
	 * Sampler ID to sampling interval, filled only through putSamplerData; getSamplerTable hands
	 * out this same table object.
	 */
	private Hashtable samplerIDMap = new Hashtable();
	/**
	 * Created once by the static initializer, so getInstance never returns null and every caller
	 * shares the same maps.
	 */
	private static V9TemplateCatalog v9tempCtlgOne =  null;
	static
	{
		
        v9tempCtlgOne =  new V9TemplateCatalog();
	}

	private V9TemplateCatalog() {
		nfLogger = Logger.getLogger("com.adventnet.netflow");
    }
    public static V9TemplateCatalog getInstance()
    {
        return v9tempCtlgOne;
    }    
    public int size() {	return (dataTempMap == null) ? 0: dataTempMap.size(); }
    public int optsize() { return (optionTempMap == null) ? 0: optionTempMap.size(); }
    /**
     * E.g. routerIP "r1", sourceID 5 and template 256 give "r1_5_256"; stored and looked-up keys
     * must be built this same way.
     */
    public static String getTemplateID(String routerIP, long sourceID, int flowSetId){
    	return routerIP+"_"+sourceID+"_"+flowSetId;
    }
    /**
     * Null when the map is absent or empty, or when no template has this key.
     */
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
     * A new table is made whenever the count is 0, so a map emptied by clearDataTemplate is
     * replaced; an existing key is overwritten.
     */
    public void addDataTemplate(TemplateRecord trec) {
        if(size() == 0) { dataTempMap = new Hashtable(); }
        dataTempMap.put(trec.getKey(), trec);
    }

    public void addOptionTemplate(TemplateRecord trec) {
        if (optsize() == 0) {optionTempMap = new Hashtable();}
        optionTempMap.put(trec.getKey(), trec);
    }
	public java.util.Hashtable getSamplerTable(){ return samplerIDMap;  }
	public void putSamplerData(String sampler_id, Long sampler_interval)
	{
		 samplerIDMap.put(sampler_id, sampler_interval); 
	}
    /**
     * Returns how many template records were stored from the flowset at location, or 0 for a null
     * router or a header that does not fit.
     */
    public int parseTemplateFlowSet(String routerIP, long sourceID, byte pkt[], int location) {
		if (routerIP == null) {
			return 0;
		}
		int datasets = 0;
		int byteCtr = 0;
		if (location + 4 > pkt.length) {
			return 0;
		}
		// The loop runs until the byte count i, which starts past the 4-byte flowset header,
		// reaches this length.
		int flowsetLen = (int) Util.to_number(pkt, location + 2, 2);
		int i = 4;
        location = location + 4;
        String tempid;
        NFFieldCatalog nfCtlgOne = NFFieldCatalog.getInstance();
		while (i < flowsetLen) {
			if (location + 4 > pkt.length) {
				break;
			}
            int actualtempid = (int) Util.to_number(pkt, location, 2);
            tempid = getTemplateID(routerIP, sourceID, actualtempid);
			int fieldcount = (int) Util.to_number(pkt, location + 2, 2);
			// Stops parsing the set when a record's field specifiers run past the packet; records
			// already stored stay stored.
			if (location + 4 + (fieldcount * 4) > pkt.length) {
				break;
			}
			// A 4-byte record header plus 4 bytes per field, e.g. 3 fields take 16 bytes.
			int tempLen = (fieldcount * 4) + 4;
			i = i + tempLen;
			datasets++;
            location += 4;
            TemplateRecord tr = new TemplateRecord(9, tempid);
			int strCtr =	1;			//string counter starts with 1
			byteCtr =		0;			//bytecounter starts at 0
			int longCtr =		0;			//long counter starts at 0
			int addCtr = 0;
			// Per field: [0] field number, [1] length in bytes, [2] slot index, [3] type.
			int fieldList[][] = new int [fieldcount][4];
			boolean ipv6flow = false;
			for (int j=0; j < fieldcount; j++) {
				int fieldno = (int) Util.to_number(pkt, location, 2);
				int fieldlen = (int)Util.to_number(pkt, location + 2, 2);
				fieldList[j][0] = fieldno;
				fieldList[j][1] = fieldlen;
                location += 4;
                NFField nf = nfCtlgOne.getField(Integer.valueOf(fieldno),Integer.valueOf(9));
                int nftype = 1;
				if (nf != null) {
					// One IPv6 field is enough to mark the whole template as IPv6 for
					// lookupTables.
					if (ipv6flow == false && nf.isIPV6Field()) ipv6flow = true;
					nftype = nf.getType();
					// Known fields take the next slot for their type: 1 from strCtr, 2 from
					// longCtr, 3 from addCtr, any other from byteCtr.
					switch (nftype) {
						case 1: fieldList[j][2] =  strCtr++; break;
						case 2: fieldList[j][2] =  longCtr++; break;
						case 3: fieldList[j][2] =  addCtr++; break;
						default: fieldList[j][2] = byteCtr++; 
					}
					tr.add(nf.getGroup(),new Integer(j));
				}
				else {
					// Unknown fields keep type 1 and slot 0, which strCtr starting at 1 leaves to
					// them, and are registered with addNewField.
					tr.add("Uknown"+fieldno, new Integer(j));
					fieldList[j][2] = 0;
					nfCtlgOne.addNewField(fieldno, 9);
				}
				fieldList[j][3] = nftype;
			}
			tr.setFieldList(fieldList);
			// The counters now give the slots per type, e.g. two long fields leave longCtr at 2.
			tr.setFieldDataSize(longCtr,strCtr, addCtr, byteCtr);
			addDataTemplate(tr);	
			tr.lookupTables(routerIP, ipv6flow);

		}
		// The router leaves the shared v9 error list after its template flowset is read, even when
		// no record was stored.
		LinkedList v9errbag = NetFlowUtil.getInstance().getV9PacketErrors();
		if(v9errbag != null && v9errbag.contains(routerIP)){
			synchronized(v9errbag){
				v9errbag.remove(routerIP);
			}
			nfLogger.info(routerIP + " removed from v9errorbag");
		}
		return datasets;
    }
	public void parseOptionTemplate(String routerIP, long sourceID, byte pkt[], int location)
	{
		int byteCtr = 0;
		Integer templateid;
		String tempid;
		if (location + 4 > pkt.length) {
			return;
		}
		int templatelength = (int) Util.to_number(pkt, location + 2, 2);
		int i = 4;	//past the flowset id and length
		location += 4;
		nfLogger.finest("The flowset length is "+templatelength);
		NFFieldCatalog nfCtlgOne = NFFieldCatalog.getInstance();
		// Stops once 2 or fewer bytes of the flowset remain, so those bytes are never read as a
		// record.
		while( i < (templatelength-2) )
		{
			if (location + 6 > pkt.length) {
				break;
			}
			templateid = new Integer((int) Util.to_number(pkt, location, 2));
			tempid = getTemplateID(routerIP, sourceID, templateid);
			nfLogger.finest("The template is "+tempid);
			// Scope and option lengths are byte counts of 4-byte specifiers, e.g. scope 4 and
			// option 8 give one scope field and two option fields.
			int totlen = (int) Util.to_number(pkt, location + 2, 2);
			int optLength = (int) Util.to_number(pkt, location + 4, 2);
			int fieldcount = optLength / 4;
			if (location + 6 + ((totlen / 4) * 4) + (fieldcount * 4) > pkt.length) {
				break;
			}
			int templatLength =  totlen + optLength + 6;
			i += templatLength;
			int optFieldCount = totlen / 4;
			int totalFieldCount = fieldcount + 1;
			int totScopeLen = 0;
			location = location + 6; //skip template id, scope length and option length
			// Scope specifiers are only summed for their lengths; their field numbers are not
			// kept.
			for (int j=0; j < optFieldCount; j++) {
				int flen = (int) Util.to_number(pkt, location + 2, 2);
				totScopeLen += flen;
				location += 4;
			}
			TemplateRecord tr = new TemplateRecord(9, tempid);
			int strCtr =	1;	//string counter starts with 1
			byteCtr =		0;	//bytecounter starts at 0
			int longCtr =		1;	//long counter starts at 1 to allocate space for scopeLen 
			int addCtr = 0;
			int fieldList[][] = new int [totalFieldCount][4];
			// Entry 0 stands for all scope fields together: field 0, the summed scope length, long
			// slot 0, type 2, which is why longCtr starts at 1.
			fieldList[0][0] = 0;
			fieldList[0][1] = totScopeLen;
			fieldList[0][2] = 0;
			fieldList[0][3] = 2;

			NFField nf = nfCtlgOne.getField(Integer.valueOf(fieldList[0][0]),Integer.valueOf(9));
			// Without a catalog entry for field 0 the scope group is named V9_SCOPE.
			String fgrpName = (nf == null) ? "V9_SCOPE" : nf.getGroup();
			tr.add(fgrpName, new Integer(0));
			for (int j=1; j <= fieldcount; j++) {
				int fieldno = (int) Util.to_number(pkt, location, 2);
				int fieldlen = (int)Util.to_number(pkt, location+2, 2);
				fieldList[j][0] = fieldno;
				fieldList[j][1] = fieldlen;
				location += 4;
				nf = nfCtlgOne.getField(Integer.valueOf(fieldno), Integer.valueOf(9));
				int nftype = 1;
				if (nf!= null) {
					nftype = nf.getType();
					switch (nftype) {
						case 1: fieldList[j][2] =  strCtr++; break;
						case 2: fieldList[j][2] =  longCtr++; break;
						case 3: fieldList[j][2] =  addCtr++; break;
						default: fieldList[j][2] = byteCtr++; 
					}
					tr.add(nf.getGroup(), new Integer(j));
				}
				else {
					// Unknown option fields all share the group name Uknown, without their number.
					tr.add("Uknown", new Integer(j));
					fieldList[j][2] = 0;
					nfCtlgOne.addNewField(fieldno,9);
				}
				fieldList[j][3] = nftype;
						
			}
			tr.setFieldList(fieldList);		
			tr.setFieldDataSize(longCtr,strCtr, addCtr, byteCtr);
			if(tr != null){
				addOptionTemplate(tr);
				if(tr.getFieldInfo("QOS_QDROPS") != null)	//Sortout QoS_Statistics
					tr.lookupOptDataTables(routerIP);
			}

		}
		return;

	}
	/**
	 * A null table means nothing was added yet; removal happens under the table's lock.
	 */
	public void clearDataTemplate(String templateId) {
		if (dataTempMap == null) { return; }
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
		if (optionTempMap == null) { return; }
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
