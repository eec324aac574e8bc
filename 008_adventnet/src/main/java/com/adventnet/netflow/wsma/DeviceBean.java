package com.adventnet.netflow.wsma;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

/**
 * One request to a router over WSMA: the router and its login, what to configure or ask (the
 * page's values), the command string RouterCommandCenter builds from them, and the answer.
 */
public class DeviceBean
{
    /** Router IP -> Properties with "username" and "password", as last given for the router. */
    private static Hashtable userPropMap = new Hashtable();
    /** Action -> the last request made for it, so a failed configuration can be resent. */
    private static Hashtable previousInstances = new Hashtable();

    /*
     * Progress of the last sync of the router configuration into the server (0 not processed,
     * 1 processing, 2 done, 3 failed) and the number of entries each step found.
     */
    public static byte traditionalnfaprocess, intassignprocess, flowexpprocess, flowrecprocess, flowmonprocess, mediarecprocess, mediamonprocess, mediapolicyprocess;
    public static int traditionalnfaprocesscount, intassignprocesscount, flowexpprocesscount, flowrecprocesscount, flowmonprocesscount, mediarecprocesscount, mediamonprocesscount, mediapolicyprocesscount;

    private String routerIP;
    private String userName;
    private String password;
    private String commandString = "";
    private byte commandType;
    private int configType;
    private int attachId = -1;
    private byte reasonForFail;
    private String responseFromRouter;
    private String responseMsg = "";
    private HashMap configErrCodeHash = new HashMap();

    public int action;
    public int mainOperation;
    public int routerid;
    public int oldinterfacedir;
    public byte flowdirection;
    public long deleteid;
    public boolean deassign_action, del_action, deloldinterface, samplingenabled;
    public String del_paramname, del_paramtype, del_profileType, del_tblname;
    public String configname, description, destination, exportprotocol, transportudp, dscp, source, templatetimeout, ttl;
    public String exportername, recordername, flowrecordtype, flowmonitor, samplername, samplingrate, samplingstr;
    public String netflowserver1, netflowserver2, netflowport1, netflowport2, sourceinterface;
    public String flowspecifiername, pathname, profilename, profiletype, metrictype, samplinginterval, paramname;
    public String responsetimeout, frequency, inactivetimeout, sessionname, sessionid, sessID, life, starttime, state;
    public String sourceip, sourceport, destinationip, destinationport, ipprotocol, obtaintype;
    public String pkterrin, pkterrout, pktdisin, pktdisout, cpuutil, memutil, pktdrop, rtt, jitter, rtppktlost;
    public ArrayList interfaceArray = new ArrayList();
    public ArrayList classesArray = new ArrayList();
    /** Interface name -> direction (0 out, 1 in, 2 both). */
    public HashMap intVsDir = new HashMap();
    /** Command line -> whether the router applied it. */
    public HashMap statusHash = new HashMap();
    /** Line number -> command line sent. */
    public HashMap configCommandHash = new HashMap();

    public static Hashtable getUserPropMap()
    {
        return userPropMap;
    }

    public static DeviceBean getPreviousInstance(int action)
    {
        DeviceBean bean = (DeviceBean) previousInstances.get(action);
        return bean == null ? new DeviceBean() : bean;
    }

    /**
     * The router's interfaces: interface index -> interface name (ifDescr).
     */
    public static HashMap getInterfaceNameMap(String routerIP)
    {
        LinkedList whereCri = new LinkedList();
        whereCri.add(routerIP);
        Vector rows = DBQueryUtil.getInstance().getResult("select NetFlow_Interface.INTERFACE_INDEX, NetFlow_Interface.SNMP_DESCRIPTION from NetFlow_Interface, NetFlow_Router where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID and NetFlow_Router.ROUTER_IP = ?", 2, whereCri);
        HashMap names = new HashMap();
        for (int i = 0; i < rows.size(); i++)
        {
            Vector row = (Vector) rows.get(i);
            if (row.get(1) != null)
            {
                names.put(row.get(0), row.get(1));
            }
        }
        return names;
    }

    /**
     * Sets the router and action; a login given is kept for the router's later requests, else the
     * kept one is used.
     */
    public void setWSMARouterConfig(String routerIP, String userName, String password, int action)
    {
        this.routerIP = routerIP;
        this.action = action;
        Properties login = (Properties) userPropMap.get(routerIP);
        if (userName != null && password != null)
        {
            login = new Properties();
            login.setProperty("username", userName);
            login.setProperty("password", password);
            userPropMap.put(routerIP, login);
        }
        this.userName = login == null ? null : login.getProperty("username");
        this.password = login == null ? null : login.getProperty("password");
        previousInstances.put(action, this);
    }

    public String getRouterIP()
    {
        return routerIP;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setCommandString(String commandString)
    {
        this.commandString = commandString;
    }

    public String getCommandString()
    {
        return commandString;
    }

    /**
     * 1 runs show commands (exec), 2 applies configuration.
     */
    public void setCommandType(byte commandType)
    {
        this.commandType = commandType;
    }

    public byte getCommandType()
    {
        return commandType;
    }

    public void setConfigType(int configType)
    {
        this.configType = configType;
    }

    public int getConfigType()
    {
        return configType;
    }

    public void setAttachId(int attachId)
    {
        this.attachId = attachId;
    }

    public int getAttachId()
    {
        return attachId;
    }

    /**
     * 0 when the router did all that was asked; the codes WSMAAction explains otherwise (-5 HTTP
     * error, -6 unreachable, -7 timeout, -8 bad answer, -10 some lines failed, -12 login
     * refused, -13 other failure ...).
     */
    public void setReasonForFail(byte reasonForFail)
    {
        this.reasonForFail = reasonForFail;
    }

    public byte getReasonForFail()
    {
        return reasonForFail;
    }

    public void setResponseFromRouter(String responseFromRouter)
    {
        this.responseFromRouter = responseFromRouter;
    }

    public String getResponseFromRouter()
    {
        return responseFromRouter;
    }

    public void setResponseMsg(String responseMsg)
    {
        this.responseMsg = responseMsg;
    }

    public String getResponseMsg()
    {
        return responseMsg;
    }

    public HashMap getConfigCommandHash()
    {
        return configCommandHash;
    }

    public HashMap getConfigStatusHash()
    {
        return statusHash;
    }

    /**
     * Command line -> the router's error message for it.
     */
    public HashMap getConfigErrCodeHash()
    {
        return configErrCodeHash;
    }
}
