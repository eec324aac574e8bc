/*
 * A scheduled task that makes the SystemDNSNames table mirror the in-memory cache
 * NetFlowUtil.systemMap. executeTask first deletes every row and then adds one row per cached
 * entry. A delete failure skips the dump, because the RuntimeException goes straight to the catch.
 * getInstance returns a new object on each call.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

public class DNSTables implements Task
{
    public static DNSTables getInstance()
    {
        return new DNSTables();
    }

    public void executeTask( TaskContext context)
    {
        try
        {
            recreateTables();
            dumpTables();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void stopTask(){}

    /**
     * Builds one DataObject with a row for each cached entry, holding the dotted address and the
     * name, and submits it in a single add. An empty cache submits nothing. Errors are printed
     * rather than thrown.
     */
    public static void dumpTables()
    {
        try{
            int mapSize = (NetFlowUtil.systemMap).size();
            DataObject dataObj = DataAccess.constructDataObject();

            Iterator iti = (NetFlowUtil.systemMap).keySet().iterator();
            int counter = 0;

            if(mapSize > 0)     //to make sure that systemMap size is non zero
            {
                while(iti.hasNext())
                {
                   counter++;
                   Row dnsRow = new Row("SystemDNSNames");
                   long ipaddr = ((Long)iti.next()).longValue();

                   String ipaddress =  AutoDNSThread.getInstance().convertAddr (ipaddr);

                   dnsRow.set("IPADDRESS", ipaddress);
                   dnsRow.set("DNSNAMES", NetFlowUtil.systemMap.get(new Long(ipaddr)));
                   dataObj.addRow(dnsRow);
                }
                NetFlowPersistenceRemote.getPersistence().add(dataObj);
            }

       }catch(Exception e){
           e.printStackTrace();
       }
    }

    public static void recreateTables()
    {
        Connection conn = null;
        Statement stmt = null;

        try
        {
            String dropQuery1 = "delete from SystemDNSNames";

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();

            stmt.executeUpdate(dropQuery1);


        }catch(Exception e){
            // The failure is wrapped so that callers such as clearSystemDns and executeTask see
            // it.
            throw new RuntimeException(e);
        }finally{
            try{
                if(stmt != null)stmt.close();
                if(conn != null)conn.close();
            }catch(Exception ee){}
        }
    }
}
