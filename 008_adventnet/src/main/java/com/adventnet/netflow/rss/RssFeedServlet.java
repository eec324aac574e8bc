/*
 * Serves an RSS feed with one item per entry of the interface table from NetFlowDOBean, each
 * linking to that interface's traffic page. When the request carries a host parameter and the
 * caller has the Administrator role, the host, port and protocol parameters are first saved as
 * OpMSettings rows in System_Properties and pushed to OpManagerRSSProp. The feed is written as
 * XML, and an error before the response commits becomes a 500.
 */
package com.adventnet.netflow.rss;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.rss.feeder.RssFeedCreator;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RssFeedServlet extends HttpServlet{
	

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		try {
			String serverName = request.getServerName();
			String context =request.getContextPath();
			int serverPort = request.getServerPort();
			String reqServerName = request.getParameter("host");
			String reqServerPort = request.getParameter("port");
			String reqServerProto = request.getParameter("protocol");
			// The protocol defaults to "http" when only host (and optionally port) is supplied.
			if(reqServerName!=null && request.isUserInRole("Administrator")){
				if(reqServerProto == null){
					reqServerProto = "http";
				}
				checkOpmSettings(reqServerName,reqServerPort,reqServerProto);
			}
			NetFlowDOBean data = new NetFlowDOBean();
			Hashtable intHash = data.getRssInterfaceID();
			Channel ch = createChannel(intHash,serverName,serverPort,context);
			PrintWriter out = response.getWriter(); 
			if(ch==null){
				out.println("The channel is null");
				return;
			}
			RssFeedCreator creator = new RssFeedCreator();
			StringBuffer buffer = creator.createRssFeed(ch);
			response.setContentType("text/xml");		
			out.println(buffer.toString());
			out.close();			
		    } catch(Exception e){
				e.printStackTrace();
				// sendError is only allowed before the response is committed, so once output has
				// been flushed the failure is just printed.
				if (!response.isCommitted()) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
	}
	private Channel createChannel(Hashtable intHash,String serverName,int serverPort,String context){
		Channel ch = new Channel();
		try {			
			Collection col = new Vector();
			ch.setTitle("NetFlow Analyser");		
			Enumeration enumer = intHash.keys();		
			if(enumer!=null){
				while(enumer.hasMoreElements()){	
					// Each key becomes the item's title and guid, and the value is the interface
					// ID placed in the link.
					String guid = (String)enumer.nextElement();
					String iI = (String)intHash.get(guid);		
					String sept ="&amp;";
					String link ="http://"+serverName+":"+serverPort+context+"/jspui/traffic.jsp?iI="+iI+sept+"callP=true";					
					Item it = new Item();
					it.setTitle(guid);
					it.setGuid(guid);
					it.setPermaLink(false);		
					it.setLink(new URL(link));		
					col.add(it);
				}
			}
			ch.setItems(col);
			return ch;
		}catch (Exception ee) {
		}
		return ch;
	}	
	
	private void checkOpmSettings(String host, String port, String proto) {
    try {
      Persistence persistenceRemote = NetFlowPersistenceRemote.getPersistence();
      Criteria criteria = new Criteria(new Column("System_Properties","CATEGORY"),"OpMSettings",0);
      Criteria criteria2 = criteria.or(new Criteria(new Column("System_Properties","CATEGORY"),"OpMSettings",0));
      DataObject dO = persistenceRemote.get("System_Properties", criteria2);
      // With no OpMSettings rows stored yet, all three rows are inserted together.
      if (!dO.containsTable("System_Properties")) {
        DataObject gcDO = persistenceRemote.constructDataObject();

        Row row1 = new Row("System_Properties");
        row1.set("CATEGORY","OpMSettings");
        row1.set("PARAMETER","OpMHost");
        row1.set("PARAMVALUE",host);

        Row row2 = new Row("System_Properties");
        row2.set("CATEGORY","OpMSettings");
        row2.set("PARAMETER","OpMPort");
        row2.set("PARAMVALUE",port);

        Row row3 = new Row("System_Properties");
        row3.set("CATEGORY","OpMSettings");
        row3.set("PARAMETER","OpMProtocol");
        row3.set("PARAMVALUE",proto);

        gcDO.addRow(row1);
        gcDO.addRow(row2);
        gcDO.addRow(row3);

        persistenceRemote.add(gcDO);
        // The in-memory settings are refreshed only after the rows have been persisted.
        OpManagerRSSProp.getInstance().setOpManagerSettings(host,port,proto);
      }
      else {
        String opmHost = null;
        String opmPort = null;
        String opmProto = null;
        Iterator rows = dO.getRows("System_Properties");

        boolean update = false;
        while(rows.hasNext()) {
          Row row = (Row)rows.next();
          String temp = (String) row.get("PARAMETER");
          if (temp.equals("OpMHost")) {
            opmHost = (String) row.get("PARAMVALUE");
            // The host is compared case-sensitively and the protocol case-insensitively; the port
            // comparison also treats a stored null as differing from a non-null port.
            if (!opmHost.equals(host)) {
              row.set("PARAMVALUE",host);
              dO.updateRow(row);
              update = true;
            }
          }
          else if (temp.equals("OpMPort")) {
            opmPort = (String) row.get("PARAMVALUE");
            if (opmPort == null ? port != null : !opmPort.equals(port)) {
              row.set("PARAMVALUE",port);
              dO.updateRow(row);
              update = true;
            }
          }
          else if (temp.equals("OpMProtocol")) {
            opmProto = (String) row.get("PARAMVALUE");
            if (!opmProto.equalsIgnoreCase(proto)) {
              row.set("PARAMVALUE", proto);
              dO.updateRow(row);
              update = true;
            }
          }
        }
        // The store and the in-memory settings are touched only when at least one stored value
        // differed from the request.
        if (update) {
          persistenceRemote.update(dO);
          OpManagerRSSProp.getInstance().setOpManagerSettings(host, port, proto);
        }
      }

    }catch (Exception e) {
      // Failures are printed and not rethrown, so doGet still goes on to serve the feed.
      e.printStackTrace();
    }
  }
}
