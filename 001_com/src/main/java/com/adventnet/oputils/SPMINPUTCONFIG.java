/*
 * Names the SPMInputConfig table and its 21 columns. Each column has a string constant for its
 * name and an int constant for its 1-based position, numbered 1 to 21 in declaration order.
 * Several names match CSVSPMINPUTCONFIG, but this table adds SWITCH_ID, WRITE_COMMUNITY,
 * SYSDETAILS and the REMARKS columns. It has no DESCRIPTION or credential-detail columns.
 */
package com.adventnet.oputils;

public final class SPMINPUTCONFIG{
   /**
    * Mixed-case table name, distinct from the upper-case column-name strings.
    */
   public static final String TABLE = "SPMInputConfig";
   public static final String CONFIG_ID = "CONFIG_ID";
   public static final int CONFIG_ID_IDX = 1;
   /**
    * SWITCH_ID takes position 2, which pushes SWITCHNAME to 3, one place later than in
    * CSVSPMINPUTCONFIG.
    */
   public static final String SWITCH_ID = "SWITCH_ID";
   public static final int SWITCH_ID_IDX = 2;
   public static final String SWITCHNAME = "SWITCHNAME";
   public static final int SWITCHNAME_IDX = 3;
   public static final String SWITCH_COMMUNITY = "SWITCH_COMMUNITY";
   public static final int SWITCH_COMMUNITY_IDX = 4;
   public static final String ROUTERNAME = "ROUTERNAME";
   public static final int ROUTERNAME_IDX = 5;
   public static final String ROUTER_COMMUNITY = "ROUTER_COMMUNITY";
   public static final int ROUTER_COMMUNITY_IDX = 6;
   public static final String STATUS = "STATUS";
   public static final int STATUS_IDX = 7;
   public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME";
   public static final int LAST_SCAN_TIME_IDX = 8;
   public static final String TASK_ID = "TASK_ID";
   public static final int TASK_ID_IDX = 9;
   public static final String WRITE_COMMUNITY = "WRITE_COMMUNITY";
   public static final int WRITE_COMMUNITY_IDX = 10;
   public static final String OWNER = "OWNER";
   public static final int OWNER_IDX = 11;
   public static final String SNMPSWEEPENABLED = "SNMPSWEEPENABLED";
   public static final int SNMPSWEEPENABLED_IDX = 12;
   public static final String SYSDETAILS = "SYSDETAILS";
   public static final int SYSDETAILS_IDX = 13;
   public static final String SNMP_VERSION = "SNMP_VERSION";
   public static final int SNMP_VERSION_IDX = 14;
   public static final String FORCETENFLAG = "FORCETENFLAG";
   public static final int FORCETENFLAG_IDX = 15;
   public static final String ARPDETAILS = "ARPDETAILS";
   public static final int ARPDETAILS_IDX = 16;
   public static final String SNMP_SCAN_TYPE = "SNMP_SCAN_TYPE";
   public static final int SNMP_SCAN_TYPE_IDX = 17;
   public static final String REMARKS = "REMARKS";
   public static final int REMARKS_IDX = 18;
   /**
    * REMARKS is followed by its I18NKEY and I18NARGS companions at 19 and 20.
    */
   public static final String REMARKS_I18NKEY = "REMARKS_I18NKEY";
   public static final int REMARKS_I18NKEY_IDX = 19;
   public static final String REMARKS_I18NARGS = "REMARKS_I18NARGS";
   public static final int REMARKS_I18NARGS_IDX = 20;
   /**
    * CREDENTIALID is the last column and has the same index, 21, in both tables.
    */
   public static final String CREDENTIALID = "CREDENTIALID";
   public static final int CREDENTIALID_IDX = 21;
   /**
    * The private constructor stops outside code from creating instances; only the static constants
    * are used.
    */
   private SPMINPUTCONFIG() {
   }
}
