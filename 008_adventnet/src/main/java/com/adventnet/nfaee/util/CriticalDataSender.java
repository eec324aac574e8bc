/*
 * Sends one record at a time to the central server as a serialized Java object in an HTTP POST, or
 * keeps it locally when it cannot go. The informServer overloads stamp the record and build the
 * URL from URLCatalog plus a DATA_REG parameter, then call sendInfo. A Row that is held back or
 * fails to send is passed to CriticalDataHandler, while a failed map is only logged. sendInfo
 * shares the NFAEEConstants.connected flag, which lets it skip sending once a send has failed.
 */
package com.adventnet.nfaee.util;

import com.adventnet.nfaee.meta.URLCatalog;
import com.adventnet.persistence.Row;

import java.io.ObjectOutputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.net.HttpURLConnection;

public class CriticalDataSender{
	
	private static final  Logger NFLOGGER = Logger.getLogger("com.adventnet.nfaee");
	
	/**
	 * Creates the shared instance on first call and returns that same instance afterwards.
	 */
	public static CriticalDataSender getInstance(){
		if(critDataSend==null){
			critDataSend=new CriticalDataSender();
		}
		return critDataSend;
	}
	
	private static CriticalDataSender critDataSend=null;

	/**
	 * Formats the instant as wall-clock text in zone tz, then parses that text in the JVM default
	 * zone. For example, 12:00 UTC with tz "Asia/Kolkata" becomes the text "17:30", which is read
	 * back as 17:30 default-zone time. Returns null if formatting or parsing throws.
	 */
	private Timestamp toDate(Timestamp ts ,String tz) {

		try {
			SimpleDateFormat disp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			disp.setTimeZone(TimeZone.getTimeZone(tz));
			long time = ts.getTime();
			String date = disp.format(new Date(time));
			disp.setTimeZone(TimeZone.getDefault());
			Date result = disp.parse(date);
			Timestamp toRet = new Timestamp(result.getTime());
			NFLOGGER.log(Level.FINER,"The obtained time and changed time in toDate is "+ts.toString()+"  "+toRet.toString());
			return toRet;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public void informServer(Row row , String dataReg){
		informServer(row, dataReg,false);
	}
	
	/**
	 * LINK_DOWN_ALERT and ALERT rows are written as inserts and every other dataReg as an update.
	 * An alert whose ID is above getLastSendByID("NetFlow_Interface") is kept locally without a
	 * send. For example, with a last-sent ID of 40, an INTERFACE_ID of 42 goes straight to the
	 * file.
	 */
	public void informServer(Row row , String dataReg,boolean isIPG){
		boolean isInsertRow = false;
		boolean writeToFile = false;
		if("LINK_DOWN_ALERT".equalsIgnoreCase(dataReg)){
			isInsertRow = true;
			Integer inf=(Integer)row.get("INTERFACE_ID");
			int maxID=(int)CollectorConfHandler.getInstance().getLastSendByID("NetFlow_Interface");
			if(inf.intValue()> maxID)
				writeToFile=true;
		}else if("ALERT".equalsIgnoreCase(dataReg)){
			isInsertRow = true;
			// Only ALERT rows get this collector's ID set here.
			row.set("COLLECTOR_ID",NFAEEConstants.collDetails.getCollID());
			// IPG alerts skip the ID comparison, so they always try a send first.
			if(!isIPG){
				Integer inf=(Integer)row.get("DEVICE_ID");
				int maxID=(int)CollectorConfHandler.getInstance().getLastSendByID("NetFlow_Interface");
				if(inf.intValue() > maxID)
					writeToFile=true;
			}
		}
		
		NFLOGGER.log(Level.FINER,"The Row changed in CriticalDataSender is "+(row==null ? "null" : row.toString())+" for data reg "+dataReg+" and is IPG is "+isIPG);
        String url= URLCatalog.getInstance().getCriticalDataURL()+"&DATA_REG="+dataReg;
        NFLOGGER.log(Level.FINER,"The url in CriticalDataSender is "+url);
        // The || short-circuits, so no send is attempted when writeToFile is true; otherwise a
        // false result from sendInfo leads to the local write.
        if (writeToFile || !sendInfo(row,url )){
        	if(isInsertRow){
        		CriticalDataHandler.getCritialHandle().writeInsertRow(row);
        	}else{
        		CriticalDataHandler.getCritialHandle().writeUpdateRow(row);
        	}
        }
	}
    
	/**
	 * Sends a map of values (not a table row) as dataReg, stamped with this collector's ID and
	 * isIPG. Unlike a row, a map that cannot be sent is not kept for a later send.
	 */
	public void informServer(HashMap map, String dataReg, boolean isIPG){
		map.put("COLLECTOR_ID", NFAEEConstants.collDetails.getCollID());
		map.put("IS_IPG", isIPG);
		String url = URLCatalog.getInstance().getCriticalDataURL()+"&DATA_REG="+dataReg;
		if (!sendInfo(map, url)){
			NFLOGGER.log(Level.WARNING,"Unable to send "+dataReg+" to the central server : "+map);
		}
	}

	/**
	 * An alert as a map of its values with its message; isAP and isSSIDGroup tell an access point
	 * and an SSID group device from an interface.
	 */
	public void informServerWithMessage(HashMap map, String dataReg, boolean isIPG, String message, boolean isAP, boolean isSSIDGroup){
		map.put("MESSAGE", message);
		map.put("IS_AP", isAP);
		map.put("IS_SSID_GROUP", isSSIDGroup);
		informServer(map, dataReg, isIPG);
	}

	/**
	 * Returns true only when the object was written and the reply headers read without any
	 * exception. A false connected flag makes it return false at once, and any failure clears that
	 * flag, so later calls also fail fast.
	 */
	public boolean sendInfo(Object toSend ,String urlString){
		ObjectOutputStream sout = null;
		HttpURLConnection con = null;
		try {
			if(!NFAEEConstants.connected )
				return false;
			URL url = new URL(urlString);
			con=NFAEEUtil.getInstance().opentHttpsConnection(url);
			// The body is Java object serialization, so the receiver has to deserialize it.
			con.setRequestProperty("Content-Type","binary/x-java-serialized");
			con.setDoInput(true) ;
			con.setDoOutput(true) ;
			con.setRequestMethod("POST");
			con.connect();
			sout= new ObjectOutputStream(con.getOutputStream());
			sout.writeObject(toSend);
			sout.flush();
			sout.close();
			// Reading a response header makes the connection wait for the server's reply; the
			// EVENT_ID value itself is discarded.
			con.getHeaderFieldInt("EVENT_ID",-1);
		} catch (Exception e) {
			NFAEEConstants.connected = false;
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(sout!=null)
					sout.close();
				if(con!=null)
					con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
