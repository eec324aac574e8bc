/*
 * Saves alert profile settings to the database and keeps the in-memory alert engine in step with
 * them. handleAlertProfileUpdate puts the profile row and all its child rows into one DataObject:
 * port/protocol, DSCP, IP, application, device, threshold, and email or trap notification rows. It
 * writes them in one persistence update, then refreshes the profile held by AlertGroupManager. It
 * also registers two filter rules in AlertFilterCatalog, an inbound one with the profile ID and an
 * outbound one with the profile ID plus 10000, linked through alertIDMap. A modify first deletes
 * the old child rows, and can also delete the profile's event records. The other methods use SQL
 * strings to update the link-down alert profile and delete its records, switch a profile's state,
 * and delete a profile together with its rules and memory entry.
 */
package com.adventnet.netflow.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.alerting.AlertConstants;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.alerting.AlertPortProtocolCriteria;
import com.adventnet.netflow.alerting.AlertProfile;
import com.adventnet.netflow.alerting.DSCPCriteria;
import com.adventnet.netflow.alerting.IPCriteria;
import com.adventnet.netflow.alerting.ThresholdChecker;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Vector;

/**
 *
 * This class is used to handle the Functionality of the changes in the Alert Profiles, and the configuration options of the Alert Profiles in the Netflow RAS
 *
 * 
 */
public class AlertConfiguration
{
    /**
     * Holds no state; every method works through the persistence layer and the AlertFilterCatalog,
     * AlertGroupManager, DBQueryUtil and ProfileQueryUtil singletons.
     */
    public AlertConfiguration()
    {

    }

   /** This method is used to add or update the Alert Profile specified by the passed in AlertProfile object. It adds the various
     * configuration options specified in the AlertProfile into the relevant database tables.
     * 
     * @param alertProf AlertProfile Object used to hold the configuration of the Alert Profile to be added or modified
     * @param task Task of Add or Modify that needs to be effected in the database
     * @param clearEv holds true if we need to delete all the Alert events for this particular Alert Profile
     */ 
    public boolean handleAlertProfileUpdate(AlertProfile alertProf, String task, String clearEv)
    {
        // Read before the null checks below, so a null alertProf fails here instead of returning
        // false.
        int alertID = alertProf.getProfileID();

        // false is returned for a missing task or profile, for a modify with profile ID 0, or when
        // a DataAccessException occurs.
        // With task "add", ID 0 means a new ID is generated.
        if ((task == null) || (alertProf == null) || (task.equalsIgnoreCase("modify") && alertID == 0)) 
        {
            return false;
        }

        // One timestamp per call: an add uses it for both CREATION_TIME and MODIFIED_TIME, and a
        // modify uses it only for MODIFIED_TIME.
        long currentTime = System.currentTimeMillis();
        try {
            // Collects every row this call writes, so the single update near the end stores them
            // together; a modify replaces it with the fetched profile object.
            DataObject profileDO = DataAccess.constructDataObject();

            Row profileRow = null;
            int ip_type;
            IpGroupApi.getInstance();
            
            if (task.equalsIgnoreCase("add")) {
                profileRow = new Row("AlertProfile");                
                // A non-positive ID leaves PROFILE_ID unset, so fillGeneratedValues below supplies
                // it.
                if(alertID>0)
                    profileRow.set("PROFILE_ID",new Integer(alertID));
                
                // A null description is stored as an empty string, and the profile object is
                // changed too, so memory and database agree.
                if (alertProf.getProfileDesc() == null)
                    alertProf.setProfileDesc("");
                
                profileRow.set("PROFILE_NAME", alertProf.getProfileName());
                profileRow.set("PROFILE_DESC", alertProf.getProfileDesc());
                // New profiles start with STATE 0, the value that enableDisableAlertProfile treats
                // as enabled; only 1 disables.
                profileRow.set("STATE", new Integer(0)); 
                profileRow.set("DEVICE_TYPE_ID", new Integer(alertProf.getDeviceType()));
                profileRow.set("TRAFFIC_TYPE", new Integer(alertProf.getTrafficType())); 
                profileRow.set("TRAFFIC_PARAM", new Integer(alertProf.getTrafficParam()));                                
                profileRow.set("CREATION_TIME", new Long(currentTime));
                profileRow.set("MODIFIED_TIME", new Long(currentTime));
                profileRow.set("REPORT_CRITERIA", new Integer(alertProf.getNeedReport()));                profileRow.set("BUSINESS_ALERT", new Boolean(alertProf.getBusinessAlert()));
                profileRow.set("TIMEZONE", alertProf.getTimeZone());
                // The business-hour columns are written only when the business alert flag is set.
                if(alertProf.getBusinessAlert())
                {
                  profileRow.set("STARTING_TIME_BUSINESSALERT", new Integer(alertProf.getBusinesStHr()));
                  profileRow.set("ENDING_TIME_BUSINESSALERT", new Integer(alertProf.getBusinesEtHr()));
                }
                profileDO.addRow(profileRow);   
                
                // The generated PROFILE_ID must be known before any child row is built, since
                // every child row and both rule IDs use alertID; it is also copied back into
                // alertProf for the in-memory update.
                DataAccess.fillGeneratedValues(profileDO);
                alertID = ((Integer) profileRow.get("PROFILE_ID")).intValue();
                alertProf.setProfileID(alertID);
            }
            else if (task.equalsIgnoreCase("modify")) 
            {
                // Selects only the stored AlertProfile row whose PROFILE_ID equals this profile's
                // ID.
                Criteria criteria = new Criteria(new Column("AlertProfile", "PROFILE_ID"), new Integer(alertID), 0);

                profileDO = NetFlowPersistenceRemote.getPersistence().get("AlertProfile", criteria);

                profileRow = profileDO.getRow("AlertProfile", criteria);
                            
                // PROFILE_NAME and CREATION_TIME are not changed on modify, but the rule names
                // below still come from alertProf's name.
                profileRow.set("PROFILE_DESC", alertProf.getProfileDesc());  //No I18N
                profileRow.set("DEVICE_TYPE_ID", new Integer(alertProf.getDeviceType()));
                profileRow.set("TRAFFIC_TYPE", new Integer(alertProf.getTrafficType())); 
                profileRow.set("TRAFFIC_PARAM", new Integer(alertProf.getTrafficParam()));   
                profileRow.set("MODIFIED_TIME", new Long(currentTime));
                profileRow.set("REPORT_CRITERIA", new Integer(alertProf.getNeedReport()));
                profileRow.set("BUSINESS_ALERT", new Boolean(alertProf.getBusinessAlert()));
                profileRow.set("TIMEZONE", alertProf.getTimeZone());
                
                if(alertProf.getBusinessAlert())
                {
                  profileRow.set("STARTING_TIME_BUSINESSALERT", new Integer(alertProf.getBusinesStHr()));
                  profileRow.set("ENDING_TIME_BUSINESSALERT", new Integer(alertProf.getBusinesEtHr()));
                }
                profileDO.updateRow(profileRow);
                
                // The old child rows are removed before new ones are added, so the update below
                // does not leave old and new criteria side by side. The deletes run right away,
                // before that update.
                deleteBeforeModification(alertID);
                
                // Event records are cleared only when clearEv equals "true", ignoring case; null
                // or any other text keeps them.
                if( clearEv != null && clearEv.equalsIgnoreCase("true"))
                {
                  deletEventsForAlertProfile(alertID);
                }
            }
            
            // rule is matched against inbound traffic and rule1 against outbound; both are filled
            // while the loops below add the database rows.
            Rule rule = new Rule();
            Rule rule1 = new Rule();
            //for inbound
            Integer ctgy = new Integer(101);
            // Both rules get category 101 and state 1, and rule1 takes the ID alertID + 10000, so
            // profile 7 has rules 7 and 10007.
            Integer state = new Integer(1); 
            rule.setId(alertID);
            rule.setName(alertProf.getProfileName());
            rule.setCtgy(ctgy);
            rule.setDesp("");
            rule.setState(state);
            
            //for out bound
            rule1.setId(alertID + 10000);
            rule1.setName(alertProf.getProfileName());
            rule1.setCtgy(ctgy);
            rule1.setDesp("");
            rule1.setState(state);

            // The protocol, DSCP, IP and application lists are read without a null check; a null
            // list throws NullPointerException, which the generic catch rethrows wrapped in
            // RuntimeException.
            ArrayList protList = alertProf.getProtList();
            for (int i = 0; i < protList.size(); i++) 
            {
                /************************Protocol and ports Block***********************************/
                AlertPortProtocolCriteria appcc = (AlertPortProtocolCriteria) protList.get(i);

                // Null entries are skipped: they get no row and add nothing to either rule.
                if (appcc != null) 
                {
                    Row criteriaRow = new Row("PortProtocolCriteria");
                    criteriaRow.set("PROFILE_ID", new Integer(alertID));
                    criteriaRow.set("PROT_ID", new Integer(appcc.getProtocolID()));
                    criteriaRow.set("START_PORT", new Integer(appcc.getStartPort()));
                    criteriaRow.set("END_PORT", new Integer(appcc.getEndPort()));
                    profileDO.addRow(criteriaRow);

                                        
                    //protocol
                    Integer field = FieldCatalog.getInstance().getId("PROTOCOL");
                    String point = Integer.toString(appcc.getProtocolID());
                    Integer flag = new Integer(0);

                    LongRange r = new LongRange();
                    // AlertFilterCatalog.tolong turns the text value into the long that the rule
                    // compares for that field.
                    long p = AlertFilterCatalog.getInstance().tolong(field, point);
                    r.setPointString(point);
                    r.setPoint(p);
                    if (flag.intValue() == 1) {
                        r.setExcl(true);
                    }
                     // The protocol is a single point value and is added to both the inbound and
                     // the outbound rule.
                     rule.add(field, r);
                     rule1.add(field,r);
                    
                    //port
                    Integer field1 = FieldCatalog.getInstance().getId("SPORT"); 
                    // The same port range is matched as the source port in rule and as the
                    // destination port in rule1; for example, start 80 and end 90 give SPORT
                    // 80..90 inbound and DPORT 80..90 outbound.
                    String point1 = Integer.toString(appcc.getStartPort());
                    String point2 = Integer.toString(appcc.getEndPort());
                    Integer flag1 = new Integer(0);
                    
                    LongRange r1 = new LongRange(); 
                    long p1 = AlertFilterCatalog.getInstance().tolong(field1, point1);
                    long p2 = AlertFilterCatalog.getInstance().tolong(field1, point2);
                    r1.setStartString(point1);
                    r1.setEndString(point2);
                    r1.setStart(p1);
                    r1.setEnd(p2);
                    if (flag1.intValue() == 1) 
                    {
                        r1.setExcl(true);
                    }
                    rule.add(field1, r1);
                    
                    rule1.setId(alertID+(10000));
                    rule1.setName(alertProf.getProfileName());
                    rule1.setDesp("");
                    rule1.setCtgy(ctgy);
                    rule1.setState(1);
                    rule1.add(field,r);
                    
                    // The outbound copy of the port range converts the same start and end strings
                    // with the DPORT field.
                    Integer field2 = FieldCatalog.getInstance().getId("DPORT");
                    LongRange r11 = new LongRange();
                    long start1 = AlertFilterCatalog.getInstance().tolong(field2, point1);
                    long end1 = AlertFilterCatalog.getInstance().tolong(field2, point2);
                    r11.setStartString(point1);
                    r11.setEndString(point2);
                    r11.setStart(start1);
                    r11.setEnd(end1);
                    if (flag1.intValue() == 1) 
                    {
                        r11.setExcl(true);
                    }
                    rule1.add(field2, r11);
                    
                }

            }
            
            /*****************************************DSCPCriteria Block**********************************************/
            
            ArrayList dscpList = alertProf.getDscpList();
            for (int j = 0; j < dscpList.size(); j++) 
            {
                DSCPCriteria dscpcc = (DSCPCriteria) dscpList.get(j);

                if (dscpcc != null) 
                {
                    Row criteriaRow = new Row("DSCPCriteria");
                    criteriaRow.set("PROFILE_ID", new Integer(alertID));
                    // DSCP_NAME is looked up in NetFlowUtil.dscpMapHash with the code as a string;
                    // a code missing from the map stores null.
                    criteriaRow.set("DSCP_POINT", new Integer(dscpcc.getDscpCode())); 
                    criteriaRow.set("DSCP_NAME", (String)NetFlowUtil.dscpMapHash.get(String.valueOf(dscpcc.getDscpCode()))); 
                    
                    profileDO.addRow(criteriaRow);

                    
                    //DSCP point

                    Integer field = FieldCatalog.getInstance().getId("TOS");
                    int dscpP = dscpcc.getDscpCode();
                    // The rule matches the TOS byte, where the six DSCP bits sit above the two low
                    // bits, so the code is shifted left by 2; for example, DSCP 46 becomes TOS
                    // 184.
                    int tos = dscpP << 2;
                     
                    String point = Integer.toString(tos);
                    Integer flag = new Integer(0);

                    LongRange r = new LongRange();
                    long p = AlertFilterCatalog.getInstance().tolong(field, point);
                    r.setPointString(point);
                    r.setPoint(p);
                    if (flag.intValue() == 1) 
                    {
                        r.setExcl(true);
                    }
                    rule.add(field, r);
                    rule1.add(field, r);
                }
            }
            /*****************************************IPCriteria Block**********************************************/
            
            ArrayList ipList = alertProf.getIpList();
            // IP criteria go to rule as source IP (SIP) and to rule1 as destination IP (DIP),
            // matching the inbound and outbound split used for ports.
            for (int k = 0; k < ipList.size(); k++) 
            {
                IPCriteria ipCrit = (IPCriteria) ipList.get(k);
                
                if (ipCrit != null) 
                {
                    Row criteriaRow = new Row("AlertIPCriteria");
                    criteriaRow.set("PROFILE_ID", new Integer(alertID));
                    criteriaRow.set("IP_TYPE", new Integer(ipCrit.getIpType()));
                    criteriaRow.set("START_IP", ipCrit.getStartIP()); 
                    criteriaRow.set("END_IP", ipCrit.getEndIP());
                    criteriaRow.set("IP_MASK", ipCrit.getIpMask());
                    
                    profileDO.addRow(criteriaRow);

                    // Only IP_ADDRESS, IP_RANGE and IP_NETWORK add rule values; any other type
                    // still stores its AlertIPCriteria row but adds nothing to the rules.
                    ip_type = (new Integer(ipCrit.getIpType())).intValue();
                    Integer field = FieldCatalog.getInstance().getId("SIP");
                    Integer field1 = FieldCatalog.getInstance().getId("DIP");
                    
                    // single IP
                    if(ip_type == AlertConstants.IP_ADDRESS)
                    {
                        String point = ipCrit.getStartIP();
                        Integer flag = new Integer(0);
                        if(point != null)
                        {
                            LongRange r = new LongRange();
                            long p = AlertFilterCatalog.getInstance().tolong(field, point);
                            // tolong returning -1 means the text could not be converted; the row
                            // is still stored, but neither rule gets this address.
                            if ( p!= -1) 
                            {
                                r.setPointString(point);
                                r.setPoint(p);
                                if (flag.intValue() == 1) 
                                {
                                    r.setExcl(true);
                                }
                                rule.add(field, r);
                                if(point != null)
                                {
                                    LongRange r1 = new LongRange();
                                    long p1 = AlertFilterCatalog.getInstance().tolong(field, point);
                                    if ( p1!= -1)
                                    {
                                        r1.setPointString(point);
                                        r1.setPoint(p1);
                                        if (flag.intValue() == 1) 
                                        {
                                            r1.setExcl(true);
                                        }
                                        rule1.add(field1, r1);
                                    }
                                }
                            }
                            
                        }
                    }
                    // IP range
                    else if(ip_type == AlertConstants.IP_RANGE)
                    {
                        String start = ipCrit.getStartIP();
                        String end = ipCrit.getEndIP();
                        Integer flag = new Integer(0);

                        if((start != null) && (end!= null))
                        {
                            LongRange r = new LongRange();
                            long s = AlertFilterCatalog.getInstance().tolong(field, start);
                            long e = AlertFilterCatalog.getInstance().tolong(field, end);
                            // Both ends must convert; if either gives -1, the range is left out of
                            // both rules while its row stays in the database.
                            if (s!= -1 && e != -1) 
                            {
                                r.setStartString(start);
                                r.setEndString(end);
                                r.setStart(s);
                                r.setEnd(e);
                                if (flag.intValue() == 1) 
                                {
                                    r.setExcl(true);
                                }
                                rule.add(field, r);
                                if((start != null) && (end!= null))
                                {
                                    LongRange r1 = new LongRange();
                                    long s1 = AlertFilterCatalog.getInstance().tolong(field1, start);
                                    long e1 = AlertFilterCatalog.getInstance().tolong(field1, end);
                                    if (s1!= -1 && e1 != -1)
                                    {
                                        r1.setStartString(start);
                                        r1.setEndString(end);
                                        r1.setStart(s1);
                                        r1.setEnd(e1);
                                        if (flag.intValue() == 1) 
                                        {
                                            r1.setExcl(true);
                                        }
                                        rule1.add(field1, r1);
                                    }
                                }
                            }
                            
                        }
                    }
                    // subnet
                    else if(ip_type == AlertConstants.IP_NETWORK)
                    {
                        String net = ipCrit.getStartIP();
                        String mask = ipCrit.getIpMask();
                        Integer flag = new Integer(0);
                        
                        if((net != null) && ( mask != null))
                        {
                            // Address and mask are both converted; if either gives -1, no subnet
                            // range is added.
                            long n  = AlertFilterCatalog.getInstance().tolong(field, net);
                            long m = AlertFilterCatalog.getInstance().tolong(field, mask);
                        
                            if( n!= -1 && m!= -1)
                            {
                                LongRange r = new LongRange();
                                // The range bounds come from NbaUtil.getNetIp and getBroadcastIp
                                // applied to the address and mask, and no start or end strings are
                                // set for this range, unlike the other ranges.
                                r.setStart(NbaUtil.getNetIp(n,m));
                                r.setEnd(NbaUtil.getBroadcastIp(n,m));
                                if (flag.intValue() == 1) 
                                {
                                    r.setExcl(true);
                                }
                                rule.add(field, r);
                                if((net != null) && ( mask != null))
                                {
                                    long n1  = AlertFilterCatalog.getInstance().tolong(field1, net);
                                    long m1 = AlertFilterCatalog.getInstance().tolong(field1, mask);
                                    if( n1!= -1 && m1!= -1)
                                    {
                                        LongRange r1 = new LongRange();
                                        r1.setStart(NbaUtil.getNetIp(n1,m1));
                                        r1.setEnd(NbaUtil.getBroadcastIp(n1,m1));
                                        if (flag.intValue() == 1)
                                        {
                                            r1.setExcl(true);
                                        }
                                        rule1.add(field1, r1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            /*****************************************Application Criteria Block**********************************************/
                       
            ArrayList appList = alertProf.getAppList();
            for (int l = 0; l < appList.size(); l++) 
            {
                String appName = (String)appList.get(l);
                // Null, empty and "Any" names are skipped entirely, with no row and no rule value,
                // so "Any" puts no limit on applications.
                if(appName != null && !appName.equals("") && !appName.equals("Any"))
                {
                    Row criteriaARow = new Row("ApplicationCriteria");
                    criteriaARow.set("PROFILE_ID", new Integer(alertID));
                    criteriaARow.set("APPLN_NAME", appName);
                    
                    profileDO.addRow(criteriaARow);

                    
                    //APPLICATION

                    Integer field = FieldCatalog.getInstance().getId("APP");
                    // The application name is first mapped to its ID string by AlertFilterCatalog,
                    // and that ID is what tolong converts.
                    String point = AlertFilterCatalog.getInstance().getAppID(appName);
                     Integer flag = new Integer(0);

                    LongRange r = new LongRange();
                    long p = AlertFilterCatalog.getInstance().tolong(field, point);
                    r.setPointString(point);
                    r.setPoint(p);
                    if (flag.intValue() == 1) 
                    {
                        r.setExcl(true);
                    }
                     rule.add(field, r);
                     rule1.add(field, r);

                }
            }

            /*****************************************Device Criteria Block**********************************************/

            // code for AlertProfileToDevice table

            Vector devVect = alertProf.getDeviceList();
            // Devices only add AlertProfileToDevice rows; neither rule gets a device value. A null
            // or empty device list writes no device rows.
            if (devVect != null && devVect.size() > 0) 
            {
                //code to fill the device IDs
                for (int j = 0; j < devVect.size(); j++) 
                {
                    Row deviceRow = new Row("AlertProfileToDevice");
                    deviceRow.set("PROFILE_ID", new Integer(alertID));
                    // Each element must be an Integer; any other type throws ClassCastException,
                    // which is rethrown wrapped in RuntimeException.
                    deviceRow.set("DEVICE_ID", (Integer) devVect.get(j));

                    profileDO.addRow(deviceRow);
                }
            }
            
            
            /*****************************************Threshold Block**********************************************/

            // code for AlertThreshold and Email and Trap notifications table

            ThresholdChecker thres = null;

            Vector thresVect = alertProf.getThresholdList();
            // A null or empty threshold list writes no threshold or notification rows.
            if (thresVect != null && thresVect.size() > 0) 
            {
                for (int j = 0; j < thresVect.size(); j++) 
                {
                    thres = (ThresholdChecker) thresVect.get(j);

                    Row thresRow = new Row("AlertThreshold");
                    thresRow.set("PROFILE_ID", new Integer(alertID));
                    thresRow.set("VALUE", new Float(thres.getThresholdValue()));
                    thresRow.set("COUNT", new Integer(thres.getThresholdCount()));
                    thresRow.set("TIME_PERIOD", new Long(thres.getTimePeriod()));
                    thresRow.set("COMPARATOR", new Integer(70));
                    thresRow.set("SEVERITY", new Integer(thres.getSeverity()));
                    
                    profileDO.addRow(thresRow);

                    // Called for each threshold so that this row's generated THRESHOLD_ID exists
                    // before the notification row in the same pass refers to it.
                    DataAccess.fillGeneratedValues(profileDO);

                    // The generated ID is written back into the threshold object, so the in-memory
                    // profile carries the same ID as the database.
                    thres.setThresholdID((Integer)thresRow.get("THRESHOLD_ID"));

                    thresVect.set(j, thres);
                    
                    alertProf.addThresholdList(thresVect);
                    
                    // to enter the email notification

                    if (thres.getAction() == AlertConstants.EMAIL_ACTION) 
                    {
                        Row emailRow = new Row("EmailNotification");
                        emailRow.set("THRESHOLD_ID", thresRow.get("THRESHOLD_ID"));
                        emailRow.set("TO_ADDRESS", thres.getEmailNotify().getEmailAddress());
                        emailRow.set("EMAIL_SUBJECT", thres.getEmailNotify().getEmailSubject());
                        
                        profileDO.addRow(emailRow);

                    } 
                    // to enter the trap notification
                    else if (thres.getAction() == AlertConstants.SNMP_TRAP_ACTION) 
                    {
                        Row trapRow = new Row("TrapNotification");
                        trapRow.set("THRESHOLD_ID", thresRow.get("THRESHOLD_ID"));
                        trapRow.set("SERVER_NAME", thres.getTrapNotify().getServerName());
                        trapRow.set("SERVER_PORT", new Integer(thres.getTrapNotify().getServerPort()));
                        trapRow.set("SERVER_COMM", thres.getTrapNotify().getServerComm());
                        
                        profileDO.addRow(trapRow);

                    }

                }
            }
            // All rows collected above are written in this one update; the in-memory profile is
            // then refreshed with the same task, and only after this do the filter rules change.
            profileDO = NetFlowPersistenceRemote.getPersistence().update(profileDO);
            //Enter it into memory.
             AlertGroupManager.getSingletonInstance().updateAlertProfileInMem(alertProf, task);
            
            // For add or modify, both rules are put into the catalog, and alertIDMap links the
            // profile ID to its outbound rule ID, for example 7 to 10007. For any other task text,
            // both rules and the map entry are removed.
            if (task.equalsIgnoreCase("add") || task.equalsIgnoreCase("modify")) 
            {
                AlertFilterCatalog.getInstance().update(rule);
                
                if (rule1 != null) 
                {
                    AlertFilterCatalog.getInstance().alertIDMap.put(Integer.valueOf(alertID),Integer.valueOf(alertID + 10000));
                    AlertFilterCatalog.getInstance().update(rule1);
                    
                }
            }
            else 
            {
                AlertFilterCatalog.getInstance().remove(rule);
                if (rule1 != null) 
                {
                    AlertFilterCatalog.getInstance().alertIDMap.remove(Integer.valueOf(alertID));
                    AlertFilterCatalog.getInstance().remove(rule1);
                }
            }
            
        }
        catch(DataAccessException dae) 
        {
            // A DataAccessException is logged, and the method returns false. Any other
            // exception is rethrown wrapped in a RuntimeException.
            dae.printStackTrace();
            return false;
        }
        catch (Exception e) 
        {
            throw new RuntimeException(e);
        }
        
        return true;
    }



    /**
     * Rewrites the link-down alert settings with SQL strings. A non-empty device vector replaces
     * every LinkDownAlertToDevice row, and the profile columns are then updated. When clearAlert
     * is "true", the LinkDownAlertRecord rows of the associated interfaces are deleted. Each
     * insert, update and delete has its own try block, so a failed statement is logged and the
     * rest still run. The first delete has no try block, so its failure stops the method.
     */
    public void handleLDAlertProfileUpdate(Vector vect, String alName, String alDesc, String email, String clearAlert, int noflowsCheck)
    {
        
        if( vect != null && vect.size() !=0)
        {
            String delQuery = "delete from LinkDownAlertToDevice";
            DBQueryUtil.getInstance().executeUpdate(delQuery);
            
            for( int j=0; j<vect.size() ; j++)
            {
                // Each device is written as text through String.valueOf with single quotes
                // doubled, under the fixed profile key '8888'.
                String query = "insert into LinkDownAlertToDevice values('8888','" + escapeSql(vect.get(j)) + "')";
                try
                {
                  DBQueryUtil.getInstance().executeUpdate(query);
                }
                catch(Exception excep)
                {
                  excep.printStackTrace();
                }

            }
        }
        
        // The UPDATE has no WHERE clause, so it changes every LinkDownAlertProfile row;
        // noflowsCheck is an int and is put into the string as it is.
        String qy = "update LinkDownAlertProfile set NAME='"+escapeSql(alName)+"', DESCRIPTION='"+escapeSql(alDesc)+"', EMAIL_ADDR='"+escapeSql(email)+"', NOFLOWS_ALERT='"+noflowsCheck+"'";
        
        try
        {
          DBQueryUtil.getInstance().executeUpdate(qy);
        }
        catch(Exception excep)
        {
          excep.printStackTrace();
        }
       
        if(clearAlert != null  && clearAlert.equalsIgnoreCase("true"))
        {
          Vector intercoll = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
          int Vectorsize = intercoll.size();
          // Joins the interface IDs with commas; for example, ["3","5"] gives "3,5". An empty
          // vector yields "in ()" in the delete.
          String interfaceId="";
          StringBuffer interfacecoll = new StringBuffer();
          
          for(int h=0;h<Vectorsize;h++)
          {
            interfaceId =(String)intercoll.get(h);
            interfacecoll.append(interfaceId);
            
            if(h != (Vectorsize-1))
              interfacecoll.append(",");
          }
        
        String q = "delete from LinkDownAlertRecord where INTERFACE_ID in ("+interfacecoll+")";
        
        try
        {
          DBQueryUtil.getInstance().executeUpdate(q);
        }
        catch(Exception excep)
        {
          excep.printStackTrace();
        }
        }
    }

    /** Doubles single quotes so a value can be embedded in a quoted SQL literal. */
    private static String escapeSql(Object value)
    {
        // A null value becomes the text "null"; O'Brien becomes O''Brien, so the quote stays part
        // of the literal.
        return String.valueOf(value).replace("'", "''");
    }

    /** This method is used to delete the configuration of the Alert Profile specified by the alertID
     * This is called in the case Modify Action to remove the old configuration in the database 
     * 
     *  @param alertID Profile ID of the Alert for which the configuration must be cleared from the database
     **/

    private boolean deleteBeforeModification(int alertID)
    {
        // Only these six child tables are cleared, and the AlertProfile row itself stays. All
        // deletes share one try block, so a failure skips the deletes after it and is rethrown,
        // which stops the modify before new rows are added.
        Criteria criteria1 = new Criteria(new Column("PortProtocolCriteria", "PROFILE_ID"), new Integer(alertID), 0);

        Criteria criteria2 = new Criteria(new Column("ApplicationCriteria", "PROFILE_ID"), new Integer(alertID), 0);
        Criteria criteria3 = new Criteria(new Column("AlertProfileToDevice", "PROFILE_ID"), new Integer(alertID), 0);
        Criteria criteria4 = new Criteria(new Column("AlertThreshold", "PROFILE_ID"), new Integer(alertID), 0);
        Criteria criteria5 = new Criteria(new Column("DSCPCriteria", "PROFILE_ID"), new Integer(alertID), 0);
        Criteria criteria6 = new Criteria(new Column("AlertIPCriteria", "PROFILE_ID"), new Integer(alertID), 0);
        
        try 
        {
            DataAccess.delete(criteria1);
            DataAccess.delete(criteria2);
            DataAccess.delete(criteria3);
            DataAccess.delete(criteria4);
            DataAccess.delete(criteria5);
            DataAccess.delete(criteria6);
        }
        catch (Exception ee) 
        {
            ee.printStackTrace();
            throw new RuntimeException(ee);
        }

        // Returns true whenever it returns; a failure is thrown instead, and the caller ignores
        // the result.
        return true;

    }

    /** This method is used to remove the Alert Events that are being generated for the Alert specified by alertID by clearing all these events from the database.
     * 
     *  @param alertID Profile ID of the Alert for which the events must be cleared off the database
     */
    public boolean deletEventsForAlertProfile(int alertID)
    {
      // Deletes the profile's EventRecord rows, limited to the associated interfaces, whose IDs
      // are matched against the DEVICE_ID column. It uses the same comma join as the link-down
      // methods. The interface IDs are put into the SQL text unquoted.
      Vector intercoll = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
      int Vectorsize = intercoll.size();
      String interfaceId="";
      StringBuffer interfacecoll = new StringBuffer();
      
      for(int h=0;h<Vectorsize;h++)
      {
        interfaceId =(String)intercoll.get(h);
        interfacecoll.append(interfaceId);
        
        if(h != (Vectorsize-1))
          interfacecoll.append(",");
      }
      
      // For example, profile 7 with interfaces "3" and "5" gives: delete from EventRecord where
      // PROFILE_ID=7 and DEVICE_ID in (3,5).
      String query = "delete from EventRecord where PROFILE_ID="+alertID+" and DEVICE_ID in ("+interfacecoll+")";
      DBQueryUtil.getInstance().executeUpdate(query.toString());
      
      return true;
    }

    /**
     * Does the same delete as the clear branch of handleLDAlertProfileUpdate, but with no try
     * block, so a failed update goes back to the caller.
     */
    public void deletEventsForLDAlertProfile()
    {
      Vector intercoll = ProfileQueryUtil.getInstance().getAssociatedInterfaces();
      int Vectorsize = intercoll.size();
      String interfaceId="";
      StringBuffer interfacecoll = new StringBuffer();
      
      for(int h=0;h<Vectorsize;h++)
      {
        interfaceId =(String)intercoll.get(h);
        interfacecoll.append(interfaceId);
        
        if(h != (Vectorsize-1))
          interfacecoll.append(",");
      }
      
      String query = "delete from LinkDownAlertRecord where INTERFACE_ID in ("+interfacecoll+")"; 
      DBQueryUtil.getInstance().executeUpdate(query);
    }

    /** This method is used to set the status of the Alert specified by the alertProfID to the value specified by apState
     * 
     * @param alertProfID Alert of the Alert whose status needs to be set
     * @param apState Status of the Alert along with the information of the Profile to be added into the Memory
     */
    public boolean enableDisableAlertProfile(int alertProfID, int apState)
    {
        // STATE and PROFILE_ID are written as quoted literals; both values are ints.
        String query = "update AlertProfile set STATE = '" + apState + "' where PROFILE_ID = '" + alertProfID + "'";
        DBQueryUtil.getInstance().executeUpdate(query);
        
        // State 1 disables the profile: it is removed from AlertGroupManager and its rule is
        // disabled. Any other value adds the profile back to memory and enables its rule.
        if (apState == 1) 
        {
            //need to stop the Alert Engine and remove this particular alert profile.
            
            AlertGroupManager.getSingletonInstance().removeAlertProfileFromMem(alertProfID);
            
            AlertFilterCatalog.getInstance().disableRule(alertProfID);
        }
        else 
        {
            //Should add the Alert Profile back to the AlertGroupManager and the Filter Catalog
            
            AlertGroupManager.getSingletonInstance().addAlertProfileToMem(alertProfID);
            
            AlertFilterCatalog.getInstance().enableRule(alertProfID);
        }

        return true;

    }

    /**
     * This method is used to delete the Alert Profile specified by alertProfID from the Database. It also removes the Profile from the Memory and its corresponding rule from the Alert filter engine that inspects the flow.
     *
     * @param alertProfID ID of the Alert Profile which needs to be deleted from the memory and Database.
     * 
     **/
    public boolean deleteAlertProfile(int alertProfID)
    {
        // Both filter rules are removed, the inbound one under the profile ID and the outbound one
        // under ID + 10000. Either rule may already be missing, so each is checked for null first.
        Rule rule = AlertFilterCatalog.getInstance().getRule(alertProfID);
        if (rule != null) {
            AlertFilterCatalog.getInstance().remove(rule);
        }
        Rule rule1 = AlertFilterCatalog.getInstance().getRule(alertProfID + 10000);
        if (rule1 != null) {
            AlertFilterCatalog.getInstance().remove(rule1);
        }
        // The alertIDMap entry and the in-memory profile are removed before the database delete,
        // so they are gone even if that delete fails.
        AlertFilterCatalog.getInstance().alertIDMap.remove(Integer.valueOf(alertProfID));
        AlertGroupManager.getSingletonInstance().removeAlertProfileFromMem(alertProfID);

        Criteria criteria1 = new Criteria(new Column("AlertProfile", "PROFILE_ID"), new Integer(alertProfID), 0);

        try 
        {
            // Only the AlertProfile row is deleted by this criteria. A failure is logged, and the
            // method still returns true.
            DataAccess.delete(criteria1);
        }
        catch (Exception ee) 
        {
            ee.printStackTrace();
        }

        return true;

    }
 
}
