package com.adventnet.netflow.flow.util;

/**
 * Names of the configuration tables the report queries join with (application names, application
 * and DSCP groups, protocols). With the column store on, the queries read the column-store copies
 * of these tables (the *_Cstore tables CstoreInitUtil creates and keeps in step).
 */
public class NetFlowTables
{
	public static String applnNamesTable = "ApplicationNames";
	public static String appGrpInfoTable = "AppGroupInfo";
	public static String appGrpMapTable = "AppGroupMap";
	public static String dscpGrpInfoTable = "DscpGroupInfo";
	public static String dscpGrpMapTable = "DscpGroupMap";
	public static String protoMapTable = "ProtocolMap";

	/**
	 * Points the names at the column-store tables.
	 */
	public static void initCstoreTableNames()
	{
		applnNamesTable = "ApplicationNames_Cstore";
		appGrpInfoTable = "AppGroupInfo_Cstore";
		appGrpMapTable = "AppGroupMap_Cstore";
		dscpGrpInfoTable = "DscpGroupInfo_Cstore";
		dscpGrpMapTable = "DscpGroupMap_Cstore";
		protoMapTable = "ProtocolMap_Cstore";
	}
}
