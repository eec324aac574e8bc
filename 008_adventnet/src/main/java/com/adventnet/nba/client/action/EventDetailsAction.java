/*
 * Builds the detail view for one network behaviour event and passes it to a Struts forward through
 * request attributes. execute calls getEventDetails first, which reads the event row and
 * correlated message rows from the database. It returns an array of name/value EventDetail entries
 * and also sets ripFName, ripFValue, queryUrl and summarysplits on the request. When the dns
 * parameter is "true", loadDNS then reads those attributes back and rewrites IP addresses as
 * resolved host names, so the two calls must run in that order.
 */
package com.adventnet.nba.client.action;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.netflow.nba.meta.DNSCatalog;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventDetailsAction extends Action {
	/**
	 * Non-numeric kind throws NumberFormatException out of this method, because getEventDetails
	 * parses kind outside its try block. A non-numeric evid is caught inside, logged, and yields a
	 * null eventDetails attribute.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		EventDetail[] edetails = getEventDetails(request);
		request.setAttribute("eventDetails", edetails);

		if("true".equals(request.getParameter("dns"))){
			loadDNS(request);
		}
		return mapping.findForward("loadEventDetails");
	}

	/**
	 * Returns null when evid or kind is missing, when kind is unsupported, when the event row is
	 * absent, or when any failure leaves the list empty.
	 */
	private EventDetail[] getEventDetails(HttpServletRequest request) {
		String evid = request.getParameter("evid");
		String kindStr = request.getParameter("kind");
		if(evid == null || kindStr == null) {
			return null;
		}
		int kind = Integer.parseInt(kindStr);
		String table = null;
		// The kind picks the source table: 1–5, 8 and 9 read NBA_FE_SDAgg, 6 and 7 read
		// NBA_FE_OTCor, and any other kind stops here with null.
		if(kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 8 || kind == 9) {
			table = "NBA_FE_SDAgg";
		}
		else if(kind == 6 || kind == 7) {
			table = "NBA_FE_OTCor";
		}
		else {
			return null;
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList edList = null;
		try{
			// EVID must be numeric before it is placed into SQL
			int evidNum = Integer.parseInt(evid);
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			// Only the parsed int is concatenated, so the EVID text reaching SQL is always a plain
			// number.
			String query = "select * from "+table+" where EVID="+evidNum;
			rs = stmt.executeQuery(query);
			final int column = rs.getMetaData().getColumnCount();

			// Only the first matching row is read; edList is created only here, so with no row it
			// stays null and the method returns null.
			if (rs.next()) {
				edList = new ArrayList();
				
				String ripFName = null;
				String ripFValue = null;
				
				// The loop runs i from 1 and reads column i+1, so it covers columns 2 through the
				// column count and skips the first column.
				for(int i=1; i<column; i++){
					Object value = null;
					// Columns of the citext type are read with getString, and all others come back
					// as the driver's native objects.
					if(rs.getMetaData().getColumnTypeName(i+1).equalsIgnoreCase("citext")){ 
						value = rs.getString(i+1);
					}
					else{
						value = rs.getObject(i+1);
					}
					if(value != null){
						String falias = null;
						String fname = rs.getMetaData().getColumnName(i+1);
						Field f = FieldCatalog.getInstance().get(fname);
						if(f == null){
							falias = fname;
						}
						else {
							falias = f.getAlias();
						}
						// The LDIST_RIP value is held back rather than listed, and is split into
						// ripFValue after the loop.
						if(f != null && f.getId().equals(FieldCatalog.getInstance().getId("LDIST_RIP"))) {
								ripFName = falias;
								ripFValue = value.toString();
						}
						else{
							// Octet totals are expected as Long; if the cast fails, the stack
							// trace is printed and the raw value is kept.
							if(f != null && (f.getId().equals(FieldCatalog.getInstance().getId("SUM_OCTETS")) ||  f.getId().equals(FieldCatalog.getInstance().getId("REQ_SUM_OCTETS")) || f.getId().equals(FieldCatalog.getInstance().getId("TRESP_SUM_OCTETS")) || f.getId().equals(FieldCatalog.getInstance().getId("ORESP_SUM_OCTETS")))){
								try{
									value = getVolumeString(((Long)value).longValue());
								}
								catch(Exception nfe){
									nfe.printStackTrace();
								}
							}
							else if(f != null && NbaQueryUtil.getDbType().equals("mssql") && f.getId().equals(FieldCatalog.getInstance().getId("LDIST_CONN"))){
								try{
									// On mssql the LDIST_CONN value arrives as a Clob, and this
									// reads its whole text as a String.
									Clob c = (Clob)value;
									value = c.getSubString(1,new Long(c.length()).intValue());
								}
								catch(Exception ex){
									ex.printStackTrace();
								}
							}
							
							//Field #1
							EventDetail ed = new EventDetail(falias, value.toString());
							edList.add(ed);

							// A connection list adds two derived entries right after it, counting
							// the distinct left and right endpoints of each connection.
							if(f != null && f.getId().equals(FieldCatalog.getInstance().getId("LDIST_CONN"))) {
								//Field #1.1
								EventDetail sepd = new EventDetail("Unique Source EndPoints", getSepDetails(value.toString()));
								edList.add(sepd);

								//Field #1.2
								EventDetail depd = new EventDetail("Unique Destination EndPoints", getDepDetails(value.toString()));
								edList.add(depd);
							}
						}
					}
				}
				
				//Field #2
				if(kind == 6 || kind == 7){
					// Rows are ordered by MSGTYPE, and types 0, 1 and 2 collect into request,
					// target-response and origin-response lists; other types are ignored.
					Object[] rows = NbaQueryUtil.executeSelect("select MSGEVID, MSGTYPE, INFERENCES from NBA_FE_OTCor_Msg where EVID="+evidNum+" order by MSGTYPE");
					String reqEvs = null;
					String trespEvs = null;
					String orespEvs = null;
					String reqInfrs = null;
					String trespInfrs = null;
					String orespInfrs = null;
					
					//using treemap as the datastructure to find the unique inferences of the corelated events
					TreeMap infrsmap = new TreeMap();

					for(int i=0; i<rows.length;i++){
						Object[] columns = (Object[])rows[i];
						Integer msgEvid = (Integer)columns[0];
						Integer msgType = (Integer)columns[1];
						String infrncs = (String)columns[2];
						String key = infrncs == null ? null : ""+msgType+":"+infrncs;
						// The map key joins type and inference text, so an inference is listed
						// once per type. For example, rows (0,"scan"), (0,"scan"), (1,"scan") give
						// reqInfrs "scan" and trespInfrs "scan".
						boolean isAddInfrncs = key != null && infrsmap.put(key, infrncs) == null;
						if(msgType.intValue() == 0){
							reqEvs = reqEvs == null ? ""+msgEvid : reqEvs+", "+msgEvid;
							if(isAddInfrncs){
								reqInfrs = reqInfrs == null ? infrncs : reqInfrs+", "+infrncs;
							}
						}
						else if(msgType.intValue() == 1){
							trespEvs = trespEvs == null ? ""+msgEvid : trespEvs+", "+msgEvid;
							if(isAddInfrncs){
								trespInfrs = trespInfrs == null ? infrncs : trespInfrs+", "+infrncs;
							}
						}
						else if(msgType.intValue() == 2){
							orespEvs = orespEvs == null ? ""+msgEvid : orespEvs+", "+msgEvid;
							if(isAddInfrncs){
								orespInfrs = orespInfrs == null ? infrncs : orespInfrs+", "+infrncs;
							}
						}
					}
					// Event-id lists are added before inference lists, each only when at least one
					// row of that type was seen.
					if(reqEvs != null) {
						edList.add(new EventDetail("Request Events", reqEvs));
					}
					if(trespEvs != null) {
						edList.add(new EventDetail("TargetResponse Events", trespEvs));
					}
					if(orespEvs != null) {
						edList.add(new EventDetail("OrginResponse Events", orespEvs));
					}
					if(reqInfrs != null) {
						edList.add(new EventDetail("Request Inferences", reqInfrs));
					}
					if(trespInfrs != null) {
						edList.add(new EventDetail("TargetResponse Inferences", trespInfrs));
					}
					if(orespInfrs != null) {
						edList.add(new EventDetail("OrginResponse Inferences", orespInfrs));
					}
				}
				
				if(ripFValue != null){
					// Takes the text between the first "[" and the first "]" and splits it on ",
					// ", so "n [a, b]" yields {"a", "b"}.
					String subString = ripFValue.substring(ripFValue.indexOf("[")+1,ripFValue.indexOf("]"));
					String[] riplist = subString.split(", ");
					request.setAttribute("ripFName", ripFName);
					request.setAttribute("ripFValue", riplist);
					
					//getting query url from db table.
					String qUrl = null;
					Object[] rows = NbaQueryUtil.executeSelect("select QUERY_URL from NBA_FE_Util where EVID="+evidNum);
					Object[] columns=(Object[])rows[0];
					// MySQL and Postgres return QUERY_URL as a String, and mssql returns it as a
					// Clob; any other database type leaves queryUrl null.
					if(NbaQueryUtil.getDbType().equals("mysql") || NbaQueryUtil.getDbType().equals("postgres")){
						qUrl = (String)columns[0];
					}
					else if(NbaQueryUtil.getDbType().equals("mssql")){
						try{
						Clob c = (Clob)columns[0];
						qUrl = c.getSubString(1,new Long(c.length()).intValue());
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					request.setAttribute("queryUrl", qUrl);
				}
				
				//saving summary splits in the request
				HashMap summarymap = (HashMap)request.getSession().getAttribute("summary");
				// Summary lines come from a session map keyed by the Integer event id, and loadDNS
				// later reads them back from the request.
				String[] summarysplits = (String[])summarymap.get(new Integer(evid));
				request.setAttribute("summarysplits", summarysplits);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs != null) rs.close();
			}catch(Exception e){

			}
			try{
				if(stmt != null) stmt.close();
			}catch(Exception e){

			}
			try{
				if(conn != null) conn.close();
			}catch(Exception e){

			}
		}

		// Copies the untyped list into a typed EventDetail array, and an empty list gives null.
		Object[] values = edList == null ? null : edList.toArray();
		if(values == null || values.length == 0){
			return null;
		}
		EventDetail edlist[] = new EventDetail[values.length];
		System.arraycopy(values, 0, edlist, 0, values.length);
		return edlist;
	}

	/**
	 * Depends on getEventDetails having already set the eventDetails and summarysplits attributes;
	 * it returns quietly when either is missing or empty.
	 */
	private void loadDNS(HttpServletRequest request) {
		EventDetail[] edlist = (EventDetail[])request.getAttribute("eventDetails");
		if(edlist == null || edlist.length == 0) {
			return;
		}
		
		String[] summarysplits = (String[])request.getAttribute("summarysplits");
		if(summarysplits == null || summarysplits.length == 0) {
			return;
		}
		String msg = summarysplits[0];
		DNSCatalog dcti = DNSCatalog.getInstance();
		// Only the first summary split is scanned, and its lines are separated by "<br>".
		Object[] iplist = getUniqueIpList(msg.split("<br>"));

		if(iplist == null || iplist.length == 0) {
			return;
		}

		for(int k=0 ; k < iplist.length ; k++ ){
			if(iplist[k] != null) {
				String ip = (String)iplist[k];
				String dns = dcti.getDNSName(ip,dcti.isResolve());

				// An address is rewritten only when resolution gives a name that differs from the
				// address itself.
				if(!ip.equals(dns)) {
					for(int l =0 ; l <  edlist.length ; l++ ){
						if(edlist[l] != null && (edlist[l].getName().indexOf("Offenders") != -1 || edlist[l].getName().indexOf("Targets") != -1 || edlist[l].getName().indexOf("Connections") != -1 )) {
							String value = edlist[l].getValue();
							edlist[l].setValue(value.replaceAll("\\b"+Pattern.quote(ip)+"\\b",dns));
						}
					}
					msg = msg.replaceAll("\\b"+Pattern.quote(ip)+"\\b",dns);
				}
			}
		}

		//the edlist entries are updated in place, so only summarysplits(msg) is set back to the request
		String[] newsummarysplits = new String[summarysplits.length];
		System.arraycopy(summarysplits, 0, newsummarysplits, 0, summarysplits.length);
		newsummarysplits[0] = msg;
		request.setAttribute("summarysplits",newsummarysplits);
	}

	/**
	 * Collects the distinct addresses listed between brackets on lines that mention Offender(s) or
	 * Target(s). It returns null for null or empty input, and an empty array when no line matches.
	 */
	private Object[] getUniqueIpList(String[] msgsplits) {
		if(msgsplits == null || msgsplits.length == 0){
			return null;
		}

		HashMap ipmap = new HashMap();
		for(int i = 0 ; i <  msgsplits.length ; i++) {
			String split = msgsplits[i];
			// Lines without both brackets are skipped before substring is called.
			if(split.indexOf("[") != -1 && split.indexOf("]") != -1)
			{
				String substring = split.substring(split.indexOf("[")+1,split.indexOf("]"));
				if(split.indexOf("Offender(s)") != -1 || split.indexOf("Target(s)") != -1)
				{
					String[] iplist = substring.split(", ");
					for(int j=0 ; j< iplist.length ; j++){
						ipmap.put(iplist[j],iplist[j]);
					}
				}
			}
		}
		return ipmap.keySet().toArray();
	}

	/**
	 * Uses decimal steps of 1000, not 1024, and two decimals. For example, 999 gives "999 Bytes"
	 * and 1536000 gives 1536000/1000000 = 1.536, formatted as "1.54 MB".
	 */
	private String getVolumeString(long volume)
	{
		DecimalFormat twoDigit = new DecimalFormat("0.00");
		if(volume < 1000) // number < 1K bytes
			return ""+volume+" Bytes";
		else if(volume < 1000000) // number < 1 MB
			return twoDigit.format(((double)volume)/1000)+" KB";
		else if(volume < 1000000000) // number < 1 GB
			return twoDigit.format(((double)volume)/1000000)+" MB";
		else if(volume < 1000000000000L) // number < 1 TB
			return twoDigit.format(((double)volume)/1000000000)+" GB";

		// Values of 10^12 and above all fall through to terabytes.
		return twoDigit.format(((double)volume)/1000000000000L)+" TB";
	}

	/**
	 * Returns "count: [sorted endpoints]" built from the part before "--" in each comma-separated
	 * "label: X--Y" item.
	 */
	private String getSepDetails(String value)
	{
		if(value == null) {
			return null;
		}
		TreeMap sepmap = new TreeMap();
		int sindex = value.indexOf("[");
		int eindex = value.indexOf("]");
		// The substring keeps the leading "[" and drops the "]". For example, "n [a: A--B,b:
		// A--C]" becomes "[a: A--B,b: A--C", and both items yield A, so the result is "1: [A]".
		String cvalue = value.substring(sindex,eindex);
		String[] connlist = cvalue.split(",");
		if(connlist == null) {
			return null;
		}

		for(int i=0 ; i < connlist.length ; i++) {
			String[] connstr = connlist[i].split(": ");
			if(connstr != null) {
				// Each item must contain ": " and "--"; otherwise indexing connstr[1] or ipport[1]
				// throws.
				String[] ipport = connstr[1].split("--");
				String sep = ipport == null ? null: ipport[0];
				if( sep != null) {
					sepmap.put(sep,sep);
				}
			}
		}

		if(sepmap == null || sepmap.size() == 0) {
			return null;
		}
		Object[] values = sepmap.keySet().toArray();
		StringBuffer content = new StringBuffer();
		// The TreeMap keys come out in sorted order, and their count prefixes the bracketed list.
		content.append(values.length+": [");
		for(int j=0 ; j < values.length ; j++) {
			content.append(values[j].toString());
			if(j != values.length -1) {
				content.append(", ");
			}
		}
		content.append("]");
		return content.toString();
	}

	/**
	 * Mirrors getSepDetails but keeps the part after "--". For example, "n [a: A--B,b: A--C]"
	 * gives "2: [B, C]".
	 */
	private String getDepDetails(String value)
	{
		if(value == null) {
			return null;
		}
		TreeMap depmap = new TreeMap();
		int sindex = value.indexOf("[");
		int eindex = value.indexOf("]");
		String cvalue = value.substring(sindex,eindex);
		String[] connlist = cvalue.split(",");
		if(connlist == null) {
			return null;
		}

		for(int i=0 ; i < connlist.length ; i++) {
			String[] connstr = connlist[i].split(": ");
			if(connstr != null) {
				String[] ipport = connstr[1].split("--");
				String dep = ipport == null ? null: ipport[1];
				if( dep != null) {
					depmap.put(dep,dep);
				}
			}
		}

		if(depmap == null || depmap.size() == 0) {
			return null;
		}
		Object[] values = depmap.keySet().toArray();
		StringBuffer content = new StringBuffer();
		content.append(values.length+": [");
		for(int j=0 ; j < values.length ; j++) {
			content.append(values[j].toString());
			if(j != values.length -1) {
				content.append(", ");
			}
		}
		content.append("]");
		return content.toString();
	}
}
