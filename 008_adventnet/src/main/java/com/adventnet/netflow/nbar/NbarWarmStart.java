/*
 * Rebuilds SNMP polling of NBAR protocol statistics from the router settings already stored in the
 * database. poll() runs one joined query over routers, their SNMP mapping and connection rows,
 * interfaces and NBAR protocols. It then walks each router row in the result and builds a PollData
 * holding the router address, SNMP port and community, an interface-index map and a protocol-index
 * map. Only routers whose SNMP type is V1 or V3 produce a PollData. When at least one is built,
 * the poll interval and timeout are read from NetFlow_Properties and handed, with the PollData
 * list, to the PollController singleton, which is then scheduled.
 */
package com.adventnet.netflow.nbar;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.ConnectionResource;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public class NbarWarmStart
{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public static void poll()
    {

        nfLogger.fine("Warm start : trying to start Polling  ..");

        String routerTable = "NetFlow_Router";
        String routerMapTable = "Router_Snmp_Map";
        String snmpTable = "Snmp_Connection";
        String interfaceTable = "NetFlow_Interface";
        String protocolTable = "Router_NBAR_Protocols";

        // The query starts from NetFlow_Router and joins each related table on ROUTER_ID, or on
        // SNMP_ID for Snmp_Connection, so one fetch brings back every row the loop below needs.
        SelectQuery s = new SelectQueryImpl(new Table(routerTable));

        s.addJoin(new Join(routerTable, routerTable, routerMapTable, routerMapTable, new Criteria(new Column(
                routerTable, "ROUTER_ID"), new Column(routerMapTable, "ROUTER_ID"), 0), 2));
        s.addJoin(new Join(routerMapTable, routerMapTable, snmpTable, snmpTable, new Criteria(new Column(
                routerMapTable, "SNMP_ID"), new Column(snmpTable, "SNMP_ID"), 0), 2));
        s.addJoin(new Join(routerTable, routerTable, interfaceTable, interfaceTable, new Criteria(new Column(
                routerTable, "ROUTER_ID"), new Column(interfaceTable, "ROUTER_ID"), 0), 2));

        s.addJoin(new Join(routerTable, routerTable, protocolTable, protocolTable, new Criteria(new Column(
                routerTable, "ROUTER_ID"), new Column(protocolTable, "ROUTER_ID"), 0), 2));

        // Only interface rows whose STATE and POLL_STATE both compare against 0 are kept, so the
        // interface and protocol maps below are drawn from that filtered result alone.
        s.setCriteria(new Criteria(new Column(interfaceTable, "STATE"), new Integer(0), 0)
            .and(new Column(interfaceTable, "POLL_STATE"), new Integer(0), 0));

        s.addSelectColumn(new Column(routerTable, "ROUTER_ID"));
        s.addSelectColumn(new Column(routerTable, "ROUTER_IP"));
        s.addSelectColumn(new Column(routerMapTable, "ROUTER_ID"));
        s.addSelectColumn(new Column(routerMapTable, "SNMP_ID"));
        s.addSelectColumn(new Column(snmpTable, "SNMP_ID"));
        s.addSelectColumn(new Column(snmpTable, "COMMUNITY"));
        s.addSelectColumn(new Column(snmpTable, "SNMP_PORT"));
        s.addSelectColumn(new Column(snmpTable, "SNMP_TYPE"));
        s.addSelectColumn(new Column(interfaceTable, "INTERFACE_ID"));
        s.addSelectColumn(new Column(interfaceTable, "INTERFACE_INDEX"));
        s.addSelectColumn(new Column(interfaceTable, "NBAR_STATE"));
        s.addSelectColumn(new Column(interfaceTable, "ROUTER_ID"));
        s.addSelectColumn(new Column(protocolTable, "PROTOCOL_ID"));
        s.addSelectColumn(new Column(protocolTable, "PROTOCOL_INDEX"));
        s.addSelectColumn(new Column(protocolTable, "PROTOCOL_NAME"));
        s.addSelectColumn(new Column(protocolTable, "ROUTER_ID"));

        try
        {
            // Every later lookup reads from this one DataObject in memory, with no further
            // database trips per router.
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
            Iterator iterator = queryDataObj.getRows(routerTable);

            Vector pollDataVec = new Vector();
            String routerIP = null;
            String snmpType = "";

            while(iterator.hasNext())
            {
                // Both maps are created fresh on each pass, so each PollData gets its own maps and
                // no router's entries reach another.
                Hashtable ifaceHash = new Hashtable();
                Hashtable protoHash = new Hashtable();
                Row row = (Row)iterator.next();

                routerIP = (String)row.get("ROUTER_IP");
                Integer routerID = (Integer)row.get("ROUTER_ID");
                // Interfaces are picked from the fetched rows by ROUTER_ID and keyed by
                // INTERFACE_INDEX; if two rows share an index, the later one overwrites the
                // earlier ID.
                Iterator ifaceItr = queryDataObj.getRows(interfaceTable, new Criteria(new Column(interfaceTable,
                        "ROUTER_ID"), routerID, 0));

                while(ifaceItr.hasNext())
                {
                    row = (Row)ifaceItr.next();
                    Integer ifaceID = (Integer)row.get("INTERFACE_ID");
                    Integer ifaceIndex = (Integer)row.get("INTERFACE_INDEX");
                    ifaceHash.put(ifaceIndex, ifaceID);
                }

                // Protocols are collected the same way, mapping PROTOCOL_INDEX to PROTOCOL_NAME
                // for this router only.
                Iterator protoItr = queryDataObj.getRows(protocolTable, new Criteria(new Column(protocolTable,
                        "ROUTER_ID"), routerID, 0));

                while(protoItr.hasNext())
                {
                    row = (Row)protoItr.next();
                    Integer protoIndex = (Integer)row.get("PROTOCOL_INDEX");
                    String protoName = (String)row.get("PROTOCOL_NAME");
                    protoHash.put(protoIndex, protoName);
                }

                // A template row for Router_Snmp_Map carrying this router's ID is matched against
                // the fetched mapping rows to find the router's SNMP link.
                row = new Row(routerMapTable);
                row.set(1, routerID);

                Row resultRow = queryDataObj.getFirstRow(routerMapTable, row);
                // The mapping row found above is passed as the template for Snmp_Connection, which
                // yields the community, port and SNMP type used below.
                row = queryDataObj.getFirstRow(snmpTable, resultRow);

                String community = (String)row.get("COMMUNITY");
                int port = ((Integer)row.get("SNMP_PORT")).intValue();
                snmpType = (String)row.get("SNMP_TYPE");

                nfLogger.fine("RouterIP:" + routerIP);
                nfLogger.fine("Port:" + port);
                // The community string is kept out of the log and only a mask is written.
                nfLogger.fine("Community:****");
                nfLogger.fine("ifaccehash:" + ifaceHash);
                nfLogger.fine("protoHash:" + protoHash);

                nfLogger.fine("snmpType:" + snmpType);

                PollData pollData = null;

                // Any SNMP type other than V1 or V3 leaves pollData null, and that router is
                // skipped at the null check below.
                if(snmpType.equals("V1"))
                {
                    pollData = new PollData(routerIP, port, community, ifaceHash, protoHash);
                }
                else if(snmpType.equals("V3"))
                {
                    // V3 polling uses the credential held on the in-memory Router object, looked
                    // up by the router's IP address.
                    Router routerObject = (Router)NetFlowUtil.getInstance().getRouterHash().get(routerIP);
                    try
                    {
                        // The SnmpTarget is pointed at the application database through JDBC. The
                        // connection vector gives the URL at position 1, the driver at 2, the user
                        // at 3 and the password at 4.
                        SnmpTarget target = new SnmpTarget();    
                        ConnectionResource connection = ConnectionResource.getInstance();
                        Vector vector = connection.getConnection();
                        String driverName =  (String)vector.get(2);
                        String dbURL = (String)vector.get(1);
                        String user = (String)vector.get(3);
                        String password = (String)vector.get(4);               
                        target.setV3DatabaseFlag(true);
                        target.initJdbcParams(driverName, dbURL, user, password);  
                    }
                    catch(Exception e)
                    {
                        // A failure here is only printed, and the V3 PollData is still built on
                        // the next line.
                        e.printStackTrace();
                    }
                    pollData = new PollData(routerIP, port, community, ifaceHash, protoHash, routerObject.v3Credential);
                }
                if(pollData != null)
                {
                    pollDataVec.add(pollData);
                }
            }
            // With no routers to poll, the properties query and scheduling are skipped entirely.
            if(pollDataVec.size() != 0)
            {
                String propertiesTable = new String("NetFlow_Properties");

                // These defaults of 5 apply only when NetFlow_Properties has no rows. If it has
                // several, the last row read wins.
                int pollInterval = 5;
                int timeout = 5;
                s = new SelectQueryImpl(new Table(propertiesTable));
                s.addSelectColumn(new Column(propertiesTable, "PROP_ID"));
                s.addSelectColumn(new Column(propertiesTable, "SNMP_POLL_INTERVAL"));
                s.addSelectColumn(new Column(propertiesTable, "SNMP_TIMEOUT"));
                queryDataObj = NetFlowPersistenceRemote.getPersistence().get(s);
                iterator = queryDataObj.getRows(propertiesTable);
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    pollInterval = ((Integer)row.get("SNMP_POLL_INTERVAL")).intValue();
                    timeout = ((Integer)row.get("SNMP_TIMEOUT")).intValue();
                }

                nfLogger.fine("warm: PollInterval :" + pollInterval);
                nfLogger.fine("warm :Timeout :" + timeout);
                PollController pollCtrl = PollController.getInstance();

                // The data, interval and timeout are all set before schedule() is called, so
                // scheduling starts with the values loaded here.
                pollCtrl.add(pollDataVec);
                pollCtrl.setPollInterval(pollInterval);
                pollCtrl.setTimeout(timeout);
                pollCtrl.schedule();
            }

        }
        catch(Exception e)
        {
            // Any failure in the queries or row handling ends the whole call here, and nothing is
            // scheduled.
            nfLogger.fine("warm :Exception occured while start the polling during warm start");
            e.printStackTrace();
        }

    }

}
