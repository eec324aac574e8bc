/*
 * Names the CSVSPMInputConfig table and its 21 columns. Each column has a string constant for its
 * name and an int constant for its 1-based position. The positions run from 1 to 21 with no gaps,
 * in the order they are declared. Nothing here is computed; callers read the constants to address
 * the table and its columns.
 */
package com.adventnet.oputils;

public final class CSVSPMINPUTCONFIG{
   /**
    * The table name is mixed case, unlike the upper-case column names below, so the two kinds of
    * constant are not the same strings.
    */
   public static final String TABLE = "CSVSPMInputConfig";
   public static final String CONFIG_ID = "CONFIG_ID";
   /**
    * Each _IDX value is 1-based: CONFIG_ID is 1 and CREDENTIALID, the last column, is 21.
    */
   public static final int CONFIG_ID_IDX = 1;
   /**
    * SPMINPUTCONFIG uses the same column names at other positions, e.g. SWITCHNAME is 2 here and 3
    * there, so an index from one class does not address the other table.
    */
   public static final String SWITCHNAME = "SWITCHNAME";
   public static final int SWITCHNAME_IDX = 2;
   public static final String SWITCH_COMMUNITY = "SWITCH_COMMUNITY";
   public static final int SWITCH_COMMUNITY_IDX = 3;
   public static final String ROUTERNAME = "ROUTERNAME";
   public static final int ROUTERNAME_IDX = 4;
   public static final String ROUTER_COMMUNITY = "ROUTER_COMMUNITY";
   public static final int ROUTER_COMMUNITY_IDX = 5;
   public static final String STATUS = "STATUS";
   public static final int STATUS_IDX = 6;
   public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
   public static final int LAST_UPDATE_TIME_IDX = 7;
   public static final String DESCRIPTION = "DESCRIPTION";
   public static final int DESCRIPTION_IDX = 8;
   public static final String TASK_ID = "TASK_ID";
   public static final int TASK_ID_IDX = 9;
   public static final String OWNER = "OWNER";
   public static final int OWNER_IDX = 10;
   public static final String SNMPSWEEPENABLED = "SNMPSWEEPENABLED";
   public static final int SNMPSWEEPENABLED_IDX = 11;
   public static final String SNMP_VERSION = "SNMP_VERSION";
   public static final int SNMP_VERSION_IDX = 12;
   public static final String SECURITY_LEVEL = "SECURITY_LEVEL";
   public static final int SECURITY_LEVEL_IDX = 13;
   public static final String USER_NAME = "USER_NAME";
   public static final int USER_NAME_IDX = 14;
   public static final String CONTEXT_NAME = "CONTEXT_NAME";
   public static final int CONTEXT_NAME_IDX = 15;
   public static final String AUTH_PROTOCOL = "AUTH_PROTOCOL";
   public static final int AUTH_PROTOCOL_IDX = 16;
   public static final String AUTH_PASSWORD = "AUTH_PASSWORD";
   public static final int AUTH_PASSWORD_IDX = 17;
   public static final String PRI_PROTOCOL = "PRI_PROTOCOL";
   public static final int PRI_PROTOCOL_IDX = 18;
   public static final String PRI_PASSWORD = "PRI_PASSWORD";
   public static final int PRI_PASSWORD_IDX = 19;
   public static final String TREE_GROUP = "TREE_GROUP";
   public static final int TREE_GROUP_IDX = 20;
   public static final String CREDENTIALID = "CREDENTIALID";
   public static final int CREDENTIALID_IDX = 21;
   /**
    * The private constructor stops outside code from creating instances; only the static constants
    * are used.
    */
   private CSVSPMINPUTCONFIG() {
   }
}
