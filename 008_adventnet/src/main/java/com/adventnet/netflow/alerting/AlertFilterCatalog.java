/*
 * Turns alert profiles stored in the database into matching rules and keeps a compiled
 * RulesSession over them. selectConf reads AlertProfile left-joined to its application,
 * port/protocol, DSCP and IP criteria. For each profile it builds two Rules that share the
 * application, DSCP and protocol conditions. One rule carries the profile id and the source-side
 * fields (SIP, SPORT), and the other carries the id plus 10000 and the destination-side fields
 * (DIP, DPORT). Rules go into the static RuleSet, and build compiles a new session from it. update
 * and remove compile a replacement session and swap it in, while reinit and enableRule reload from
 * the database and rebuild.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;

public class AlertFilterCatalog
	{

		private static AlertFilterCatalog alc = null;
		private static IpGroupApi ipgApi = null;
		/**
		 * Both are static and shared by every caller; rses stays null until build first runs, and
		 * until then getRule returns null and disableRule does nothing.
		 */
		public static RuleSet rset = null;
		public static RulesSession rses = null;
		public HashMap alertIDMap = new HashMap();

		static
		{
			rset = new RuleSet(true);
		}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	static public AlertFilterCatalog getInstance ()
	{
		if( alc == null ){

			alc = new AlertFilterCatalog();

		}
		return alc ;

	}

		private AlertFilterCatalog()
		{

		}

		/**
		 * Rules that Rule.isValid rejects are dropped. The session is not rebuilt here, so an
		 * added rule takes effect only at the next build or session swap.
		 */
		public void add(Rule rule)
		{
			if( ! Rule.isValid(rule) ){
				return;
			}

			rset.add(rule);
		}

		public void remove()
		{
			this.clear();
		}


	/**
	 * The new session is compiled from the reduced set before the swap, so lookups keep using the
	 * old session until the new one is ready. If no session exists yet, the compiled one is
	 * discarded.
	 */
	public void remove(Rule rule)
	{
		synchronized (AlertFilterCatalog.class)
		{
		if (rset != null){
			rset.remove(rule.getId());
			RulesSession rsession = new RulesSession(rset);
			rsession.build();
			if( rses != null ){
				synchronized (rses)
				{
					rses.clear();
					rses = rsession;
				}
			}
		}
		}
	}

	/**
	 * Order matters: clear drops stale rules, selectConf(-1) loads every profile, and build
	 * compiles them; without build the old session would stay in use.
	 */
	public void reinit()
	{
		this.clear();
 		this.selectConf(-1);
   	        this.build();
	}


		private void build()
		{
			synchronized (AlertFilterCatalog.class)
			{
				rses = new RulesSession(rset);
				rses.build();
			}
		}

		public void selectConf(int key)
		{
			// Left joins keep a profile in the result even when it has no rows in some criteria
			// table.
			SelectQuery sqry = new SelectQueryImpl(new Table("AlertProfile"));
			sqry.addSelectColumn(new Column(null, "*"));

			String[] pivot = {"PROFILE_ID"};
			sqry.addJoin(new Join("AlertProfile","ApplicationCriteria",pivot,pivot,Join.LEFT_JOIN));
			sqry.addJoin(new Join("AlertProfile","PortProtocolCriteria",pivot,pivot,Join.LEFT_JOIN));
			sqry.addJoin(new Join("AlertProfile","DSCPCriteria",pivot,pivot,Join.LEFT_JOIN));
			sqry.addJoin(new Join("AlertProfile","AlertIPCriteria",pivot,pivot,Join.LEFT_JOIN));
			sqry.setCriteria(new Criteria(new Column("AlertProfile", "STATE"), new Integer(0), QueryConstants.EQUAL));
			// A key of -1 means no PROFILE_ID condition is added.
			if (key != -1){
				sqry.setCriteria(new Criteria(new Column("AlertProfile", "PROFILE_ID"), new Integer(key), QueryConstants.EQUAL));
			}


			try{
				ipgApi = IpGroupApi.getInstance();
				DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
				Iterator i = sqrydo.getRows("AlertProfile");
				int cnt = 0;
				for(cnt = 0;i.hasNext();cnt++)
				{
					Row row = (Row)i.next();
			  	if( row == null ){
					  	continue;
				  	}
				  	Integer fid = (Integer)row.get("PROFILE_ID");
				  	String name = (String)row.get("PROFILE_NAME");
				  	// Every generated rule gets category 101 and an empty description.
				  	Integer ctgy = new Integer(101);
				  	String desp = "";
				  	Integer state = (Integer)row.get("STATE");

				if (fid != null){

					// rule matches the source side, rule1 (id offset by 10000) the destination side
					Rule rule = new Rule ();
					Rule rule1 = new Rule ();
					rule.setId(fid);
					rule.setName(name);
					rule.setDesp(desp);
					rule.setCtgy(ctgy);
					// Profile state ALERT_ENABLED (0) becomes rule state 1, and any other state
					// becomes 0.
					if (state.intValue() == AlertConstants.ALERT_ENABLED){
						rule.setState(1);
					}
					else{
						rule.setState(0);
					}

					// For profile 7 the destination rule gets id 10007.
					rule1.setId(fid.intValue()+10000);
					rule1.setName(name);
					rule1.setDesp(desp);
					rule1.setCtgy(ctgy);

					if (state.intValue() == AlertConstants.ALERT_ENABLED){
						rule1.setState(1);
					}
					else{
						rule1.setState(0);
					}


					//ApplicationCriteria
					Iterator j = null;
					j =  sqrydo.getRows("ApplicationCriteria",new Criteria(new Column("ApplicationCriteria", "PROFILE_ID"),fid,QueryConstants.EQUAL));

					int subcnt = 0;
					for(subcnt = 0;j.hasNext();subcnt++)
					{
						Row subrow =  (Row)j.next();
						if( subrow == null ){
								continue;
							}

						Integer field = FieldCatalog.getInstance().getId("APP");
						// The application name is looked up to its numeric id as a string; names
						// with no match return null and the row is skipped.
						String point	=  getAppID((String)subrow.get("APPLN_NAME"));
						Integer flag = new Integer(0);
						if (point == null)
						{
							continue;
						}

						LongRange r = new LongRange ();
						// tolong returns -1 when a value can't be converted, and such criteria are
						// skipped here and in the loops below.
						long p =  tolong(field,point);
						if (p == -1){
	  						continue;
	  						}
	  						r.setPointString(point);
	  						r.setPoint(p);

						if( (flag.intValue() == 1)){
							r.setExcl(true);
						}
						rule.add(field,r);
						rule1.add(field,r);
					}//end of loop for ApplicationCriteria

					//DSCPCriteria

					Iterator j1 = null;
					j1 =  sqrydo.getRows("DSCPCriteria",new Criteria(new Column("DSCPCriteria", "PROFILE_ID"),fid,QueryConstants.EQUAL));

					int subcnt1 = 0;
					for(subcnt1 = 0;j1.hasNext();subcnt1++)
					{
						Row subrow =  (Row)j1.next();
						if( subrow == null ){
							continue;
						}

						Integer field = FieldCatalog.getInstance().getId("TOS");

						// DSCP sits in the upper six bits of the TOS byte
						int dscpP = ((Integer)subrow.get("DSCP_POINT")).intValue();
						// For example, DSCP 46 becomes TOS value 184.
						int tos = dscpP << 2;
						String point = Integer.toString(tos);

						Integer flag = new Integer(0);
						if (point == null)
						{
							continue;
						}

						LongRange r = new LongRange ();
						long p =  tolong(field,point);
						if (p == -1){
							continue;
						}

						r.setPointString(point);
						r.setPoint(p);

						if ( (flag.intValue() == 1)){
							r.setExcl(true);
						}

						rule.add(field,r);
						rule1.add(field,r);
					}
					
					//PortProtocolCriteria

					Iterator j3 = null;
					j3 =  sqrydo.getRows("PortProtocolCriteria",new Criteria(new Column("PortProtocolCriteria", "PROFILE_ID"),fid,QueryConstants.EQUAL));

					int subcnt3 = 0;
					for(subcnt3 = 0;j3.hasNext();subcnt3++)
					{
						Row subrow =  (Row)j3.next();
						if( subrow == null ){
	  						continue;
	  					}

	  					Integer field = FieldCatalog.getInstance().getId("PROTOCOL");
	  					// The protocol condition goes into both rules, while the port range below
	  					// goes into only one side each.
	  					String point = Integer.toString(((Integer)subrow.get("PROT_ID")).intValue() ) ;

	  					Integer flag = new Integer(0);
	  					if (point == null)
	  					{
	  						continue;
	  					}

	  					LongRange r = new LongRange ();
	  					long p =  tolong(field,point);
	  					if (p == -1){
	  						continue;
	  					}
	  					r.setPointString(point);
	  					r.setPoint(p);

						if( (flag.intValue() == 1)){
							r.setExcl(true);
						}
						rule.add(field,r);
						rule1.add(field,r);

						// For START_PORT 80 and END_PORT 443, this rule gets SPORT 80–443 and
						// rule1 gets DPORT 80–443.
						Integer field1 = FieldCatalog.getInstance().getId("SPORT");
						String point1 = Integer.toString(((Integer)subrow.get("START_PORT")).intValue());
						String point2 = Integer.toString(((Integer)subrow.get("END_PORT")).intValue());

						Integer flag1 = new Integer(0);
						LongRange r1 = new LongRange ();

						long start = tolong(field1,point1);
						long end = tolong(field1,point2);

						r1.setStartString(point1);
						r1.setEndString(point2);
						r1.setStart(start);
						r1.setEnd(end);

						if( (flag1.intValue() == 1)){
							r1.setExcl(true);
						}
						rule.add(field1,r1);

						Integer field2 = FieldCatalog.getInstance().getId("DPORT");
						String point11 = Integer.toString(((Integer)subrow.get("START_PORT")).intValue());
						String point21 = Integer.toString(((Integer)subrow.get("END_PORT")).intValue());

						Integer flag11 = new Integer(0);
						LongRange r11 = new LongRange ();


						long start1 = tolong(field2,point11);
						long end1 = tolong(field2,point21);

						r11.setStartString(point11);
						r11.setEndString(point21);
						r11.setStart(start1);
						r11.setEnd(end1);

						if( (flag11.intValue() == 1)){
							r11.setExcl(true);
						}
						rule1.add(field2,r11);


					}//end of loop for PortProtocolCriteria


					//DIP and SIP
					Iterator j2 = null;
					j2 =  sqrydo.getRows("AlertIPCriteria",new Criteria(new Column("AlertIPCriteria", "PROFILE_ID"),fid,QueryConstants.EQUAL));

					int subcnt2 = 0;
					for(subcnt2 = 0;j2.hasNext();subcnt2++)
					{
						Row subrow =  (Row)j2.next();
						if( subrow == null ){
						continue;
					}

					Integer field = FieldCatalog.getInstance().getId("SIP");
					Integer field1 = FieldCatalog.getInstance().getId("DIP");


					// IP_TYPE chooses the form: a single address, a start/end range, or a network
					// plus mask turned into a range.
					int ip_type = ((Integer)subrow.get("IP_TYPE")).intValue();

					if (ip_type == AlertConstants.IP_ADDRESS){
						String point	= "";
						point = (String)subrow.get("START_IP");
						Integer flag = new Integer(0);

						if (point == null)
						{
							continue;
						}
						LongRange r = new LongRange ();
						long p = tolong(field,point);
						if (p == -1){
							continue;
						}
						r.setPointString(point);
						r.setPoint(p);

						if( (flag.intValue() == 1)){
							r.setExcl(true);
						}

						// If the DIP conversion below fails, the loop continues but the SIP
						// condition already added to rule stays in place.
						rule.add(field,r);


						if (point == null)
						{
							continue;
						}
						LongRange r1 = new LongRange ();
						long p1 = tolong(field1,point);
						if (p1 == -1){
							continue;
						}
						r1.setPointString(point);
						r1.setPoint(p1);

						if( (flag.intValue() == 1)){
							r1.setExcl(true);
						}

						rule1.add(field1,r1);

					}
					else if (ip_type == AlertConstants.IP_RANGE){
						String start	= "";
						String end	= "";
						start = (String)subrow.get("START_IP");
						end = (String)subrow.get("END_IP");
						Integer flag = new Integer(0);

						if (start == null || end == null)
						{
							continue;
						}
						LongRange r = new LongRange ();
						long s = tolong(field,start);
						long e = tolong(field,end);
						if (s == -1 || e == -1){
							continue;
						}
						r.setStartString(start);
						r.setEndString(end);
						r.setStart(s);
						r.setEnd(e);

						if( (flag.intValue() == 1)){
							r.setExcl(true);
						}

						rule.add(field,r);


						if (start == null || end == null)
						{
							continue;
						}
						LongRange r1 = new LongRange ();
						long s1 = tolong(field1,start);
						long e1 = tolong(field1,end);
						if (s1 == -1 || e1 == -1){
							continue;
						}
						r1.setStartString(start);
						r1.setEndString(end);
						r1.setStart(s1);
						r1.setEnd(e1);

						if( (flag.intValue() == 1)){
							r1.setExcl(true);
						}

						rule1.add(field1,r1);
					}
					else if (ip_type == AlertConstants.IP_NETWORK){
							String net 	= "";
							String mask 	= "";
							net = (String)subrow.get("START_IP");
							mask = (String)subrow.get("IP_MASK");
							Integer flag = new Integer(0);
							if (net == null || mask == null){
								continue;
							}
							long n = tolong(field,net);
							long m = tolong(field,mask);
							if ( n == -1 || m == -1){
								continue;
							}
							LongRange r = new LongRange ();
							// The range bounds come from NbaUtil.getNetIp and
							// NbaUtil.getBroadcastIp applied to the parsed network and mask.
							r.setStart(NbaUtil.getNetIp(n,m));
							r.setEnd(NbaUtil.getBroadcastIp(n,m));
							if( (flag.intValue() == 1)){
								r.setExcl(true);
							}

							rule.add(field,r);

							if (net == null || mask == null){
								continue;
							}
							long n1 = tolong(field1,net);
							long m1 = tolong(field1,mask);
							if ( n1 == -1 || m1 == -1){
								continue;
							}
							LongRange r1 = new LongRange ();
							r1.setStart(NbaUtil.getNetIp(n1,m1));
							r1.setEnd(NbaUtil.getBroadcastIp(n1,m1));
							if( (flag.intValue() == 1)){
								r1.setExcl(true);
							}
							rule1.add(field1,r1);

						}//end of else


				}//end of loop for AlertIPCriteria

				// Each rule is added even with no conditions; add leaves the decision to
				// Rule.isValid.
				add(rule);

				if (rule1 != null)
				{

					// Maps each profile id to its destination rule id, for example 7 to 10007.
					alertIDMap.put(fid,(fid.intValue()+10000));
					add(rule1);

				}

				}//end of if fid !=null

			}//end of loop for AlertProfile

			}
			catch(Exception ex)
			{
				// An exception stops the remaining profiles from loading, but rules already added
				// stay in the set.
				ex.printStackTrace();
			}

		}
		public void clear(){
			rset.clear();
		}

		/**
		 * Returns -1 for a null field id, for a formatizer result of null, or for any exception,
		 * so -1 is the failure value. Without a formatizer the string is parsed as a decimal long;
		 * otherwise the field's formatizer converts it.
		 */
		public long tolong(Integer fid,String value){

			if (fid == null){
					return -1;
				}
		  	try{
			  	Field field = FieldCatalog.getInstance().get(fid);
			  	Formatizer formatizer = field.getFormatizer();
			  	if( formatizer == null ){
					return Long.parseLong(value);
			  	}

			  	Long val = formatizer.toLong(value);
			  	return ( val == null ) ? -1 : val.longValue();
		  	}
		  	catch(Exception nfex){
			  	nfex.printStackTrace();
			  	return -1;
		  	}

	   	}//end of tolong method

		/**
		 * Only the first matching ApplicationNames row is used. Its APP_ID is returned as a
		 * decimal string, and null is returned when there is no match or the query throws.
		 */
		public String  getAppID (String appName){

			try{
				SelectQuery sqry = new SelectQueryImpl(new Table("ApplicationNames"));
				sqry.addSelectColumn(new Column(null, "*"));
				sqry.setCriteria(new Criteria(new Column("ApplicationNames", "APP_NAME"), (Object)appName, QueryConstants.EQUAL));
					DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
					Iterator itr = sqrydo.getRows("ApplicationNames");
					if (!itr.hasNext()){
							return null;
						}

					Row row = (Row)itr.next();
					return Integer.toString(((Integer)row.get("APP_ID")).intValue());

				}catch(Exception ee){
							ee.printStackTrace();
							return null;
					}

			}//end of getAppID

		/**
		 * Replacing by id means a rule with an existing id overwrites the old one. As in remove,
		 * the new session is compiled first and swapped in only when a session already exists.
		 */
		public  void update(Rule rule)
		{
			synchronized (AlertFilterCatalog.class)
			{
			if( rset != null ){
				rset.remove(rule.getId());
				rset.add(rule);
				RulesSession rsession = new RulesSession(rset);
				rsession.build();
				if( rses != null ){
					synchronized (rses)
					{
						rses.clear();
						rses = rsession;
					}
				}
			}
			}
		}

		/**
		 * Looks in the compiled session's rule set, so rules added since the last build are not
		 * found.
		 */
		public Rule getRule(int ruleID){
			if (rses != null){
				return (Rule)rses.getRuleSet().get(new Integer(ruleID));
			}
				return null;
		}
		/**
		 * Removes the rule from the set and the session; the profile row itself is not changed, so
		 * enableRule can load it again.
		 */
		public void disableRule(int ruleID){
			if (rses != null){
				Rule rule = getRule(ruleID);
				if (rule != null){
						remove(rule);
					}
			}
		}//end of disablerule

		/**
		 * Reloads just this profile from the database into the set and then recompiles the
		 * session.
		 */
		public void enableRule(int ruleID){
			selectConf(ruleID);
   			this.build();
		}//end of enablerule

}
