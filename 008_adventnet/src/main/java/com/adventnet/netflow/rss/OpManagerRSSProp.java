/*
 * Builds a base URL from protocol, host and port rows stored under category OpMSettings in
 * System_Properties. The shared instance from getInstance runs the query once in its constructor
 * and caches the result, which getOpManagerURL returns and setOpManagerSettings overwrites without
 * writing to the database.
 */
package com.adventnet.netflow.rss;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.Vector;
import java.util.logging.Logger;

public class OpManagerRSSProp {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static OpManagerRSSProp handle = null;
    private String opManagerURL = null;
    
    /**
     * Synchronized so that concurrent first calls create one shared instance.
     */
    public static synchronized OpManagerRSSProp getInstance() {
        if(handle == null) {
            handle = new OpManagerRSSProp();
        }
        return handle;
    }
    
    public OpManagerRSSProp () {
        retreiveOpManagerSetting ();
    }
    
    public void retreiveOpManagerSetting () {
        String host = null;
        String port = null;
        String proto = null;
        Vector resVect = new Vector();
        String query = "select PARAMETER, PARAMVALUE from System_Properties where CATEGORY = 'OpMSettings'";
        try {
            // fills resVect with one row vector per result
            DBQueryUtil.getInstance().getResult (query, 2, resVect);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(resVect == null) {
            return;
        }
        
        // Each row holds a name and a value; names match case-insensitively, and a repeated name
        // keeps the last row's value.
        for (int kk=0;kk<resVect.size();kk++) {
            Vector indVect = (Vector)resVect.get(kk);
            String propName = (String) indVect.get(0);
            String propValue = (String) indVect.get(1);

            if (propName != null && !propName.equals("") && propName.equalsIgnoreCase("OpMHost")) {
                host = propValue;
            }
            if (propName != null && propName.equalsIgnoreCase("OpMPort")) {
                port = propValue;
            }
            if (propName != null && propName.equalsIgnoreCase("OpMProtocol")) {
                proto = propValue;
            }
        } 
        
        if (host != null && !host.equals("") && proto != null && !proto.equals("")) {
            this.opManagerURL = proto + "://" + host;
            if (port !=null && !port.equals("")) {
                opManagerURL += (":" + port);
            }
        }
    }

    public String getOpManagerURL() {
        return this.opManagerURL;
    }
    public void setOpManagerSettings (String newhost, String newport, String newProto) {
        this.opManagerURL = newProto + "://" + newhost + ":" + newport;
    }


}
