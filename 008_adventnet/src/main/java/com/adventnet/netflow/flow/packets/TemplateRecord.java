/*
 * Holds one flow template's field layout and uses it to pick the data writers that will receive
 * that template's records. Field rows come in through setFieldList, and add maps field names to
 * row indexes. The lookup methods turn a name or a sequence number into a row of fid, length,
 * memory offset, field type and an optional enterprise id. lookupTables and lookupOptDataTables
 * test each configured lookup table's match-all field groups against the name map, so add must run
 * before them. They store one base writer per matching table, plus lists of sub-writers keyed by
 * base table name, and clear drops the field and writer state together.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFField;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.meta.NFTableDef;
import com.adventnet.netflow.meta.NFTableQueryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TemplateRecord {

	/**
	 * Stays -1 until it is set by the two-argument constructor or by setFormat.
	 */
	private int format          = -1;
	private String key          = null;

	/**
	 * Maps a field name to its row index in fieldList and is created lazily by add, so size()
	 * reports 0 while it is null.
	 */
	HashMap<String, Integer> fnameSeqMap = null;
	/**
	 * Each index stored through add must be a valid row here, since getFieldInfo(String) indexes
	 * this array directly.
	 */
	int[][] fieldList           = null;
	
	//Flags to track the option data template
	boolean[] opttype = new boolean[5];
	
	/**
	 * The four data sizes are only stored and returned here, and setFieldDataSize sets all four in
	 * one call.
	 */
	private int strDSize  = 0;
	private int longDSize = 0;
	private int addrDSize = 0;
	private int byteDSize = 0;
	
	//list of writers that are tranfering data from templates
	//Only defined tables are allowed
	//Parent writers

	private ArrayList<NFDataWriter> baseWriterList = null;
	/**
	 * Keyed by the name of the table whose writer went into baseWriterList, and created on the
	 * first addSubWriters call.
	 */
	private HashMap<String, ArrayList<NFDataWriter>> subWriterMap = null;

	public TemplateRecord(){
	
	}

	public TemplateRecord(int format, String key){
		setFormat(format);
		setKey(key);
	}

	

	public int size(){
		return (fnameSeqMap == null) ? 0 : fnameSeqMap.size();
	}


	public void setFormat(int format){
		this.format=format;
	}

	public int getFormat(){
		return (this.format);
	}

	public void setKey(String key){
		this.key=key;
	}


	public String getKey(){
		return (this.key);
	}
	/* 
	 List of fieldInfo :
	  [
      	[  
			int  fid  : {serial},
			int  length,
			int  memoffset,
			int  fieldtype,
			int  entId
	 	],
		[  
			int  fid  : {serial},
			int  length,
			int  memoffset,
			int  fieldtype,
			int  entId
		]

		...
	  ]
	  */
	public int[] getFieldInfo(int seqno){
		// The bound uses the name map size, and fieldList.length keeps the index inside the rows.
		if(size() == 0 || seqno > size() || seqno >= fieldList.length){
			return null;
		}
		return fieldList[seqno];
	}
	/**
	 * Returns null for a null name, for an empty template, or for a name that was never added.
	 */
	public int[] getFieldInfo(String fname){
		if(fname == null || size() == 0){
			return null;
		}
		Integer index = fnameSeqMap.get(fname);
		return (index == null) ? null : fieldList[index.intValue()];
	}
	/**
	 * Tries the names in order and returns the row of the first one present; for example {"a","b"}
	 * with only b added returns b's row, and it returns null if none are present.
	 */
	public int[] getFieldsInfo(String[] fname){
		if(fname == null || size() == 0){
			return null;
		}
		Integer index = null;
		for(int i=0; i< fname.length; i++){
			index = fnameSeqMap.get(fname[i]);
			if(index != null){
				break;
			}
		}
		return (index == null) ? null : fieldList[index.intValue()];
	}
	/**
	 * Returns null both when no names were added and when the name is unknown, and matchAllFields
	 * relies on this null to test whether a field is present.
	 */
	public Integer getIndex(String name){
		if(size() == 0){
			return null;
		}
		return fnameSeqMap.get(name);
	}
	public void setFieldDataSize(int longDSize, int strDSize, int addrDSize, int byteDSize){
		setLongDataSize(longDSize);
		setStrDataSize(strDSize);
		setAddrDataSize(addrDSize);
		setByteDataSize(byteDSize);
	}
	public void setStrDataSize(int strDSize){
		this.strDSize = strDSize;
	}
	public int getStrDataSize(){
		return this.strDSize;
	}
	public void setLongDataSize(int longDSize){
		this.longDSize = longDSize;
	}
	public int getLongDataSize(){
		return this.longDSize;
	}
	public void setAddrDataSize(int addrDSize){
		this.addrDSize = addrDSize;
	}
	public int getAddrDataSize(){
		return this.addrDSize;
	}
	public void setByteDataSize(int byteDSize){
		this.byteDSize = byteDSize;
	}
	public int getByteDataSize(){
		return this.byteDSize;
	}
	/**
	 * The index must lie in 0..4, the length of opttype, or an ArrayIndexOutOfBoundsException
	 * follows.
	 */
	public void setOptType(int index){
		opttype[index]=true;
	}
	public boolean getOptType(int index){
		return(opttype[index]);
	}


	
	/* 
	 * List of fieldInfo :
	 [  [  
			int  fid  { serial },
			int  length,
			int  memoffset,
			int  fieldtype,
			int entId
		]
		...
	  ]
	  */
	public void setFieldList(int[][] fieldList){
		this.fieldList = fieldList;
	}
	/*
	 * List of fields available in this template
	 * [  [  
			int  fid  { serial },
			int  length,
			int  memoffset,
			int fieldtype,
			int entId
		],
		...
	  ]
	  */
	public int[][]  getList(){
		return this.fieldList;
	}
	/**
	 * Records the router address through NetFlowUtil according to the table's router type: 4, 6
	 * and 7 pass the string "true", 94 to 98 pass the table definition, and 96 does so only for
	 * IPv6 templates; any other value does nothing.
	 */
	private void updateRouterType(String rIP, int flowType, NFTableDef tblDef, boolean isIPV6){
		switch(flowType){
	    	case 4:
	    		NetFlowUtil.setMediaNetRouters(rIP, "true");
	    		break;
	    	case 6:
	    		NetFlowUtil.setAppFlowRouters(rIP, "true");
	    		break;
	    	case 96:
	    		if(isIPV6) {
	    			NetFlowUtil.setIPV6Routers(rIP, tblDef);
	    		}
	    		break;
	    	case 7:
	    		NetFlowUtil.setAVCRouter(rIP,"true");
	    		break;
		case 97:
		case 98:
			NetFlowUtil.setMulticastRouters(rIP, tblDef);
			break;
		case 94:
		case 95:
			NetFlowUtil.setASARouter(rIP, tblDef);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the writer set for a template from every configured lookup table. For each table
	 * whose match-all groups are met, the first listed base table that also matches takes its
	 * place, and a writer is made for the chosen table. Matching sub-tables get writers grouped
	 * under the chosen table's name. Any exception is printed and leaves baseWriterList as it was,
	 * though sub-writer lists stored before the failure remain.
	 */
	public void lookupTables(String rIP, boolean isipv6){
		
		NFTableQueryInfo qinfo = NFTableQueryInfo.getInstance();
		NFTableDef[] lookuptbls = qinfo.getLookupTables();

		try{
			ArrayList<NFDataWriter> baseTblsW = new ArrayList<NFDataWriter>();
			LinkedHashMap<String, String> tblMap = new LinkedHashMap<String, String>();
			int i=0;
			boolean ismatch=false;
			for(i=0; i< lookuptbls.length; i++){
				NFTableDef tbl = lookuptbls[i];
				
				// A table already claimed as a sub-table of an earlier match is skipped, so it
				// does not also get a base writer.
				if(!(tblMap.containsKey(tbl.getName()))){
					//Check if All match fields are present
					String[] matchAll = tbl.getMatchAllFields();
					ismatch = matchAllFields(matchAll);
					if(ismatch){
						updateRouterType(rIP, tbl.getRType(), tbl, isipv6);

						//get the base Table
						String[] baseTblList = tbl.getBaseTableList();
						boolean basetblMatch = false;
						NFDataWriter writer = null;
						if( (baseTblList != null) && (baseTblList.length > 0)) {
							for(int j=0; j< baseTblList.length; j++) {
								NFTableDef btbl = qinfo.getTableDef(baseTblList[j].trim()); //NO I18N
								if(btbl == null) {
									continue;
								}
								matchAll = btbl.getMatchAllFields();
								basetblMatch = matchAllFields(matchAll);
								if(basetblMatch) {
									updateRouterType(rIP, btbl.getRType(), btbl, isipv6);
									// From here on tbl is the base table, so the writer, the
									// sub-table list and the sub-writer key all come from it.
									tbl = btbl;
									writer =
										tbl.getNFMetaTable().getWriter().newWriterInstance(rIP, tbl);
									//Only the first matching base table is used
									break;
								}
							}
						}
						if(writer == null) {
							writer = tbl.getNFMetaTable().getWriter().newWriterInstance(rIP, tbl);
						}
						baseTblsW.add(writer);

						String[] subTbls = tbl.getSubTableList();
						if(subTbls == null || subTbls.length==0){
							continue; //continue with other defnition outer for loop
						}
						ArrayList<NFDataWriter> slist = new ArrayList<NFDataWriter>();
						for(int k=0; k< subTbls.length; k ++){
							NFTableDef stbl = qinfo.getTableDef(subTbls[k]); //NO I18N
							matchAll = stbl.getMatchAllFields();
							if(matchAllFields(matchAll)){
								updateRouterType(rIP, stbl.getRType(), stbl, isipv6);
								NFDataWriter swriter= 
									stbl.getNFMetaTable().getWriter().newWriterInstance(rIP,stbl);
								if(swriter != null){
									slist.add(swriter);
									// Only sub-tables with a non-null writer are recorded here, so
									// a sub-table whose writer came back null can still be picked
									// as a base table later in the loop.
									tblMap.put(stbl.getName(), stbl.getName());//Track if this sub tbl is added
								}
							}
						}
						if(slist.size() > 0){
							addSubWriters(tbl.getName(),slist);
						}
					}
				}

				
			}
			// This replaces any earlier list, so a repeated lookup rebuilds the base writers,
			// while subWriterMap entries for names that no longer match stay in place.
			setBaseWriters(baseTblsW);
	}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same selection as lookupTables but is limited to tables of category 2 and makes no
	 * updateRouterType calls.
	 */
	public void lookupOptDataTables(String rIP){
	
		NFTableQueryInfo qinfo = NFTableQueryInfo.getInstance();
		NFTableDef[] lookuptbls = qinfo.getLookupTables();

		try{
			ArrayList<NFDataWriter> baseTblsW = new ArrayList<NFDataWriter>();
			LinkedHashMap<String, String> tblMap = new LinkedHashMap<String, String>();
			int i=0;
			boolean ismatch=false;
			for(i=0; i< lookuptbls.length; i++){
				NFTableDef tbl = lookuptbls[i];

				if(tbl.getCtgy()!= 2){ //2 is OPTION TYPE
					continue;
				}

				if(!(tblMap.containsKey(tbl.getName()))){
					//Check if All match fields are present
					String[] matchAll = tbl.getMatchAllFields();
					ismatch = matchAllFields(matchAll);
					if(ismatch){
						//get the base Table
						String[] baseTblList = tbl.getBaseTableList();
						boolean basetblMatch = false;
						NFDataWriter writer = null;
						if( (baseTblList != null) && (baseTblList.length > 0)) {
							for(int j=0; j< baseTblList.length; j++) {
								NFTableDef btbl = qinfo.getTableDef(baseTblList[j].trim()); //NO I18N
								if(btbl == null) {
									continue;
								}
								matchAll = btbl.getMatchAllFields();
								basetblMatch = matchAllFields(matchAll);
								if(basetblMatch) {
									tbl = btbl;
									writer =
										tbl.getNFMetaTable().getWriter().newWriterInstance(rIP, tbl);
									break;
								}
							}
						}
						if(writer == null) {
							writer = tbl.getNFMetaTable().getWriter().newWriterInstance(rIP, tbl);
						}
						baseTblsW.add(writer);

						String[] subTbls = tbl.getSubTableList();
						if(subTbls == null || subTbls.length==0){
							continue; //continue with other defnition outer for loop
						}
						ArrayList<NFDataWriter> slist = new ArrayList<NFDataWriter>();
						for(int k=0; k< subTbls.length; k ++){
							NFTableDef stbl = qinfo.getTableDef(subTbls[k]); //NO I18N
							matchAll = stbl.getMatchAllFields();
							if(matchAllFields(matchAll)){
								NFDataWriter swriter= 
									stbl.getNFMetaTable().getWriter().newWriterInstance(rIP,stbl);
								if(swriter != null){
									slist.add(swriter);
									tblMap.put(stbl.getName(), stbl.getName());//Track if this sub tbl is added
								}
							}
						}
						if(slist.size() > 0){
							addSubWriters(tbl.getName(),slist);
						}
					}
				}


			}
			setBaseWriters(baseTblsW);
	}catch(Exception ex){
			ex.printStackTrace();
		}
	}



 
	//Describes the base and sub writers of this template
	public String toWriterString(){
		
		// Returns null before any lookup has run; each base writer line is followed by indented
		// lines for the sub-writers stored under its table name.
		StringBuilder sb = new StringBuilder();
		ArrayList<NFDataWriter> blist = getBaseWriters();
		if(blist == null){
			return null;
		}
		for(int i=0; i< blist.size(); i++){
			NFDataWriter w =blist.get(i);
			if(w != null){
				sb.append(" Base Writer Name="+ w.getNFTableDef().getName());
				sb.append("  File Name="+w.getTempFileName()+"");
				sb.append("  Base Table Name="+ w.getCurrTableName() +"\r\n");
				
				ArrayList<NFDataWriter> slist = getSubWriters(w.getNFTableDef().getName());
			
				if(slist != null){	
					
					for(int j=0; j< slist.size(); j++){
						NFDataWriter sw =slist.get(j);
						sb.append("     Sub Writer Name="+ sw.getNFTableDef().getName());
						sb.append("     File Name="+sw.getTempFileName()+"");
						sb.append("     Table Name="+sw.getCurrTableName()+"\r\n");
					}

				}
			} 
		}
		return sb.toString(); 
	}


	/**
	 * Each entry is one AND term holding comma-separated alternatives, so {"a,b","c"} matches when
	 * c and at least one of a or b were added. A null or empty array counts as no match, so a
	 * table without match-all fields is never selected.
	 */
	private boolean matchAllFields(String[] fields){

		if((fields == null) || (fields.length == 0)){
			return false;
		}
		Integer ind;
		boolean isMatched = true;
		for(int i=0; i< fields.length; i++){
			String[] orFields = fields[i].split(",");
			boolean matchOR = false;
			for(int j=0; j< orFields.length; j++){
				// Names are trimmed, so "a, b" behaves the same as "a,b".
				ind = getIndex(orFields[j].trim());
				if(ind != null){
					matchOR = true;
					break;
				}
			}
			isMatched=matchOR;
			if(!isMatched){ //All is AND Operation, if one of the set fails not matched.
				break;
			}
		}
		return isMatched;
	}
	public ArrayList<NFDataWriter>  getBaseWriters(){
		return baseWriterList;
	}

	private void setBaseWriters(ArrayList<NFDataWriter> baseWriterList){
	
		this.baseWriterList = baseWriterList;

	}

	/**
	 * A second call with the same base name replaces the earlier list instead of merging with it.
	 */
	private void addSubWriters(String baseTblName, ArrayList<NFDataWriter> subwriters){
		if((baseTblName == null) || (subwriters == null)){
			return;
		}
		if(subWriterMap == null){
			subWriterMap = new HashMap<String, ArrayList<NFDataWriter>>();
		}
		subWriterMap.put(baseTblName, subwriters);
	}

	public ArrayList<NFDataWriter> getSubWriters(String baseTblName){
		if(baseTblName == null){
			return null;
		}
		return (subWriterMap == null) ? null :
				subWriterMap.get(baseTblName);
	}

	/**
	 * The map is rebuilt whenever it is empty, so the first add after clear starts fresh, and
	 * adding a name again overwrites its index.
	 */
	public void add(String name, Integer index){
		if(size() == 0){	
			fnameSeqMap = new HashMap<String, Integer>();
		}
		fnameSeqMap.put(name, index);
	}
	/**
	 * Format, key, data sizes and opttype flags are kept; only the field and writer state is
	 * dropped.
	 */
	public void clear(){
		this.fnameSeqMap = null;
		this.fieldList = null;
		this.baseWriterList = null;
		this.subWriterMap = null;
	}

	@Override
	public String toString(){
		StringBuilder content = new StringBuilder();
		int[][] tdlist = getList();
		content.append("<TemplateRecord KEY=\""+key+"\" FORMAT=\""+format+"\" " +
				"TOTAL_FIELDS=\""+tdlist.length+"\">\r\n");
		NFFieldCatalog ctlgOne = NFFieldCatalog.getInstance();
		for(int i=0; i< tdlist.length; i++){
			// Rows with five entries carry their own enterprise id, and shorter rows fall back to
			// 9 for the catalog lookup.
			int entId = (tdlist[i].length == 5) ? tdlist[i][4] : 9;
			NFField fd = ctlgOne.getField(Integer.valueOf(tdlist[i][0]), Integer.valueOf(entId));
			content.append( " <NFFIELD FID=\""+ tdlist[i][0] + "\"");
			content.append( " FIELD_NAME=\""+ fd.getName() + "\"");
			content.append( " FIELD_CONTEXT=\""+fd.getGroup()+"\"");
			content.append( " LENGTH=\""+tdlist[i][1] + "\"");
			content.append( " MEM_INDEX=\"" + tdlist[i][2] + "\"");
			// Looks up the field's group, not its name, in the name map, and prints Hash_INDEX
			// only if that group was added.
			Integer findex = getIndex(fd.getGroup());
			if(findex != null){
				content.append( " Hash_INDEX=\"" + findex + "\"");
			}
			content.append( " TYPE=\"" + NFFieldCatalog.getInstance().getTypeName(tdlist[i][3])+"\"");
			int entIdVal = (tdlist[i].length == 5) ? tdlist[i][4] : 9;
			content.append( " entId=\"" + entIdVal + "\"");
			content.append("/>\r\n");
		}
		content.append("</TemplateRecord>");
		// The name map is appended after the closing tag, using HashMap's own toString.
		content.append(" HashMap Entry :"+fnameSeqMap);
		return content.toString();
	}

}
