/*
 * Describes one application definition: an id, a name, a protocol id, a port range and an optional
 * IP restriction held as an IpRange. The object form of isValid checks field ranges and the
 * protocol through Protocol.isValid, and ApplicationCatalog.add relies on it to accept entries;
 * the Integer form instead asks whether the id is present in the ApplicationCatalog singleton.
 * Each of the three IP setters replaces any earlier restriction with a new IpRange of one form:
 * single address, start/end range, or network/mask.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.netflow.ipgrp.IpRange;

public class Application
{
    public static boolean isValid(Application app)
    {
         // Ports may be -1 to 65535 and the start port is not required to be at most the end port;
         // the IP restriction is optional and checked only when present.
         return (app != null) && (app.getId() != null) && (app.getId().intValue() > 0)
                && (app.getName() != null) && !(app.getName().trim().equals(""))
                && Protocol.isValid(app.getProtocolId())
                && (app.getStartPort() != null) && (app.getStartPort().intValue() >= -1)
                && (app.getStartPort().intValue() <= 65535) 
                && (app.getEndPort() != null) && (app.getEndPort().intValue() >= -1) 
                && (app.getEndPort().intValue() <= 65535)
                && ((app.getIpRange() == null)||(app.getIpRange().isValid()));
    }
    public static boolean isValid(Integer id)
    { 
      // The answer depends on the catalog's current contents, so it is false for every id until
      // the catalog has been loaded.
      return (ApplicationCatalog.getInstance().get(id) != null);
    }

    private Integer id = null;
    private Integer protId = null;
    private Integer sport = null;
    private Integer eport = null;
    private String name = null;
    private IpRange ipR = null;
    Application(){}; 
    public Integer getId(){return id;}
    public void setId(Integer id){this.id = id;}
    public String getName(){return name;}
    public void setName(String name){this.name = name;}
    public Integer getProtocolId(){return protId;}
    public void setProtocolId(Integer protId){this.protId = protId;}
    public Integer getStartPort(){return sport;}
    public void setStartPort(Integer sport){this.sport = sport;}
    public Integer getEndPort(){return eport;}
    public void setEndPort(Integer eport){this.eport = eport;}
    private IpRange getIpRange() { return ipR;}
    /**
     * Each IP getter returns -1L when no restriction is set, for example getIp on an application
     * with no IpRange.
     */
    public long getIp(){ return (ipR == null) ? -1L : ipR.getIp();}
    public void setIp(long ip){ipR = new IpRange(ip);}
    public long getStartIp(){ return (ipR == null) ? -1L : ipR.getStartIp();}
    public long getEndIp(){ return (ipR == null) ? -1L : ipR.getEndIp();}
    public void setIpRange(long sip, long eip){ipR = new IpRange(sip,eip);}
    public long getNetIp(){ return (ipR == null) ? -1L : ipR.getNetIp();}
    public long getMaskIp(){ return (ipR == null) ? -1L : ipR.getMaskIp();}
    public void setIpNetwork(long nip, long mip){ipR = new IpRange(nip,mip,true);}

    public String toString()
    {
        StringBuffer content = new StringBuffer();
        content.append("<Application ");
        content.append(" isValid=\"" + isValid(this) + "\"");        
        content.append(" id=\""+getId()+"\"");
        content.append(" name=\""+getName()+"\"");
        content.append(" protId=\""+getProtocolId()+"\"");
        // The protocol name is looked up in the ProtocolCatalog singleton, so the output reflects
        // whatever that catalog holds at call time.
        content.append(" protname=\""+ProtocolCatalog.getInstance().getName(getProtocolId())+"\"");
        content.append(" sport=\""+getStartPort()+"\"");
        content.append(" eport=\""+getEndPort()+"\"");
        if(getIpRange() != null)
        {
           // range type: 0 single ip, 1 start/end range, 2 network/mask
           if(ipR.getType() == 0) 
             content.append(" ip=\""+ipR.getIp()+"\"");
           else if(ipR.getType() == 1) 
           {
             content.append(" sip=\""+ipR.getStartIp()+"\"");
             content.append(" eip=\""+ipR.getEndIp()+"\"");
           }
           else if(ipR.getType() == 2) 
           {
             content.append(" nip=\""+ipR.getNetIp()+"\"");
             content.append(" mip=\""+ipR.getMaskIp()+"\"");
           }
        }
        content.append("/>");
        return content.toString();
    }
}
