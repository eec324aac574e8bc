/*
 * Loads alert profiles from the database into OR and AND rule sets, matches aggregated flow events
 * against those sets, and sends mail and SMS for the matching profiles. It also edits the profile
 * tables. selectConf reads one joined query row by row and builds one NbaAlertProfile per
 * PROFILE_ID, adding stream, problem and field ranges as rows arrive. It records per field whether
 * include or exclude rows were seen, then fillAllRange pads fields with full-span ranges once
 * every row is read. getAlertIds uses the inherited orRuleses and andRuleses for matching. The
 * update and delete methods write through the persistence layer and then call the inherited
 * reinit.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.OPMSMSManager;
import com.adventnet.nba.client.api.NbaApiQueryUtil;
import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.AttackProfile;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.NbaAlertProfile;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.alerting.SendAlertMail;
import com.adventnet.netflow.nba.data.IpList;
import com.adventnet.netflow.nba.data.NBAMailConfig;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class NBAAttackProfile extends AttackProfile 
{
	/**
	 * Lower bound of the full interface range built by setminmaxval.
	 */
	private static final Long LONG_MIN_VAL = 0L;
	/**
	 * One less than Long.MAX_VALUE (9223372036854775807); used as the upper bound of the full
	 * interface range.
	 */
	private static final Long LONG_MAX_VAL = 9223372036854775806L;
	private static NBAAttackProfile apro = null;
	private static final String LONG_MAX_STR = String.valueOf(LONG_MAX_VAL);
	private static final String LONG_MIN_STR = String.valueOf(LONG_MIN_VAL);
	/**
	 * Display strings for the whole IPv6 span, stored next to the numeric NbaUtil.MINIPV6 and
	 * MAXIPV6 bounds.
	 */
	private static final String IPV6_MIN_STR = "0:0:0:0:0:0:0:0";
	private static final String IPV6_MAX_STR = "FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF";
	/**
	 * Category id given to every rule that selectConf builds.
	 */
	private static final Integer ATTACK_CTGY = Integer.valueOf( 102 );

	/**
	 * Creates the shared instance when the class loads; the constructor hands it to setInstance,
	 * and getInstance returns it.
	 */
	static 
	{
		apro = new NBAAttackProfile();
	}
	
	public NBAAttackProfile()
     	{
		super.setInstance(this);
	} 

	public static NBAAttackProfile getInstance() 
	{
		return apro;
	}

	/**
	 * Expects a GenEvent that carries all eight distribution fields read below. IP lists are split
	 * into IPv4 and IPv6 arrays, and the port and interface maps contribute only their keys. A
	 * null lookup result means no match. OR ids come first in the result, then AND ids: or [3,5]
	 * and and [7] give [3,5,7]. The method returns null when neither set matched, and then sends
	 * nothing.
	 */
	public Integer[] getAlertIds( Event e ) 
	{
		GenEvent aggE = (GenEvent) e;
		FieldCatalog fci = FieldCatalog.getInstance();

		Integer stmid = aggE.getStream();
		Integer pblmid = aggE.getProblem().getId();

		IpList siplist = (IpList) aggE.get( fci.getId( "LDIST_SIP" ) );
		Object[] siparr = siplist.getIpv4List();
		Object[] sipv6arr = siplist.getIpv6List();

		IpList diplist = (IpList) aggE.get( fci.getId( "LDIST_DIP" ) );
		Object[] diparr = diplist.getIpv4List();
		Object[] dipv6arr = diplist.getIpv6List();

		IpList riplist = (IpList) aggE.get( fci.getId( "LDIST_RIP" ) );
		Object[] riparr = riplist.getIpv4List();
		Object[] ripv6arr = riplist.getIpv6List();

		// keySet of a TreeMap yields the keys in ascending order; the mapped counts are not passed
		// to the lookups.
		TreeMap sportlist = (TreeMap) aggE.get( fci.getId( "LDIST_SPORT" ) );
		Object[] sportarr = sportlist.keySet().toArray();
		
		TreeMap dportlist = (TreeMap) aggE.get( fci.getId( "LDIST_DPORT" ) );
		Object[] dportarr = dportlist.keySet().toArray();
		
		TreeMap inintflist = (TreeMap) aggE.get( fci.getId( "LDIST_IN_INTF" ) );
		Object[] ininftarr = inintflist.keySet().toArray();

		TreeMap outintflist = (TreeMap) aggE.get( fci.getId( "LDIST_OUT_INTF" ) );
		Object[] outintfarr = outintflist.keySet().toArray();

		Integer[] orAlert = orRuleses.lookupForNBAoralert( stmid, pblmid, siparr, sipv6arr, diparr, dipv6arr, riparr, ripv6arr, sportarr, dportarr, ininftarr, outintfarr );
		Integer[] andAlert = andRuleses.lookupForNBAandalert( stmid, pblmid, siparr, sipv6arr, diparr, dipv6arr, riparr, ripv6arr, sportarr, dportarr, ininftarr, outintfarr );
		
		ArrayList emailList = null;
		ArrayList smsList = null;
		NBAMailConfig mailConf = null;
		String profName = null;
		NbaAlertProfile p = null;
		HashMap eventDet = null;
		Integer[] result = null;
		// All three branches collect profiles the same way and differ only in how result is
		// formed.
		if ((orAlert != null) && (andAlert  != null) ) 
		{
			result = new Integer[ orAlert.length + andAlert.length];
			System.arraycopy( orAlert, 0, result, 0, orAlert.length );
			System.arraycopy( andAlert, 0, result, orAlert.length, ( result.length  - orAlert.length ) );
			emailList = new ArrayList();
			smsList = new ArrayList();
			eventDet = aggE.getEventDetailsForMail();	
			
			
			for (int i = 0; i< result.length; i++) {
				// Ids with no profile are skipped. A profile with both mail and SMS enabled puts
				// the same NBAMailConfig into both lists.
				p = getAlertProfile(result[i]);
				if (p != null) {
					mailConf = new NBAMailConfig( p, eventDet );
					if (p.isSendMail()) {
						emailList.add( mailConf );
					}
					if (p.isSendSMS()) { 
						smsList.add( mailConf );
					}						
				}		
			}	
		}
		else if (orAlert != null) {
			result = orAlert;			
			emailList = new ArrayList();
			smsList = new ArrayList();
			eventDet = aggE.getEventDetailsForMail();	

			for (int i = 0; i< result.length; i++) {
				p = getAlertProfile(result[i]);
				if (p != null) {
					mailConf = new NBAMailConfig( p, eventDet );
					if (p.isSendMail()) {
						emailList.add( mailConf );
					}
					if (p.isSendSMS()) { 
						smsList.add( mailConf );
					}						
				}		
			}				
		}
		else if (andAlert != null) {
			result = andAlert;			
			emailList = new ArrayList();
			smsList = new ArrayList();
			eventDet = aggE.getEventDetailsForMail();	

			for (int i = 0; i< result.length; i++) {
				p = getAlertProfile(result[i]);
				if (p != null) {
					mailConf = new NBAMailConfig( p, eventDet );
					if (p.isSendMail()) {
						emailList.add( mailConf );
					}
					if (p.isSendSMS()) { 
						smsList.add( mailConf );
					}	
				}
			}	
		}
		
		// The whole batch is offered to the mail queue in one call, and then the sender thread is
		// started.
		if ( (emailList != null) && (emailList.size() > 0) ) 
		{

			SendAlertMail.getInstance().getNbamailmap().offer( emailList );
			SendAlertMail.getInstance().startThread();
		}

		if ((smsList != null) && (smsList.size() > 0)) {
			for (int ik = 0; ik < smsList.size(); ik++) {
				NBAMailConfig  mailc = (NBAMailConfig ) smsList.get(ik);
				NbaAlertProfile pr = mailc.getProfile();
				if (pr.isSendSMS()) {
					OPMSMSManager.getInstance().sendSMS( pr.getSMS(), mailc.getSMSMessage(), "-3" );
				}
			}
		}
		return (result);
	}

	/**
	 * Adds an include range covering all of IPv6 space; fillRange uses it to pad IPv6 fields.
	 */
	private void setterIPV6minmax( Integer field, Rule rule ) 
	{
		Ipv6Range range = new Ipv6Range( new Ipv6( com.adventnet.nba.util.NbaUtil.MINIPV6 ), new Ipv6( com.adventnet.nba.util.NbaUtil.MAXIPV6 ) );
		range.setStartString( IPV6_MIN_STR );
		range.setEndString( IPV6_MAX_STR );
		rule.add( field, range );
	}

	/**
	 * Converts both strings with NbaUtil.getBigInt and keeps the strings for display. Flag 1 marks
	 * the range as an exclusion; any other value leaves it an include.
	 */
	private void setterIPV6( String start, String end, int flag, Integer field, Rule rule ) 
	{
		Ipv6Range range = new Ipv6Range( new Ipv6( com.adventnet.nba.util.NbaUtil.getBigInt( start ) ),
			new Ipv6(com.adventnet.nba.util.NbaUtil.getBigInt(end)) );
		range.setStartString( start );
		range.setEndString( end );
		if ( flag == 1 ) 
		{
                	range.setExcl( true );
             	}
		rule.add( field, range );
   	}	

	/**
	 * Adds an include range from 0 to LONG_MAX_VAL, covering every interface value.
	 */
	private void setminmaxval( Rule rule, Integer field ) 
	{
		LongRange lrange = new LongRange( LONG_MIN_VAL.longValue(), LONG_MAX_VAL.longValue() );
        	lrange.setStartString( LONG_MIN_STR );
        	lrange.setEndString( LONG_MAX_STR );
        	rule.add( field, lrange );
   	}

	/**
	 * The inherited tolong converts each bound for the given field. A -1 from either conversion
	 * drops the row without adding anything. For example, "80" to "443" with flag 0 adds an
	 * inclusive LongRange 80–443.
	 */
	private void setter(String sval, String endval, int flag, int field, Rule rule)
	{
		long lstart = -1;
		long lend = -1;
		if ( ((lstart = tolong(Integer.valueOf(field), sval)) == -1) || ((lend = tolong(Integer.valueOf(field), endval)) == -1) )
		{
			return;
		}
		LongRange lRange = new LongRange( lstart, lend );
		lRange.setStartString( sval );
		lRange.setEndString( endval );
		if ( flag == 1 ) 
		{
			lRange.setExcl(true);
		}
		rule.add(field, lRange);
	}
	/**
	 * Returns at once if either map is null or empty. AND profiles (ACTIONS 0) read row 0 of
	 * selfldList and all others read row 1. Each row is shared across every profile, not kept per
	 * profile.
	 */
	private void fillAllRange(HashMap<Integer,Rule> ruleMap, HashMap<Integer,int[]> exclMap, int[][] selfldList, int[] fldLst, HashSet andLst)
	{
		if(ruleMap == null || ruleMap.isEmpty() || exclMap == null || exclMap.isEmpty())
		{
			return;
		}
		for(Iterator<Integer> andIter = exclMap.keySet().iterator();andIter.hasNext();)
		{
			Integer pId = andIter.next();
			int indes = (andLst.contains(pId) ? 0 : 1);
			fillRange(ruleMap.get(pId),selfldList[indes], exclMap.get(pId), fldLst);
		}
	}
	private void fillRange(Rule rule, int[] filledLst, int[] ruleInExc, int[] fldLst)
	{
		if( ( filledLst[1] == 1 ) && ( ruleInExc[1] < 2 ) ) 
		{
			// 4294967295 is 2^32−1, the top IPv4 value; setter turns these addresses back into
			// longs through tolong.
			setter( com.adventnet.nba.util.NbaUtil.toAddr( 0L ), com.adventnet.nba.util.NbaUtil.toAddr( 4294967295L ), 0, fldLst[1], rule );
		}
		if( ( filledLst[2] == 1 ) && ( ruleInExc[2] < 2 ) ) 
		{
			setter( com.adventnet.nba.util.NbaUtil.toAddr( 0L ), com.adventnet.nba.util.NbaUtil.toAddr( 4294967295L ), 0, fldLst[2], rule );
		}

		if( ( filledLst[3] == 1 ) && ( ruleInExc[3] < 2 ) ) 
		{
			setterIPV6minmax( fldLst[3], rule );
		}
		if( ( filledLst[4] == 1 ) && ( ruleInExc[4] < 2 ) ) 
		{
			setterIPV6minmax( fldLst[4], rule );
		}
		if( ( filledLst[5] == 1 ) && ( ruleInExc[5] < 2 ) ) 
		{
			setter( NbaUtil.toAddr( 0L ), NbaUtil.toAddr( 4294967295L ), 0, fldLst[5], rule );
		}

		if( ( filledLst[6] == 1 ) && ( ruleInExc[6] < 2 ) ) 
		{
			setterIPV6minmax( fldLst[6], rule );
		}

		if( ( filledLst[7] == 1 ) && ( ruleInExc[7] < 2 ) ) 
		{
			setminmaxval( rule, fldLst[7] );
		}

		if( ( filledLst[8] == 1 ) && ( ruleInExc[8] < 2 ) ) 
		{
			setminmaxval( rule, fldLst[8] );
		}

		if( (filledLst[9] == 1 ) && ( ruleInExc[9] < 2 ) ) 
		{
			// 0–65535 spans every port number.
			setter( "0", "65535", 0, fldLst[9], rule );
		}

		if( ( filledLst[10] == 1 ) && ( ruleInExc[10] < 2 ) ) 
		{
			setter("0", "65535", 0, fldLst[10], rule );
		}
		return;
	}
	/**
	 * Each result row holds profile columns plus one field range, so one profile may span many
	 * rows. Per-profile settings are read only from the first row. Any exception is printed and
	 * ends the load before fillAllRange runs. The result set, statement and connection are closed
	 * in finally.
	 */
	public void selectConf( int key, RuleSet orruleset, RuleSet andruleset ) 
	{
		Connection con = null;
		Statement stmt1 = null;
		ResultSet rs1 = null;
		try
		{
			RelationalAPI rapi = RelationalAPI.getInstance();
			String qryStr = rapi.getSelectSQL(NbaApiQueryUtil.getProfileDetailsQuery( null ));
			con = rapi.getConnection();
			stmt1=con.createStatement();
			NbaAlertProfile rule = null;
			HashMap ruleMap = new HashMap();
			HashMap<Integer, int[]> exclFieldMap = new HashMap();
			HashSet andLst = new HashSet();
			int[] fldArry = getFieldList();
			// Row index is the FLAG value (0 or 1), column index is the FIELD code; setField fills
			// it and fillAllRange reads it.
			int[][] selfldArry =new int[2][11];
			rs1=stmt1.executeQuery(qryStr);
  			while ( rs1.next() ) 
			{
				Integer pid = rs1.getInt("PROFILE_ID");
				if(pid == null)
				{
					continue;
				}
				// ACTIONS 0 puts the profile in andLst and the AND rule set; any other value goes
				// to the OR set.
				int val = rs1.getInt( "ACTIONS" );
				if( ruleMap.containsKey( pid ) ) 
				{
					rule = (NbaAlertProfile) ruleMap.get( pid );			
				} 
				else 
				{
					rule = (NbaAlertProfile) getNewRule( pid, rs1.getString("PROFILE_NAME"), rs1.getString("PROFILE_DESC"), ATTACK_CTGY, rs1.getInt("STATE"));
					exclFieldMap.put(rule.getId(),new int[11]);
					if(val == 0)
					{
						andLst.add(pid);
					}
					String emailAddr = rs1.getString( "EMAIL_ADDRESS" );
					String smsno = rs1.getString( "SMS_NUMBER" );
					String maxcount = rs1.getString("TOPCOUNT");
					int maxCountInt = (maxcount != null && maxcount.length() > 0) ? Integer.parseInt(maxcount) : 100;

					if((maxcount != null) && (maxcount.length() > 0) ) 
					{	
						// A non-numeric TOPCOUNT makes Integer.parseInt throw, which the outer
						// catch ends up handling.
						rule.setCount( Integer.parseInt( maxcount ) );
					}	
					
					if((emailAddr != null) && (emailAddr.length() > 0) ) 
					{	
						rule.setEmailAddress( emailAddr );
						rule.setSendMail(Boolean.TRUE);

					}		
					if((smsno != null) && (smsno.length() > 0) ) 
					{	
						rule.setSMS( smsno );
						rule.setSendSMS(Boolean.TRUE);
					}	
				}
                  	 	// Every row adds point ranges from its STMID and PROBLEM columns.
                  	 	// addFieldRange parses them with Long.valueOf.
                  	 	addFieldRange( FieldCatalog.getInstance().getId("STREAM"), rs1.getString("STMID"), rule );
          	       	 	addFieldRange( FieldCatalog.getInstance().getId("PROBLEM"), rs1.getString("PROBLEM"), rule );
                                	

				int[] exclArr = exclFieldMap.get(pid);
                  		// FLAG 1 marks an exclusion, both in the range setters and in setField's
                  		// bits.
                  		int flag = Integer.valueOf(rs1.getInt("FLAG"));
				Integer type = rs1.getInt("FIELD");
				// Codes 1, 2, 5, 7, 8, 9 and 10 become long ranges, and IPv6 codes 3, 4 and 6
				// become Ipv6 ranges, each keyed by fldArry. Any other code adds no range but is
				// still passed to setField.
				switch(type.intValue()) 
                		{
                    			case 1:
                    			case 2:
                    			case 5:
                    			case 7:
                    			case 8:
                    			case 9:
                    			case 10:
                            			setter( rs1.getString("STARTVALUE"), rs1.getString("ENDVALUE"), flag, fldArry[type.intValue()], rule);
                        			break;
                    			case 3:
                    			case 4:
                    			case 6:
                        			setterIPV6(rs1.getString("STARTVALUE"), rs1.getString("ENDVALUE"), flag, fldArry[type.intValue()], rule);
                        			break;
                    			default:
                        			break;
                		}
				setField(selfldArry,type, exclArr, flag);

				// On a profile's first row only, the rule is placed in the OR or AND set, cached
				// in ruleMap, and registered through the one-argument add. Later rows reuse the
				// cached rule.
				if( ruleMap.containsKey(pid) == false) 
				{
					add( rule, Integer.valueOf( val ), orruleset, andruleset );
					ruleMap.put( pid, rule );
					add( (Rule) rule );
				}
			}
			// Padding waits until every row is read, because include and exclude rows for one
			// field may arrive on different rows.
			fillAllRange(ruleMap,exclFieldMap,selfldArry,fldArry,andLst);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs1 != null)
				{
					rs1.close();
				}
				if(stmt1 != null)
				{
					stmt1.close();
				}
				if(con != null)
				{
					con.close();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    	}

	/**
	 * A state of 1 is kept as 1; every other value is stored as 0.
	 */
	private Rule getNewRule( Integer pid, String name, String desp, Integer ctgy, Integer state ) 
	{
		Rule rule = new NbaAlertProfile();
		rule.setId(pid);
		rule.setName( name );
		rule.setDesp( desp );
		rule.setCtgy( ctgy );
               	if(state.intValue() == 1) 
		{
			rule.setState( 1 );	
		}
		else
		{
			rule.setState( 0 );
		}
		return rule;
	}

	/**
	 * Builds a single-point LongRange. Long.valueOf throws NumberFormatException on null or
	 * non-numeric text.
	 */
	private void addFieldRange(Integer field, String point, Rule rule)
	{
		LongRange range = new LongRange( Long.valueOf( point ).longValue() );
                range.setPointString( point );
                rule.add( field, range );
	}

    	/**
    	 * Marks fieldArry[flag][index]. exclval gains bit 1 for flag 1 and bit 2 otherwise, so an
    	 * include row plus an exclude row on DPORT give exclval[10]=3.
    	 */
    	private void setField(int[][] fieldArry,int index,int[] exclval,int orVal)
	{
	        fieldArry[orVal][index] = 1;
        	if(exclval != null)
		{
			exclval[index] |= (orVal == 1) ? 1 : 2;
        	}
    	}
	/**
	 * Maps FIELD codes 1–10 to catalog field ids. Index 0 is left as 0.
	 */
	private int[] getFieldList()
	{
		int[] valToRet = new int[11];
		valToRet[1] = FieldCatalog.getInstance().getId("SIP");
		valToRet[2] = FieldCatalog.getInstance().getId("DIP");
		valToRet[3] = FieldCatalog.getInstance().getId("SIPV6");
		valToRet[4] = FieldCatalog.getInstance().getId("DIPV6");
		valToRet[5] = FieldCatalog.getInstance().getId("RIP");
		valToRet[6] = FieldCatalog.getInstance().getId("RIPV6");
		valToRet[7] = FieldCatalog.getInstance().getId("IINTF");
		valToRet[8] = FieldCatalog.getInstance().getId("OINTF");
		valToRet[9] = FieldCatalog.getInstance().getId("SPORT");
		valToRet[10]= FieldCatalog.getInstance().getId("DPORT");
		return valToRet;
	}
	/**
	 * Sets STATE for every id in pId in one update. It returns true only when both the update and
	 * reinit succeed; otherwise the exception is printed and false is returned.
	 */
	public boolean updateStatus( String[] pId, int status ) 
	{
		UpdateQueryImpl updateQ = new UpdateQueryImpl("NBA_AlertProfile");
		updateQ.setUpdateColumn("STATE",status);		
		Criteria crit = new Criteria(new Column("NBA_AlertProfile","PROFILE_ID"), pId, 8);	
		Criteria oldcrit = updateQ.getCriteria();
		crit = (oldcrit == null) ? crit : oldcrit.or(crit);
		updateQ.setCriteria(crit);
		try
		{
			NbaPersistenceRemote.getPersistence().update(updateQ);
			reinit();
			return Boolean.TRUE;
		}
		catch (Exception ex ) 
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes NBA_FE_Alert rows one id at a time. A failed delete is printed and the loop moves
	 * on. The result is true if at least one delete did not throw, and false for an empty array.
	 */
	public boolean clearProfileEvents( String[] pId ) 
	{
		int i = 0;
		boolean deleted = false;
		while (i <  pId.length )			
		{
			Criteria crit = new Criteria( new Column( "NBA_FE_Alert", "PROFILE_ID" ), pId[i], 0 );
			try
			{
				DataAccess.delete( crit );
				deleted = true;
				i++;
			}
			catch (Exception ex ) 
			{
				ex.printStackTrace();
				i++; 
			}
		}
		return deleted;
	}

	/**
	 * Deletes the NBA_AlertProfile row with this id, then calls reinit; any exception gives false.
	 */
	public boolean removeAlertProfile(Integer profileID) {
		try {
                        NbaPersistenceRemote.getPersistence().constructDataObject();

			Criteria criteria = new Criteria( new Column( "NBA_AlertProfile" , "PROFILE_ID"  ) , profileID , 0 );
			DataAccess.delete( criteria );
			reinit();
			return Boolean.TRUE;
		} catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * reinit runs only when updateDB reports success.
	 */
	public boolean updateAlertProfile(ArrayList p, String[] pmbStmList, ArrayList frangeList, int maxFid, boolean isUpdate) {
		if( updateDB(p, pmbStmList, frangeList, maxFid, isUpdate) ) 
		{
			reinit();					
			return Boolean.TRUE;
		} 
		return Boolean.FALSE;
	}

	/**
	 * p is positional: 0 id, 1 name, 2 desc, 3 state, 4 actions, 5 email, 6 SMS, 7 top count. A
	 * new profile deletes any row with the same id and queues a fresh one. An update changes every
	 * column except name and state, then deletes the profile's existing filters.
	 */
	private boolean updateDB( ArrayList p, String[] pmbStmList, ArrayList frangeList, int maxfilterID, boolean isUpdate) {	
		boolean val = Boolean.TRUE ;
		try {
			Row prow, sfrow, frow;
			Integer pId = (Integer) p.get(0);
			
			DataObject dobj = NbaPersistenceRemote.getPersistence().constructDataObject();
			if(isUpdate == false)
			{
				Criteria criteria = new Criteria( new Column( "NBA_AlertProfile" , "PROFILE_ID"  ) , pId , 0 );
				DataAccess.delete( criteria );
				prow = new Row("NBA_AlertProfile");
				prow.set("PROFILE_ID", pId);
				prow.set("PROFILE_NAME",(String) p.get(1));
				prow.set("PROFILE_DESC",(String) p.get(2));	
				prow.set("STATE", (Integer) p.get(3));	
				prow.set("ACTIONS", (Integer) p.get(4));	
				prow.set("EMAIL_ADDRESS",(String) p.get(5));	
				prow.set("SMS_NUMBER",(String) p.get(6));	
				prow.set("TOPCOUNT",(String) p.get(7));	
				dobj.addRow(prow);	
			}
			else
			{
				UpdateQueryImpl updateQ = new UpdateQueryImpl("NBA_AlertProfile");
				updateQ.setUpdateColumn("PROFILE_DESC",(String) p.get(2));	
				updateQ.setUpdateColumn("EMAIL_ADDRESS",(String) p.get(5));	
				updateQ.setUpdateColumn("SMS_NUMBER",(String) p.get(6));	
				updateQ.setUpdateColumn("ACTIONS", (Integer) p.get(4));	
				updateQ.setUpdateColumn("TOPCOUNT",(String) p.get(7));
				Criteria crit = new Criteria(new Column("NBA_AlertProfile","PROFILE_ID"), pId, 0);
				Criteria oldcrit = updateQ.getCriteria();
				crit = (oldcrit == null) ? crit : oldcrit.or(crit);
				updateQ.setCriteria(crit);
				// A failed column update is printed only; the filters are still rewritten.
				try
				{
					NbaPersistenceRemote.getPersistence().update(updateQ);
				}
				catch (Exception ex)	
				{
					ex.printStackTrace();
				}
				Criteria delcrit = new Criteria( new Column( "NBA_Alert_Filter" , "PROFILE_ID"  ) , pId , 0 );
				DataAccess.delete( delcrit );
			}
			String[] pstrm;
			Integer filterID;
			int filterSize = pmbStmList.length;
			// Each entry has the form "PROBLEM_STMID" and gets a new FID counting up from
			// maxfilterID+1. Every frangeList entry [field, start, end, flag] is copied under each
			// FID. For example, ["4_2","5_2"] with maxfilterID 10 gives FIDs 11 and 12, and each
			// range is written twice.
			for( int i = 0; i < filterSize; i++ ) 
			{
				pstrm = pmbStmList[i].split("_");

				sfrow = new Row("NBA_Alert_Filter");
				filterID = ++maxfilterID;
				sfrow.set("FID", filterID);
				sfrow.set("PROFILE_ID",pId);
				sfrow.set("STMID", pstrm[1] );
                      		sfrow.set("PROBLEM", pstrm[0]);
				sfrow.set("STATUS", 1);	
				dobj.addRow(sfrow);	

				int j;
				int fSize = (frangeList == null || frangeList.size() == 0) ? 0 : frangeList.size();
				String[] fDet;

                               	for ( j = 0; j < fSize; j++ ) 
				{
                                	fDet = (String[]) frangeList.get(j);
                                
	                                 frow =new Row("NBA_Alert_FilterFieldRange");
                                         frow.set("FID", filterID);
                                         frow.set("FIELD", fDet[0]);
                                         frow.set("STARTVALUE", fDet[1]);
                                         frow.set("ENDVALUE", fDet[2]);
                                         frow.set("FLAG", fDet[3]);
					if(frow != null) 
					{	
                                         dobj.addRow(frow);
					} 
                                }
			}
			// All queued profile, filter and range rows are written in one add call.
			dobj = NbaPersistenceRemote.getPersistence().add(dobj);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			val = Boolean.FALSE;
		}
		return val;
	}
}
