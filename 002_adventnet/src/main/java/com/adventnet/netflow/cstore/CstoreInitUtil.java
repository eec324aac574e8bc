/*
 * Mirrors six PostgreSQL configuration tables into foreign tables on the server CSTORE_SERVER,
 * then installs row triggers that keep each copy in step with its source. A lazily created
 * singleton builds two lists of query batches in its constructor. The first holds one batch per
 * table that creates the copy if absent, empties it and refills it with a full select. The second
 * holds one batch per table that defines a plpgsql copy function and creates the trigger only when
 * no trigger of that name exists. addCstoreConfigTables runs all table batches first and the
 * trigger batches only if every table batch succeeded, each batch on its own connection through
 * executeUpdate.
 */
package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CstoreInitUtil {

		private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
		/**
		 * Each inner list is one batch whose statements must stay in order: create the copy table,
		 * clear it, then refill it from the source table.
		 */
		private List<List<String>> configTableQueryList = new ArrayList<List<String>>();
		/**
		 * Each inner list is one batch: the copy function first, then the guarded trigger creation
		 * that names that function.
		 */
		private List<List<String>> triggerQueryList = new ArrayList<List<String>>();
		/**
		 * volatile makes a thread that sees a non-null reference also see the fully built lists;
		 * without it the unlocked fast path in getInstance could read a half-constructed object.
		 */
		private static volatile CstoreInitUtil instance = null;
		
		/**
		 * Double-checked locking: the first check skips the lock once the instance exists, and the
		 * second check inside the lock stops two racing threads from both constructing it.
		 */
		public static CstoreInitUtil getInstance() {
			if (instance !=null) {
				return instance;
			}
			synchronized (CstoreInitUtil.class) {
				if (instance ==null) {
					instance = new CstoreInitUtil();
				}
			}
			return instance;
		}
		
		/**
		 * Only builds the SQL strings; nothing reaches the database until addCstoreConfigTables or
		 * executeUpdate is called.
		 */
		private CstoreInitUtil() {
			addConfigQueries();
			addTriggerQueries();
		}
		
		/**
		 * List order is execution order; each table batch is self-contained, so no batch here
		 * depends on another.
		 */
		private void addConfigQueries(){
			configTableQueryList.add(getApplicationNames());
			configTableQueryList.add(getAppGroupInfo());
			configTableQueryList.add(getAppGroupMap());
			configTableQueryList.add(getDscpGroupInfo());
			configTableQueryList.add(getDscpGroupMap());
			configTableQueryList.add(getProtocolMap());	
		}
		
		private void addTriggerQueries(){
			triggerQueryList.add(getApplicationNamesTrigger());
			triggerQueryList.add(getAppGroupInfoTrigger());
			triggerQueryList.add(getAppGroupMapTrigger());
			triggerQueryList.add(getDscpGroupInfoTrigger());
			triggerQueryList.add(getDscpGroupMapTrigger());		
			triggerQueryList.add(getProtocolMapTrigger());
		}
		
		/**
		 * Returns the live list rather than a copy, so anything a caller adds to it is run by
		 * later calls to addCstoreConfigTables.
		 */
		public List<List<String>> getConfigQueryList(){
			return configTableQueryList;
		}
		
		public List<List<String>> getTriggerQueryList(){
			return triggerQueryList;
		}
		
		/**
		 * Safe to call again: every create statement is guarded, and each refill deletes before
		 * inserting, so a second run rebuilds the copies instead of duplicating rows.
		 */
		public void addCstoreConfigTables(){
			boolean tablesReady = true;
			for(List<String> qryList : getConfigQueryList()){
				// A failed list does not stop the remaining lists, but triggers are installed only
				// when every list succeeded.
				if (!executeUpdate(qryList)) {
					tablesReady = false;
				}
			}
			if (!tablesReady) {
				nfLogger.log(Level.SEVERE,"Cstore copy tables were not all created; triggers are not installed");
				return;
			}
			// Trigger batches run only once every copy table exists, because a trigger writing
			// into a missing copy table would make inserts, updates and deletes on the source
			// table fail; their results are ignored.
			for(List<String> qryList : getTriggerQueryList()){
				executeUpdate(qryList);
			}
		}
		
		/**
		 * Sends the list as one JDBC batch on a fresh connection from RelationalAPI and returns
		 * true when executeBatch completes, false on any SQLException, including one from getting
		 * the connection or creating the statement. Exceptions other than SQLException still
		 * propagate after the finally block closes resources.
		 */
		public boolean executeUpdate(List<String> qryList) {
			Connection conn = null;
			Statement stmt = null;
			try {
				nfLogger.log(Level.INFO,"Executing query as batch : {0}",qryList);
				conn = RelationalAPI.getInstance().getConnection();
				stmt = conn.createStatement();
				for(String qry : qryList){
					stmt.addBatch(qry);
				}
				// A statement that fails partway through the batch surfaces here as a SQLException
				// (BatchUpdateException is a subclass) and turns into a false result.
				stmt.executeBatch();
			} catch (final SQLException sqlex) {
				sqlex.printStackTrace();
				return false;
			} finally {
				// The statement is closed before its connection; a failure while closing is only
				// printed and does not change the result already decided above.
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (final Exception ee) {
					ee.printStackTrace();
				}
			}
			return true;
		}
		
	/**
	 * select * in the refill relies on the copy having the same column count, order and types as
	 * ApplicationNames; adding a column to the source without matching it here breaks the insert.
	 */
	private List<String> getApplicationNames(){
		
		List<String> query = new ArrayList<String>();
		String qry = "CREATE FOREIGN TABLE IF NOT EXISTS "+" ApplicationNames_Cstore ("
							+" app_id integer NOT NULL,"
							+" prot_id integer NOT NULL,"
							+" port integer NOT NULL,"
							+" end_port integer NOT NULL,"
							+" app_name citext NOT NULL,"
							+" ip_address citext DEFAULT '-1'::citext NOT NULL,"
							+" ip_network citext DEFAULT '-1'::citext NOT NULL,"
							+" ip_start_address citext DEFAULT '-1'::citext NOT NULL,"
							+" ip_end_address citext DEFAULT '-1'::citext NOT NULL,"
							+" ip_netmask citext DEFAULT '-1'::citext NOT NULL,"
							+" app_type integer DEFAULT 0 NOT NULL,"
							+" CONSTRAINT applicationnames_app_name_c CHECK ((length((app_name)::text) <= 255))," 
							+" CONSTRAINT applicationnames_ip_address_c CHECK ((length((ip_address)::text) <= 255))," 
							+" CONSTRAINT applicationnames_ip_end_address_c CHECK ((length((ip_end_address)::text) <= 255))," 
							+" CONSTRAINT applicationnames_ip_netmask_c CHECK ((length((ip_netmask)::text) <= 255))," 
							+" CONSTRAINT applicationnames_ip_network_c CHECK ((length((ip_network)::text) <= 255))," 
							+" CONSTRAINT applicationnames_ip_start_address_c CHECK ((length((ip_start_address)::text) <= 255)) )"
							+" "+" SERVER CSTORE_SERVER ";
							
		query.add(qry);
		// Without this delete, every run would append a second full copy of ApplicationNames on
		// top of the rows already present.
		query.add("delete from ApplicationNames_Cstore");
		query.add("insert into ApplicationNames_Cstore select * from ApplicationNames");
		return query;
	}
	
	private List<String> getAppGroupInfo(){
		
		List<String> query = new ArrayList<String>();
		String qry ="CREATE FOREIGN TABLE IF NOT EXISTS "+" AppGroupInfo_Cstore (" 
					+" group_id integer NOT NULL,"
					+" group_name citext NOT NULL,"
					+" group_desc citext NOT NULL,"
					+" CONSTRAINT appgroupinfo_1796658289_c CHECK ((length((group_desc)::text) <= 100))," 
					+" CONSTRAINT appgroupinfo_1796952171_c CHECK ((length((group_name)::text) <= 50)) )"
					+" "+" SERVER CSTORE_SERVER ";
						
		query.add(qry);
		query.add("delete from AppGroupInfo_Cstore");
		query.add("insert into AppGroupInfo_Cstore select * from AppGroupInfo");
		
		return query;
	}
	
	private List<String> getAppGroupMap(){
		
		List<String> query = new ArrayList<String>();
		String qry ="CREATE FOREIGN TABLE IF NOT EXISTS "+" AppGroupMap_Cstore (" 
					+" group_id integer NOT NULL,"
					+" app_name citext NOT NULL,"
					+" CONSTRAINT appgroupmap_1979827721_c CHECK ((length((app_name)::text) <= 50)) )"
					+" "+" SERVER CSTORE_SERVER ";
						
		query.add(qry);
		query.add("delete from AppGroupMap_Cstore");
		query.add("insert into AppGroupMap_Cstore select * from AppGroupMap");
		
		return query;
	}
	//DscpGroupInfo
	private List<String> getDscpGroupInfo(){
		
		List<String> query = new ArrayList<String>();
		String qry ="CREATE FOREIGN TABLE IF NOT EXISTS "+" DscpGroupInfo_Cstore (" 
					+" group_id integer NOT NULL,"
					+" group_name citext NOT NULL,"
					+" group_desc bytea NOT NULL,"
					+" CONSTRAINT dscpgroupinfo_1796952171_c CHECK ((length((group_name)::text) <= 50)) )"
					+" "+" SERVER CSTORE_SERVER ";
						
		query.add(qry);
		query.add("delete from DscpGroupInfo_Cstore");
		query.add("insert into DscpGroupInfo_Cstore select * from DscpGroupInfo");
		
		return query;
	}
	
	private List<String> getDscpGroupMap(){
		
		List<String> query = new ArrayList<String>();
		// Two plain integer columns with no checks; rows are identified only by the pair of
		// values, which the trigger relies on.
		String qry ="CREATE FOREIGN TABLE IF NOT EXISTS "+" DscpGroupMap_Cstore (" 
					+" group_id integer NOT NULL, code_points integer NOT NULL )"
					+" "+" SERVER CSTORE_SERVER ";
						
		query.add(qry);
		query.add("delete from DscpGroupMap_Cstore");
		query.add("insert into DscpGroupMap_Cstore select * from DscpGroupMap");
		
		return query;
	}
	
	private List<String> getProtocolMap(){
		
		List<String> query = new ArrayList<String>();
		String qry ="CREATE FOREIGN TABLE IF NOT EXISTS "+" ProtocolMap_Cstore (" 
					+" prot_id integer NOT NULL,"
					+" protocolname citext NOT NULL,"
					+" CONSTRAINT protocolmap_1815878365_c CHECK ((length((protocolname)::text) <= 255)) )"
					+" "+" SERVER CSTORE_SERVER ";
						
		query.add(qry);
		query.add("delete from ProtocolMap_Cstore");
		query.add("insert into ProtocolMap_Cstore select * from ProtocolMap");
		
		return query;
	}
	
	/**
	 * APP_ID is the matching key: a delete removes the copy row with OLD.APP_ID, an update
	 * rewrites every other column where APP_ID equals NEW.APP_ID, and an insert appends NEW.* in
	 * source column order. In an AFTER row trigger PostgreSQL ignores the returned row, so RETURN
	 * OLD or NEW does not affect the source change.
	 */
	private List<String> getApplicationNamesTrigger(){
		List<String> query = new ArrayList<String>();
		String qry ="CREATE OR REPLACE FUNCTION copy_applicationnames_cstore() RETURNS TRIGGER AS $copy_applicationnames$" 
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from ApplicationNames_Cstore WHERE APP_ID=OLD.APP_ID;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE ApplicationNames_Cstore SET PROT_ID=NEW.PROT_ID, PORT=NEW.PORT, END_PORT=NEW.END_PORT, APP_NAME=NEW.APP_NAME, IP_ADDRESS=NEW.IP_ADDRESS, IP_NETWORK=NEW.IP_NETWORK, IP_START_ADDRESS=NEW.IP_START_ADDRESS, IP_END_ADDRESS=NEW.IP_END_ADDRESS, IP_NETMASK=NEW.IP_NETMASK, APP_TYPE=NEW.APP_TYPE WHERE APP_ID=NEW.APP_ID;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO ApplicationNames_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_applicationnames$ LANGUAGE plpgsql;";
		
		query.add(qry);
		// CREATE TRIGGER has no IF NOT EXISTS clause here, so the DO block checks pg_trigger by
		// name to make reruns harmless; the lookup matches the name on any table, not only
		// ApplicationNames.
		query.add("DO $do$ " 
					+"    BEGIN "
					+"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_applicationnames') THEN "
					+"            CREATE TRIGGER copy_applicationnames AFTER INSERT OR UPDATE OR DELETE ON ApplicationNames "
					+"            FOR EACH ROW EXECUTE PROCEDURE copy_applicationnames_cstore(); "
					+"        END IF; "
					+"    END; $do$" 
								);
		return query;
	}
	
	/**
	 * GROUP_ID is the matching key for deletes and updates; other columns are copied from NEW.
	 */
	private List<String> getAppGroupInfoTrigger(){
		List<String> query = new ArrayList<String>();
		String qry ="CREATE OR REPLACE FUNCTION copy_appgroupinfo_cstore() RETURNS TRIGGER AS $copy_appgroupinfo$"
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from AppGroupInfo_Cstore WHERE GROUP_ID=OLD.GROUP_ID;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE AppGroupInfo_Cstore SET GROUP_NAME=NEW.GROUP_NAME, GROUP_DESC=NEW.GROUP_DESC WHERE GROUP_ID=NEW.GROUP_ID;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO AppGroupInfo_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_appgroupinfo$ LANGUAGE plpgsql;";
		
		query.add(qry);
		query.add("DO $do$ " +
					"    BEGIN " +
					"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_appgroupinfo') THEN " +
					"            CREATE TRIGGER copy_appgroupinfo AFTER INSERT OR UPDATE OR DELETE ON AppGroupInfo " +
					"            FOR EACH ROW EXECUTE PROCEDURE copy_appgroupinfo_cstore(); " +
					"        END IF; " +
					"    END; $do$" );
		return query;
	}
	
	private List<String> getAppGroupMapTrigger(){
		List<String> query = new ArrayList<String>();
		// AppGroupMap has no single key, so deletes and updates match the copy row on both columns
		// of OLD. For example, changing source row (3, 'http') to (4, 'http') updates the copy row
		// where group_id is 3 and app_name is 'http' to (4, 'http'). Duplicate identical rows are
		// all hit together.
		String qry ="CREATE OR REPLACE FUNCTION copy_appgroupmap_cstore() RETURNS TRIGGER AS $copy_appgroupmap$"
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from AppGroupMap_Cstore WHERE GROUP_ID=OLD.GROUP_ID AND APP_NAME=OLD.APP_NAME;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE AppGroupMap_Cstore SET GROUP_ID=NEW.GROUP_ID, APP_NAME=NEW.APP_NAME WHERE GROUP_ID=OLD.GROUP_ID AND APP_NAME=OLD.APP_NAME;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO AppGroupMap_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_appgroupmap$ LANGUAGE plpgsql;";
		
		query.add(qry);
		query.add("DO $do$ " +
					"    BEGIN " +
					"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_appgroupmap') THEN " +
					"            CREATE TRIGGER copy_appgroupmap AFTER INSERT OR UPDATE OR DELETE ON AppGroupMap " +
					"            FOR EACH ROW EXECUTE PROCEDURE copy_appgroupmap_cstore(); " +
					"        END IF; " +
					"    END; $do$" );
		return query;
	}
	
	/**
	 * Same pattern as the application group trigger, matched on GROUP_ID, with group_desc copied
	 * as bytea.
	 */
	private List<String> getDscpGroupInfoTrigger(){
		List<String> query = new ArrayList<String>();
		String qry ="CREATE OR REPLACE FUNCTION copy_dscpgroupinfo_cstore() RETURNS TRIGGER AS $copy_dscpgroupinfo$"
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from DscpGroupInfo_Cstore WHERE GROUP_ID=OLD.GROUP_ID;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE DscpGroupInfo_Cstore SET GROUP_NAME=NEW.GROUP_NAME, GROUP_DESC=NEW.GROUP_DESC WHERE GROUP_ID=NEW.GROUP_ID;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO DscpGroupInfo_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_dscpgroupinfo$ LANGUAGE plpgsql;";
		
		query.add(qry);
		query.add("DO $do$ " +
					"    BEGIN " +
					"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_dscpgroupinfo') THEN " +
					"            CREATE TRIGGER copy_dscpgroupinfo AFTER INSERT OR UPDATE OR DELETE ON DscpGroupInfo " +
					"            FOR EACH ROW EXECUTE PROCEDURE copy_dscpgroupinfo_cstore(); " +
					"        END IF; " +
					"    END; $do$" );
		return query;
	}
	
	private List<String> getDscpGroupMapTrigger(){
		List<String> query = new ArrayList<String>();
		// Like the application group map, rows are matched on both GROUP_ID and CODE_POINTS from
		// OLD, because neither column alone picks out one row.
		String qry ="CREATE OR REPLACE FUNCTION copy_dscpgroupmap_cstore() RETURNS TRIGGER AS $copy_dscpgroupmap$"
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from DscpGroupMap_Cstore WHERE GROUP_ID=OLD.GROUP_ID AND CODE_POINTS=OLD.CODE_POINTS;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE DscpGroupMap_Cstore SET GROUP_ID=NEW.GROUP_ID, CODE_POINTS=NEW.CODE_POINTS WHERE GROUP_ID=OLD.GROUP_ID AND CODE_POINTS=OLD.CODE_POINTS;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO DscpGroupMap_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_dscpgroupmap$ LANGUAGE plpgsql;";
		
		query.add(qry);
		query.add("DO $do$ " +
					"    BEGIN " +
					"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_dscpgroupmap') THEN " +
					"            CREATE TRIGGER copy_dscpgroupmap AFTER INSERT OR UPDATE OR DELETE ON DscpGroupMap " +
					"            FOR EACH ROW EXECUTE PROCEDURE copy_dscpgroupmap_cstore(); " +
					"        END IF; " +
					"    END; $do$" );
		return query;
	}
	
	private List<String> getProtocolMapTrigger(){
		List<String> query = new ArrayList<String>();
		// PROT_ID is the matching key; only PROTOCOLNAME is rewritten on update.
		String qry ="CREATE OR REPLACE FUNCTION copy_protocolmap_cstore() RETURNS TRIGGER AS $copy_protocolmap$"
			+"    BEGIN"
			+"        IF (TG_OP = 'DELETE') THEN"
			+"            DELETE from ProtocolMap_Cstore WHERE PROT_ID=OLD.PROT_ID;"
			+"            RETURN OLD;"
			+"        ELSIF (TG_OP = 'UPDATE') THEN"
			+"            UPDATE ProtocolMap_Cstore SET PROTOCOLNAME=NEW.PROTOCOLNAME WHERE PROT_ID=NEW.PROT_ID;"
			+"            RETURN NEW;"
			+"        ELSIF (TG_OP = 'INSERT') THEN"
			+"            INSERT INTO ProtocolMap_Cstore SELECT NEW.*;"
			+"            RETURN NEW;"
			+"        END IF;"
			+"        RETURN NULL;"
			+"    END;"
			+"$copy_protocolmap$ LANGUAGE plpgsql;";
		
		query.add(qry);
		// Same name-based guard as the other trigger batches, so the function is always replaced
		// but the trigger is created only once.
		query.add("DO $do$ " +
					"    BEGIN " +
					"        IF NOT EXISTS (select tgname from pg_trigger where tgname='copy_protocolmap') THEN " +
					"            CREATE TRIGGER copy_protocolmap AFTER INSERT OR UPDATE OR DELETE ON ProtocolMap " +
					"            FOR EACH ROW EXECUTE PROCEDURE copy_protocolmap_cstore(); " +
					"        END IF; " +
					"    END; $do$" );
		return query;
	}
}
