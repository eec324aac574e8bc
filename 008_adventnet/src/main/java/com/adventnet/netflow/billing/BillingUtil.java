/*
 * Computes billing figures for NetFlow bill plans from per-plan traffic tables, charts them and
 * mails bill text. The percentile and total methods build SQL in the dialect chosen by the dbType
 * system property and read one number through DBQueryUtil. Charting runs getBillingGraph →
 * getDatPoints → in-place scaling → generateBillingGraph → splitTimeTableXYDataset, ending in a
 * PNG saved to servlet temp storage. The lookup methods turn tables into ID-keyed maps, each
 * opening its own RelationalAPI connection and closing it in finally. sendMail takes its SMTP
 * settings from loadMailServerSettings, and the static bundle, logger and dbType are fixed when
 * the class loads.
 */
package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.persistence.DataObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpSession;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

public class BillingUtil {

    /**
     * Shared instance handed out by getInstance; the constructor is public, so other instances can
     * still be made and each one rewrites the static encoding field.
     */
    private static BillingUtil bUtil = null;


    /**
     * Creates the shared instance on first call and returns that same object on later calls.
     */
    public static BillingUtil getInstance() {
        if (bUtil == null) {
            bUtil = new BillingUtil();
        }
        return bUtil;
    }

    private String defaultCharset = "UTF-8";
    /**
     * Static, so it holds the value chosen by whichever instance was constructed last.
     */
    public static String encoding;
    private static Logger nfLogger;
    /**
     * Read once at class load; the percentile methods compare it with "mysql" and "postgres" and
     * use the TOP-based dialect for any other value.
     */
    private static String dbType = System.getProperty("dbType");
    /**
     * Stays null if loading the bundle fails in the static block; getBillingGraph and
     * generateBillingGraph then read labels from it.
     */
    public static ResourceBundle bundle = null;

    /**
     * Multiplier applied to every value when getBillingGraph scales a speed graph; it is public
     * and static, so a change affects all later graphs.
     */
    public static     double oneMinDiv=10;

    /**
     * Pure blue (RGB 0,0,255); generateBillingGraph gives it to the line renderer that draws
     * dataset index 1, the OUT series.
     */
    private Color inColor = new Color(0, 0, 255);
    /**
     * Pure green (RGB 0,255,0); generateBillingGraph gives it to the area renderer that draws
     * dataset index 0, the IN series.
     */
    private Color outColor = new Color(0, 255, 0);


    /**
     * Copied once at class load, so a later change to NetFlowUtil.Localevalue does not reach the
     * bundle or the encoding choice.
     */
    private static String localeValue1 = NetFlowUtil.Localevalue;

    static {
        Locale localeObj=new Locale(localeValue1);
        try{
            // A failure is only printed here, so the class still loads with bundle left null.
            bundle=ResourceBundle.getBundle("resources/ApplicationResources",localeObj);
        }catch(Exception e){
            e.printStackTrace();
        }
        nfLogger = Logger.getLogger("com.adventnet.netflow");
    }


    /**
     * Picks the encoding from the locale string: any value containing "zh" gives GBK, exactly "ja"
     * gives SJIS, exactly "ko" gives EUC_KR, and anything else gives Cp858.
     */
    public BillingUtil() {
        // indexOf rather than equals, so locale strings such as "zh_CN" or "zh_TW" also select
        // GBK.
        if (localeValue1.indexOf("zh")!=-1){
            encoding="GBK";
        }else if (localeValue1.equals("ja")){
            encoding="SJIS";
        }else if (localeValue1.equals("ko")){
            encoding="EUC_KR";
        }else{
            encoding="Cp858";
        }
    }


    private GenerateQuery getQuery(){
        return GenerateQuery.getInstance();
    }

    /**
     * Returns one 95th-percentile value over IN and OUT octets taken together, read from a view or
     * temporary table that stacks both columns into one. Returns 0 when any step throws.
     */
    public long inOutMerge(int days, String tablename) {
        long per95th=0;
        // 288 rows per day are assumed; the temporary view holds two rows for each of them, one
        // for IN and one for OUT.
        int points = 288;

        try {
            String temptablename = "tempbill_";
            // The current-millisecond suffix gives each call its own view or table name.
            temptablename = temptablename + System.currentTimeMillis();
            DBQueryUtil.getInstance().executeUpdate(createTemptable(tablename,temptablename));

            // Worked example: days=30 gives 288*30*2 = 17280 rows in the merged view.
            points = points * days * 2;

           // Five percent of the rows, rounded down by integer division. For 17280 rows this is
           // 864; for days=0 it is 0, so the query returns the maximum.
           int indexVal =  Math.abs((points * 5)/100);
            nfLogger.finer("The index value in the billing util is "+indexVal);

            // MySQL "LIMIT 864,1" skips the 864 largest values and returns the next one;
            // PostgreSQL gets the same thing written as "LIMIT 1 OFFSET 864".
            String limit =  Integer.toString(indexVal)+",1";
           if(dbType.equals("postgres"))
           {
                 limit =  "1 OFFSET "+Integer.toString(indexVal);
           }
            String query = "";
            // The UNION ALL in createTemptable takes its column name from the first SELECT, which
            // is why INOCTETS also holds the OUT values here. Any other dbType takes the top
            // indexVal values and returns the smallest of them, which is the 864th largest in the
            // example.
            if (dbType.equals("mysql") || dbType.equals("postgres"))
                query = "SELECT * FROM " + temptablename + " ORDER BY INOCTETS DESC LIMIT "+limit;
            else
                query = "SELECT TOP 1 INOCTETS FROM ( SELECT TOP " + Integer.toString(indexVal) + " INOCTETS FROM " + temptablename + " ORDER BY INOCTETS DESC ) AS billCalSub ORDER BY INOCTETS ASC";
            nfLogger.finer("The temp table query is :"+query);

            // Has its own catch, so a failed query still reaches the view cleanup below with
            // per95th left at 0.
            try {
                per95th = DBQueryUtil.getInstance().getLong(query);
            } catch (Exception e) {
                nfLogger.severe("The exception occoured calculating the 95th percentile for a bill plan "+e.getMessage());
                e.printStackTrace();
            }
            nfLogger.finer("The 95th percentile value is " + per95th);
            // Only MSSQL and PostgreSQL get a DROP VIEW here; MySQL built the table with CREATE
            // TEMPORARY TABLE in createTemptable.
            if (dbType.equals("mssql")) {
                String qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name =" + " '" + temptablename + "' AND type = 'V') " + "drop view " + temptablename;
                try {
                    DBQueryUtil.getInstance().executeUpdate(qry);
          nfLogger.finer("Dropped table ="+temptablename);
                } catch (Exception ex) {
                    System.out.println("Cannot drop table " + temptablename);
                }
               } else if (dbType.equals("postgres")) {
                // IF EXISTS means a view that was never created does not make the drop fail.
                String qry = "DROP VIEW IF  EXISTS " + temptablename ;
                try {
                    DBQueryUtil.getInstance().executeUpdate(qry);
          nfLogger.finer("Dropped table ="+temptablename);
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
               }
        } catch (Exception e) {
          nfLogger.severe("The exception occoured calculating the 95th percentile for a bill plan "+e.getMessage());
          e.printStackTrace();
        }
        return per95th;
    }

    /**
     * Computes separate 95th percentiles for IN and OUT octets over the same row count and returns
     * the larger one, or 0 if a query throws.
     */
    public long inOutDiff(int days, String tablename) {
        long inper95th =0;
        long outper95th=0;
        long per95th = 0;
        int points = 288;
        try
        {
                // No doubling here, because each query reads only one column; days=1 gives 288
                // rows.
                points = points * days;
            // For 288 rows, 288*5/100 = 14.4, which integer division cuts to 14.
            int indexVal =  Math.abs((points * 5)/100);
                    nfLogger.finer("The index value in the billing util is "+indexVal);

            String inquery = "";
           // The same offset string is used for both queries, so both directions skip the same
           // number of top rows.
           String limit =  Integer.toString(indexVal)+",1";
           if(dbType.equals("postgres"))
           {
                 limit =  "1 OFFSET "+Integer.toString(indexVal);
           }
            if (dbType.equals("mysql") || dbType.equals("postgres"))
                inquery = "SELECT INOCTETS FROM " + tablename + " ORDER BY INOCTETS DESC LIMIT "+limit;
            else {
                inquery = "SELECT TOP 1 INOCTETS FROM ( SELECT TOP " +Integer.toString(indexVal) + " INOCTETS FROM " + tablename + " ORDER BY INOCTETS DESC ) AS billCalSub ORDER BY INOCTETS ASC";
            }
            // If this throws, the OUT query never runs and the method returns 0.
            inper95th = DBQueryUtil.getInstance().getLong(inquery);
                nfLogger.finer("The inquery value in the billing util is "+inquery);
            nfLogger.finer("The inper95th value in the billing util is "+inper95th);

            String outquery="";
            if (dbType.equals("mysql") || dbType.equals("postgres"))
                outquery = "SELECT OUTOCTETS FROM " + tablename + " ORDER BY OUTOCTETS DESC LIMIT "+limit;
            else {
                outquery = "SELECT TOP 1 OUTOCTETS FROM ( SELECT TOP " +Integer.toString(indexVal) + " OUTOCTETS FROM " + tablename + " ORDER BY OUTOCTETS DESC ) AS billCalSub ORDER BY OUTOCTETS ASC";
            }
            outper95th = DBQueryUtil.getInstance().getLong(outquery);
                nfLogger.finer("The outquery value in the billing util is "+outquery);
                nfLogger.finer("The outper95th value in the billing util is "+outper95th);
            // Ties go to OUT, which makes no difference because the two values are equal.
            if (inper95th > outper95th)
                per95th = inper95th;
            else {
                per95th = outper95th;
            }
              nfLogger.finer("The 95th percentile value is " + per95th);

        }
        catch(Exception e)
        {
          nfLogger.severe("The exception occoured calculating the 95th percentile for a bill plan "+e.getMessage());
          e.printStackTrace();
        }
        return per95th;
    }
    /**
     * Sums both directions in a single query; any exception is printed and the method returns 0.
     */
    public long uploadDownloadTotal(String tablename) {
        long totOctets =0;
        try {
            String query ="";
                query = "SELECT SUM(INOCTETS)+SUM(OUTOCTETS) FROM " + tablename;
            totOctets = DBQueryUtil.getInstance().getLong(query);
        } catch (Exception e) {
          System.out.println("The exception occoured calculating the total octets for a bill plan "+e.getMessage());
          e.printStackTrace();
        }
        return totOctets;
    }

    /**
     * Sums INOCTETS only, returning 0 if the query throws; the class treats IN as download.
     */
    public long downloadTotal(String tablename) {
        long inOctets =0;
        try {
            String inquery = "";

                inquery = "SELECT SUM(INOCTETS) FROM " + tablename;
            System.out.println("The query to get the total octets fro uploadDownloadTotal is "+inquery);

            inOctets = DBQueryUtil.getInstance().getLong(inquery);

        } catch (Exception e) {
          System.out.println("The exception occoured calculating the IN octets for a bill plan "+e.getMessage());
          e.printStackTrace();
        }
        return inOctets;
    }

    /**
     * Sums OUTOCTETS only, returning 0 if the query throws; the class treats OUT as upload.
     */
    public long uploadTotal(String tablename) {
        long outOctets=0;
        try {
            String outquery ="";

                outquery = "SELECT SUM(OUTOCTETS) FROM " + tablename;
            System.out.println("The query to get the total octets fro uploadDownloadTotal is "+outquery);
            outOctets = DBQueryUtil.getInstance().getLong(outquery);
        } catch (Exception e) {
          System.out.println("The exception occoured calculating the OUT octets for a bill plan "+e.getMessage());
          e.printStackTrace();
        }
        return outOctets;
    }

    /**
     * Builds only the SQL text; inOutMerge runs it. MySQL gets a temporary table and every other
     * dbType gets a view, which inOutMerge drops afterwards for MSSQL and PostgreSQL.
     */
    private String createTemptable(String tablename, String temptablename) {
        String query = "";
        if (dbType.equals("mysql")) {
            query = "create temporary table " + temptablename + " as ";
        }

        else {
            query =" CREATE VIEW " +temptablename+" AS ";

        }
        // UNION ALL keeps duplicate values, so equal IN and OUT readings both count toward the
        // percentile row total.
        query = query + " (SELECT INOCTETS FROM " + tablename + ") UNION ALL (SELECT OUTOCTETS FROM " + tablename + ")";
        nfLogger.finer("The create temptable query is "+query);
        return query;
    }

    /**
     * Returns true if at least one BillPlan row has exactly this name; returns false when no row
     * matches or when the lookup throws.
     */
    public boolean doesBillPlanNameExists(String name) {
        // The name is bound as a parameter, so it is never spliced into the SQL text.
        String query1 = "select PLAN_NAME from BillPlan where PLAN_NAME = ?";
                nfLogger.finer("The query to check whether the bill plan name exists or not "+query1);

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        boolean result = false;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query1);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = true;
            }
        } catch (Exception e) {
          nfLogger.severe("The exception occoured while checking ehether the bill planme exists " + e.getMessage());
          e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
              nfLogger.severe("The exception occoured while closing the database connection checking ehether the bill planme exists " + e.getMessage());
              e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns DEVICE_ID values as Strings; a planID of -1 drops the WHERE clause and returns every
     * mapped device. On error, whatever was read before the failure is returned.
     */
    public Vector getAssignedDeviceList(int planID) {
        Vector devList = new Vector();
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        String query = "SELECT DEVICE_ID FROM BillDeviceMap";
        if(planID != -1)
            query = query+" where  PLAN_ID ="+planID;
        try
        {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query.toString());
            while(rs.next())
            {
                // Read with getString, so numeric IDs come back as text, and duplicates are kept
                // in the order the rows arrive.
                String ifID = rs.getString(1);
                devList.add(ifID);
            }
        }
        catch(Exception e)
        {
            System.out.println("exception occured while getting the info from billdevicemap table "+e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            try{
                if(rs !=null)
                    rs.close();
                if(stmt !=null)
                    stmt.close();
                if(conn !=null)
                    conn.close();
            }catch(Exception ee){System.out.println("Error occoured while closing the connection in the getAssignedDeviceList() in billingUtil");}
        }
        return devList;

    }

    /**
     * Maps each interface ID, as an Integer key, to a "router(link)" label taken from a join of
     * the router and interface tables.
     */
    public Hashtable updateInterfacenames()
    {
        Hashtable ifNameHash = new Hashtable();
        String query = "select NetFlow_Interface.INTERFACE_ID,NetFlow_Router.ROUTER_DISPLAYNAME,NetFlow_Interface.LINK_NAME "
                            +"from NetFlow_Router,NetFlow_Interface "
                            +"where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID";

            ResultSet rs = null;
            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);


        while(rs.next())
        {
                ArrayList interfaceList = new ArrayList();
                int ifID = rs.getInt(1);
                // Example: router display name "R1" and link name "WAN" give "R1(WAN)"; a null
                // part is appended as the text "null".
                StringBuffer sb = new StringBuffer();
                String routName = rs.getString(2);
                sb.append(routName);
                sb.append("(");
                String linkName = rs.getString(3);
                sb.append(linkName);
                sb.append(")");
                // A repeated interface ID keeps the label from the last row read.
                ifNameHash.put(ifID,sb.toString());
        }
            }
            catch(Exception e)
            {
        nfLogger.severe("exception ex is "+e.getMessage());
        e.printStackTrace();
            }
            finally
            {
                try
                {
                    if(rs != null)
                        rs.close();
                    if(stmt != null)
                        stmt.close();
                    if(conn != null)
                        conn.close();
                }catch(Exception ee){}

            }
        return ifNameHash;

        }

        /**
         * Maps IP group ID to group name. Hashtable rejects null values, so a null name throws,
         * ends the loop, and returns the entries read so far.
         */
        public Hashtable updateIpGrpnames()
        {
                Hashtable ipNameHash = new Hashtable();
        String query = "select IPGroups.IP_GROUP_ID,IPGroups.IP_GROUP_NAME "
                            +"from IPGroups";

            ResultSet rs = null;
            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);


        while(rs.next())
        {
                int ipgrpID = rs.getInt(1);
                String ipgrpName = rs.getString(2);
                ipNameHash.put(ipgrpID,ipgrpName);
        }
            }
            catch(Exception e)
            {
        nfLogger.severe("exception ex is "+e.getMessage());
        e.printStackTrace();
            }
            finally
            {
                try
                {
                    if(rs != null)
                        rs.close();
                    if(stmt != null)
                        stmt.close();
                    if(conn != null)
                        conn.close();
                }catch(Exception ee){}

            }
                return ipNameHash;

        }

     /**
      * Same ID-to-name mapping as updateIpGrpnames, but built from the BusinessView table; a null
      * name ends the loop the same way.
      */
     public Hashtable updateBussGrpnames()
        {
                Hashtable ipNameHash = new Hashtable();
                String query = "select BUSS_ID,BUSS_NAME from BusinessView";

            ResultSet rs = null;
            Connection conn = null;
            Statement stmt = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);


        while(rs.next())
        {
                int ipgrpID = rs.getInt(1);
                String ipgrpName = rs.getString(2);
                ipNameHash.put(ipgrpID,ipgrpName);
        }
            }
            catch(Exception e)
            {
        nfLogger.severe("exception ex is "+e.getMessage());
        e.printStackTrace();
            }
            finally
            {
                try
                {
                    if(rs != null)
                        rs.close();
                    if(stmt != null)
                        stmt.close();
                    if(conn != null)
                        conn.close();
                }catch(Exception ee){
                  ee.printStackTrace();
                }

            }
                return ipNameHash;

        }

  /**
   * Reads every row of the table into a two-series JFreeChart dataset and into IN and OUT TreeMaps
   * keyed by timestamp. Also stores the lower of the two column minimums, a divisor derived from
   * it, and a divide value from GenerateQuery. If anything throws, the returned Hashtable lacks
   * some or all of these keys.
   */
  public Hashtable getDatPoints(String tableName,String graphOption)
  {
                Hashtable wholeHash = new Hashtable();
                // Fixed arguments for getDivideValue below; they are the same for every table this
                // method reads.
                String tablePeriod="5Min";
                long speed=10000001;
                        String query = "select * from " + tableName;
    TimeTableXYDataset dataset= new TimeTableXYDataset();
          TreeMap inData = new TreeMap();
          TreeMap outData = new TreeMap();
        double dbIn = 0;
        double dbOut = 0;
        double inMin = 0;
        double outMin = 0;
        double minOfMin = 0;

        int count1 =0;
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);

        while(rs.next())
        {
            // Expects COLLECTION_TIME, INOCTETS and OUTOCTETS columns in the SELECT * result.
            Timestamp dat = rs.getTimestamp("COLLECTION_TIME");
            dbIn = rs.getDouble("INOCTETS");
            dbOut = rs.getDouble("OUTOCTETS");
            // The first row seeds both minimums, except that a value of -1 leaves its minimum at
            // 0.
            if(count1 == 0)
            {
                if (dbIn != -1) {
                    inMin = dbIn;
                }

                if (dbOut != -1) {
                    outMin = dbOut;
                }
                        count1++;
            }
            if (dbIn < inMin) {
                inMin = dbIn;
            }

            if (dbOut < outMin) {
                outMin = dbOut;
            }
            // Millisecond construction uses JFreeChart's shared static calendar, and
            // java.util.Calendar is not thread-safe, so concurrent graph builds lock on that
            // calendar.
            synchronized(RegularTimePeriod.WORKING_CALENDAR){
                dataset.add(new Millisecond(dat), dbIn, "IN");
                dataset.add(new Millisecond(dat), dbOut, "OUT");
            }
                // TreeMap keeps the entries sorted by time, and a repeated timestamp keeps the
                // last row's value.
                inData.put(dat, new Double(dbIn));
            outData.put(dat, new Double(dbOut));

        }
                // A zero minimum is skipped in favour of the other direction. Example: inMin=0 and
                // outMin=500 give 500; inMin=2000 and outMin=0 give 2000; inMin=300 and outMin=700
                // give 300.
                if (inMin == 0) {
                minOfMin = outMin;
            } else if (outMin < inMin) {
                if (outMin == 0) {
                    minOfMin = inMin;
                } else {
                    minOfMin = outMin;
                }
            } else {
                minOfMin = inMin;
            }
        // Used as the byte-unit divisor for volume graphs; getBillingGraph recomputes it for speed
        // graphs.
        long div = getDivisor(minOfMin);
                long divValue = getQuery().getDivideValue(graphOption,tablePeriod,speed);
                wholeHash.put("dataset",dataset);
                wholeHash.put("minOfMin",new Double(minOfMin));
                wholeHash.put("tableDivValue",new Long(divValue));
                wholeHash.put("inData",inData);
                wholeHash.put("outData",outData);
                wholeHash.put("div",new Long(div));
            }
            catch(Exception e) {
          nfLogger.severe("exception ex is " + e.getMessage());
          e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
            }
        }
       return wholeHash;

  }

        /**
         * Builds the dataset, chooses the Y-axis unit, scales every point by a divisor and renders
         * the PNG. Returns the raw getDatPoints map under "parHash" and the saved file name under
         * "imgloc". The timeZone argument falls back to the session's userTimeZone.
         */
        public Hashtable getBillingGraph(String tableName,HttpSession session, long stTime, long edTime,long percentile,String graphOption,String timeZone)
        {
                Hashtable dataHash = new Hashtable();
                 if(timeZone == null){
                       timeZone = (String)session.getAttribute("userTimeZone");
                   }
                String graphLocation="";

                Hashtable wholeHash = new Hashtable();
        // The unboxing lines below need every key to be present, so they throw if getDatPoints
        // failed.
        wholeHash = getDatPoints(tableName,graphOption);
                TimeTableXYDataset dataset= (TimeTableXYDataset)wholeHash.get("dataset");
                String yAxis="";
                double minOfMin = ((Double)wholeHash.get("minOfMin")).doubleValue();
                long div = ((Long)wholeHash.get("div")).longValue();
                long divValue = ((Long)wholeHash.get("tableDivValue")).longValue();
           
        // Stays 1 for volume graphs, where div from getDatPoints is used unchanged.
        long graphDiv= 1;
                // Volume labels follow getDivisor: a div of 1000 gives KBytes and 1000000 gives
                // MBytes.
                if(graphOption.equalsIgnoreCase("volume")){
                    yAxis="in bytes";
                    if (div == 1000) {
                    yAxis="in KBytes";
                    } else if (div == 1000000) {
                yAxis="in MBytes";
            }
                }else if(graphOption.equalsIgnoreCase("speed")){
                        // The thresholds test the minimum scaled by divValue. Example:
                        // minOfMin=600000000 with divValue=300 gives 2000000, which picks Mbps and
                        // makes div 1000000*300 = 300000000.
                        yAxis=bundle.getString("Units");
                        if(minOfMin/divValue>=1000000){
                                yAxis=bundle.getString("Units.Mbps");
                                graphDiv=1000000;
                }else if(minOfMin/divValue>=1000){
                                yAxis=bundle.getString("Units.Kbps");
                                graphDiv=1000;
                        }
                        div=graphDiv*divValue;
                }
                // Re-adding a value under the same time period and series name replaces the stored
                // value, so this loop scales the dataset in place rather than adding points.
                for(int i = 0; i < dataset.getSeriesCount();i++){
                        int itemCount = dataset.getItemCount(i);   //returns the number of items in the given series.
                        String Outin = dataset.getSeriesName(i);
                        for(int j=0;j<itemCount;j++){
                                // Points with no X or Y value are left unscaled.
                                if(dataset.getX(i,j) == null || dataset.getY(i,j) == null){
                                }else{
                                        long dat = ((Long)dataset.getX(i,j)).longValue();
                                        double dub = 0;
                        if(graphOption.equalsIgnoreCase("speed")){
                                                // In the example above, a raw 600000000 becomes
                                                // 600000000*10/300000000 = 20 with the default
                                                // oneMinDiv.
                                                dub = (((Double)dataset.getYValue(i,j)).doubleValue() * oneMinDiv/div);
                                        }else if(graphOption.equalsIgnoreCase("volume")){
                         
                                                // Volume values are divided only, so with div=1000 a
                                                // raw 5000 bytes is plotted as 5 KBytes.
                                                dub = (((Double)dataset.getYValue(i,j)).doubleValue() / div);
                                        }
                                        synchronized(RegularTimePeriod.WORKING_CALENDAR){
                                                dataset.add(new Millisecond(new Timestamp(dat)),dub,Outin);
                                        }
                                }
                        }
                }
                // By now the dataset holds scaled values, while the inData and outData maps in
                // parHash still hold the raw ones.
                graphLocation = generateBillingGraph(dataset,yAxis,session,stTime,edTime,percentile,graphOption,timeZone);
                dataHash.put("parHash",wholeHash);
                dataHash.put("imgloc",graphLocation);
                return dataHash;
        }


        /**
         * Draws IN as a filled area and OUT as a line on one time axis clipped to stTime..edTime.
         * Speed graphs also get a red line at the percentile value. The chart is saved as a
         * 550x140 PNG in servlet temp storage and the file name is returned, or null if saving
         * fails.
         */
        public String generateBillingGraph(TableXYDataset dataset,String yAUnit,HttpSession session,long stTime, long edTime,long percentile,String graphOption,String timeZone){
                DateAxis xAxis = new DateAxis(bundle.getString("Time"));

                // The split always returns both the "IN" and "OUT" keys, so both dataset variables
                // are non-null after these checks.
                Hashtable myHash = splitTimeTableXYDataset(dataset);
                XYDataset dataset1 = null;
                XYDataset dataset2 = null;
                if(myHash != null && myHash.containsKey("IN")){
                        dataset1 = (TimeTableXYDataset)myHash.get("IN");
                }
                if(myHash != null && myHash.containsKey("OUT")){
                        dataset2 = (TimeTableXYDataset)myHash.get("OUT");
                }
                // The X-axis label format depends on the span being shown; see
                // getAppropriateDateFormat.
                SimpleDateFormat sdformat = getAppropriateDateFormat(edTime - stTime);
                sdformat.setTimeZone(TimeZone.getTimeZone(timeZone));
                xAxis.setDateFormatOverride(sdformat);
                StandardXYToolTipGenerator labelGenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("dd-MMM-yyyy", Locale.UK), new DecimalFormat());

                        String yAxisUnit = bundle.getString("Traffic")+" ("+yAUnit+")";
                       NumberAxis yAxis = new NumberAxis(yAxisUnit);
                       yAxis.setAutoRangeIncludesZero(true);
                       yAxis.setLabelAngle(50.25);
                XYAreaRenderer renderer= new XYAreaRenderer(XYAreaRenderer.AREA,labelGenerator,null);
                renderer.setSeriesPaint(0, outColor);

                XYPlot plot =new XYPlot(dataset1,xAxis,yAxis,renderer);
                XYItemRenderer renderer2 = new StandardXYItemRenderer();
                renderer2.setSeriesPaint(0, inColor);
                renderer2.setToolTipGenerator(new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("d-MMM-yyyy"),new DecimalFormat("0.00")));
                // IN is dataset index 0 under the area renderer, and OUT is index 1 under the line
                // renderer.
                plot.setDataset(1,dataset2);
                plot.setRenderer(1,renderer2);
                 // The percentile marker and its label are added only for speed graphs, because
                 // the percentile is compared against values plotted in speed units.
                 if(graphOption.equalsIgnoreCase("speed")){

                double in=0;
                in=percentile;
                Marker marker = new ValueMarker(in);
                Paint pt = new Color( 254,3,3);
                marker.setPaint(pt);
                plot.addRangeMarker(marker);



                        double deg=110;
                        String str="95th Percentile";
                        // The label is anchored a quarter of the way along the range. Example:
                        // stTime=0 and edTime=400 give mid=200 and an X of 100.
                        long mid = (stTime+edTime)/2;
                        // A percentile of 1 or less gets the marker line but no text label.
                        if(in!=0 && in >1){
                           XYPointerAnnotation XYPtAnn = new XYPointerAnnotation(str, (stTime+mid)/2, in, deg);
                           XYPtAnn.setArrowLength(5D);
                           XYPtAnn.setLabelOffset(5D);
                           plot.addAnnotation(XYPtAnn);
                        }
            }
                DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
                dateAxis.setRange(new Date(stTime), new Date(edTime));

                int se1= dataset1.getSeriesCount();
                int se2 = dataset2.getSeriesCount();

                // If both datasets have no items, the plot shows the bundle's "nopointstoplot"
                // text instead.
                if ((dataset1.getItemCount(se1) < 1) && (dataset2.getItemCount(se2) < 1)) {
                            plot.setNoDataMessage(bundle.getString("nopointstoplot"));

                }
               // REVERSE draws the secondary OUT line first and the primary IN area last, on top
               // of it.
               plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
                Font f = new Font("", Font.BOLD,10);
                JFreeChart chart = new JFreeChart("",f,plot,false);
                chart.setBackgroundPaint(new Color(255,255,255));
                         // The prefix is set on ServletUtilities statically, so it applies to
                         // every chart saved after this call, not only this one.
                         String filenamePrefix = "myChart"+System.currentTimeMillis();
                ServletUtilities.setTempFilePrefix(filenamePrefix);
                String filePNGName=null;
                try {

                        filePNGName = ServletUtilities.saveChartAsPNG(chart, 550, 140, null, session);
                }catch (Exception ee){
                        
                          nfLogger.severe("Error in generateBillingGraph Method :   "+ee.getMessage());
                        ee.printStackTrace();
                }

                return filePNGName;
        }

        /**
         * Copies each point with a non-zero X into a new single-series dataset named by its
         * series, "IN" or "OUT". Points in series with other names are dropped, and a missing Y
         * value is copied as 0.
         */
        private Hashtable splitTimeTableXYDataset(TableXYDataset dataset){
                Hashtable split = new Hashtable();
                TimeTableXYDataset inTime = new TimeTableXYDataset();
                TimeTableXYDataset outTime = new TimeTableXYDataset();
                for(int i = 0; i < dataset.getSeriesCount(); i++){
                        // Walks every item index for each series, because a table dataset shares
                        // one set of X values across its series.
                        for(int j= 0; j < dataset.getItemCount(); j++){


                                long dat = 0;
                                double dub = 0;
                                if(dataset.getX(i,j) != null)
                                        dat = ((Long)dataset.getX(i,j)).longValue();
                                if(dataset.getY(i,j) != null)
                                        dub = ((Double)dataset.getYValue(i,j)).doubleValue();
                                String inOut = dataset.getSeriesName(i);
                                synchronized(RegularTimePeriod.WORKING_CALENDAR){
                                        if(dat != 0 && (inOut != null) && (inOut.equals("IN"))){
                                                inTime.add(new Millisecond(new Date(dat)), dub,"IN");
                                        }else if(dat != 0 && (inOut != null) && (inOut.equals("OUT"))){
                                                outTime.add(new Millisecond(new Date(dat)), dub,"OUT");
                                        }
                                }
                        }
                }
                // Both keys are always present, even when a series had no usable points.
                split.put("IN",inTime);
                split.put("OUT",outTime);
                return split;
        }


    /**
     * Returns currency entries in CUR_NAME order; LinkedHashMap keeps that order. Each ID maps to
     * a Vector holding the name at index 0 and the symbol at index 1.
     */
    public LinkedHashMap getCostUnits()
    {
        LinkedHashMap costUnitHash = new LinkedHashMap();
        // The first three columns of CostUnit are read by position as ID, name and symbol.
        String query = "select "+NetFlowUtil.sqlCache+" * from CostUnit order by CUR_NAME";
      ResultSet rs = null;
      Connection conn = null;
      Statement stmt = null;
      try
      {
          conn = RelationalAPI.getInstance().getConnection();
          stmt = conn.createStatement();
          rs = stmt.executeQuery(query);


          while (rs.next()){
                int uniqueID = rs.getInt(1);
                String currencyName = rs.getString(2);
                String currencySymbol = rs.getString(3);
                Vector costUnitVec = new Vector();
                costUnitVec.add(0,currencyName);
                costUnitVec.add(1,currencySymbol);
                costUnitHash.put(uniqueID,costUnitVec);
          }
      }
      catch(Exception e)
      {
          nfLogger.severe("exception ex is " + e.getMessage());
          e.printStackTrace();
      }
      finally{
          try
          {
              if (rs != null)
                rs.close();
              if (stmt != null)
                  stmt.close();
              if (conn != null)
                  conn.close();
           } catch (Exception ee) {
          }
      }
      return costUnitHash;
    }



    /**
     * Counts calendar-day boundaries between two instants in the default time zone by moving both
     * to midnight. Example: 23:00 on one day to 01:00 on the next gives 1; a start at or after the
     * end gives 0.
     */
    public int getDiffOfDays(long startTimeMillis, long endTimeMillis)
    {
        int elapsed = 0;

        Calendar sDate = Calendar.getInstance();
        sDate.setTimeInMillis(startTimeMillis);
        Calendar eDate = Calendar.getInstance();
        eDate.setTimeInMillis(endTimeMillis);

        nfLogger.finer("The start time  is :"+sDate.getTime());
        nfLogger.finer("The end time  is :"+eDate.getTime());

        // Clearing the time fields makes the loop count whole days, so hours left over in either
        // date never add a partial day.
        sDate.clear(Calendar.MILLISECOND);
        sDate.clear(Calendar.SECOND);
        sDate.clear(Calendar.MINUTE);
        sDate.set(Calendar.HOUR_OF_DAY, 0);

        eDate.clear(Calendar.MILLISECOND);
        eDate.clear(Calendar.SECOND);
        eDate.clear(Calendar.MINUTE);
        eDate.set(Calendar.HOUR_OF_DAY, 0);

        // Step the start date forward one day at a time until it
        // reaches the end date.
        while (sDate.before(eDate)) {
                sDate.add(Calendar.DATE, 1);
                elapsed++;
            }
            nfLogger.finer("The elapsed days is :"+elapsed);
            return elapsed;
    }

       /**
        * Sends an HTML mail with the server settings loaded by loadMailServerSettings. Every
        * failure is caught and printed, so the caller never learns that the mail was not sent.
        */
       public void sendMail(String mailID, String mailString,String mailHeader) {
           try{

            DataObject dobj = loadMailServerSettings();
            String smtpMailHost="";
            String smtpMailPort = "";
            String smtpUserName="";
            String smtpPassword="";
            // Used as the sender when no DEFAULT_FROM_ADDR is configured.
            String frmAddress="NetflowAnalyzer@localdomain.sys";
            String fAdd=null;
            String encryptProtocol="none";
            // These are the JVM-wide system properties, so the SMTP entries set below stay in
            // place for later callers in the same JVM.
            Properties props = System.getProperties();
            // Without a MailServerSettings row the port stays an empty string, and parsing it on
            // the next step throws, so no mail is sent.
            if(dobj.containsTable("MailServerSettings")){
                        smtpMailHost     = (String)dobj.getFirstValue("MailServerSettings","SMTPSERVER");
                        smtpMailPort=((Long)dobj.getFirstValue("MailServerSettings","SMTPSERVERPORT")).toString();
                        smtpUserName=(String)dobj.getFirstValue("MailServerSettings","USERNAME");
                        smtpPassword=(String)dobj.getFirstValue("MailServerSettings","PASSWORD");
                        fAdd=(String)dobj.getFirstValue("MailServerSettings","DEFAULT_FROM_ADDR");
                        encryptProtocol=(String)dobj.getFirstValue("MailServerSettings","ENCRYPTPROT");
            }

                Long mPort = new Long(smtpMailPort);
                if (smtpMailHost != null) {
                    props.put("mail.smtp.host", smtpMailHost);
                }
                // A port of 0 leaves mail.smtp.port unset, so the mail library's default port
                // applies.
                if (mPort.longValue() != 0) {
                    props.put("mail.smtp.port", String.valueOf(mPort));
                }

                // Authentication is switched on only when the user name is non-empty.
                if (smtpUserName != null && smtpUserName.length() > 0) {
                    props.put("mail.smtp.auth", "true");
                }

            MailServerSettings.getInstance().getSSLTLSProperty(props,encryptProtocol,String.valueOf( mPort));
            Session session = Session.getInstance(props,MailServerSettings.getInstance().getSMTPAuthenticator() );
            MimeMessage msg = new MimeMessage( session );

            // An empty or null configured sender keeps the default address.
            if (fAdd != null && !fAdd.equals(""))
                frmAddress = fAdd;
            msg.setFrom(new InternetAddress(frmAddress));
            msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse( mailID, false ));
            msg.setSubject(mailHeader,defaultCharset);

            msg.setSentDate( new Date() );

            MimeBodyPart messageBodyPart = new MimeBodyPart();

            // The body is always sent as UTF-8 HTML; the subject is encoded with defaultCharset.
            messageBodyPart.setContent(mailString,"text/html;charset=utf-8");

            Multipart multipart = new MimeMultipart();

            multipart.addBodyPart(messageBodyPart);

            msg.setContent(multipart);

            Transport trans = session.getTransport( "smtp" );
            // Any non-null user name, empty included, takes the explicit connect-and-send path
            // with the stored credentials. The finally block closes the transport even if sending
            // fails.
            if(smtpUserName != null){

                 try {
                     if (!trans.isConnected()) {
                        trans.connect(smtpMailHost, smtpUserName, smtpPassword);
                         }
                        trans.sendMessage (msg, msg.getAllRecipients());
                 }
                 finally
                        {
                                trans.close( );
               }
           }else {
               // The static send opens its own connection from the session properties.
               Transport.send(msg);
           }
       }catch(Exception e){
           System.out.println("Error occoured while sendign the  bill mail");
           e.printStackTrace();
       }


       }

       /**
        * Fetches every column of the MailServerSettings row whose MAILSERVERID is 1; returns null
        * if the persistence call throws.
        */
       public DataObject loadMailServerSettings()
{


        DataObject mailResult=null;

        try
    {

                SelectQuery selectquery=new SelectQueryImpl( new Table("MailServerSettings"));
                Criteria cri=new Criteria( new Column("MailServerSettings","MAILSERVERID"),new Integer(1),0);

        Column col=new Column("MailServerSettings","*");
        selectquery.addSelectColumn(col);
                selectquery.setCriteria(cri);

        mailResult=NetFlowPersistenceRemote.getPersistence().get(selectquery);


    }
    catch(Exception e)
    {
        System.out.println("Error in loading the netflow mail server settings");
                e.printStackTrace();
    }
    return mailResult;

}


  /**
   * Picks 1, 1000 or 1000000 from the size of the value. Example: 2500000 gives 1000000, 45000
   * gives 1000, and 999 gives 1.
   */
  private long getDivisor(double lo) {
        long div = 1;
        if (lo >= 1000000) {
            div = 1000000;
        } else if (lo >= 1000) {
            div = 1000;
        }
        return div;
  }

   /**
    * Chooses the X-axis label format from a span in milliseconds: under 2 days (172800000 ms) it
    * is HH-mm, from 2 days up to 90 days it is dd-MMM, and from 90 days (7776000000 ms) on it is
    * MMM-yyyy.
    */
   public SimpleDateFormat getAppropriateDateFormat(long timeDiff){
                SimpleDateFormat sdf=new SimpleDateFormat("HH-mm");
                if(timeDiff >= 7776000000l){
                        sdf.applyPattern("MMM-yyyy");
                }
                else if (timeDiff >= 172800000l){
                        sdf.applyPattern("dd-MMM");
                }
                return sdf;
        }


}
