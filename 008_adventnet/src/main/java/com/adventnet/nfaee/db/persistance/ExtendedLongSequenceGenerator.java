/*
 * Supplies the start value for a sequence. If the edition is not enterprise, or the sequence name
 * is not a key in the ExtendedLongSequenceList properties, it uses the parent's value. Otherwise
 * every listed sequence starts at the CURRENTBATCHEND stored in the SeqGenState row named
 * server.startLongidrange. The properties are loaded when the class initializes, and loading is
 * tried again on later calls while no entries have been found.
 */
package com.adventnet.nfaee.db.persistance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.db.persistence.TestSequenceGenerator;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the <CODE> SequenceGenerator </CODE> to get the new value for sequence table
 */
public class ExtendedLongSequenceGenerator extends TestSequenceGenerator {

	private static String enterpriseTxt = NFAEEConstants.SERVER_CONF_DIR+ File.separator+ "NFAEE" + File.separator + "ExtendedLongSequenceList.properties";

	private static long startID = -1 ;

	/**
	 * Only the presence of `name` as a key matters; the property's value is never read.
	 */
	public Object getStartValue() {
		if(!NFAEEUtil.getInstance().isEnterpriseEdition()){
			return super.getStartValue();
		} 

		// A null here means the earlier load found no file or no entries, so each call retries
		// until at least one property loads.
		if(longSequenceGen == null) {
			longSequenceGen = getInstallProperties();
		}
		if(longSequenceGen == null || !longSequenceGen.containsKey(name)){
			return super.getStartValue();
		}

		long stID = getStartID();
		LOGGER.log(Level.INFO, " setting the Long sequence value for {0} and {1}",new Object[] {name, stID});
		return stID;

	}

	private long getStartID(){

		try{

			if(startID != -1 ){
				return startID;
			}
			String seqState = "SeqGenState";
			SelectQueryImpl sql = new SelectQueryImpl(new Table(seqState));
			sql.addSelectColumn(new Column(seqState, "*"));
			// Selects the one SeqGenState row whose SEQNAME is server.startLongidrange; its
			// CURRENTBATCHEND is the start value shared by every listed sequence.
			sql.setCriteria(new Criteria(new Column(seqState, "SEQNAME"),"server.startLongidrange", 0));
			DataObject dobj = DataAccess.get(sql);
			return (Long)dobj.getFirstValue(seqState,"CURRENTBATCHEND");
		}catch(Exception exp){
			exp.printStackTrace();
		}
		// Reached only when the query fails or the value is missing; for example, a null
		// CURRENTBATCHEND throws while being unboxed to long, is printed, and ends here, so no
		// default value is ever returned.
		throw new IllegalStateException("Unable to read the start value of the long id range");

	}

	/**
	 * Static fields initialize in textual order, so enterpriseTxt is already set here; if this
	 * line came first, new File(null) would throw, the catch would absorb it, and this would be
	 * null.
	 */
	private static Properties longSequenceGen = getInstallProperties();

	/**
	 * Returns null rather than an empty Properties when the file is missing, unreadable or empty;
	 * callers read null as "no extended long sequences".
	 */
	private static Properties getInstallProperties() {
		Properties eProps = new Properties();
		try {
			File enterpriseTxtFile = new File(enterpriseTxt);
			try (FileInputStream in = new FileInputStream(enterpriseTxtFile)) {
				eProps.load(in);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return eProps.size() > 0 ? eProps:null ;
	}

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
}
