/*
 * Maps DataCenterObject records to a relational table keyed by NAME. init builds four
 * parameterized SQL strings once and stores the IDs returned by the RelationalAPI in static fields
 * that every instance shares. The getStatementsFor methods fetch a statement by its ID, bind
 * values taken from the object, and append the wrapper to whatever statements the superclass
 * returned. init must run before any getStatementsFor call, because until then every ID holds the
 * int default 0.
 */
package com.calvodex.opmanager.server.datacenter;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.store.relational.RelationalManagedObject;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalDataCenterObject extends RelationalManagedObject
{
/**
 * Guards statement registration, so a later init call on any instance only runs super.init and
 * reuses the same IDs.
 */
static boolean initialized = false;
static int psIDForGet;
static int psIDForAdd;
static int psIDForDelete;
static int psIDForUpdate;

public void init(RelationalAPI relapi)
{
	super.init(relapi);

	if ( initialized )
	{
		return;
	}

	String prepareSqlStringForGet = "select * from " + "DataCenterObject" + " where ( " + RelationalUtil.getAlias("NAME") + " = ? )";
	psIDForGet = relapi.getPreparedStatementID (prepareSqlStringForGet);

	// The insert lists no columns, so the five placeholders must follow the table's own column
	// order; getStatementsForAdd binds them as moID, name, powerCapacity, temperatureCapacity,
	// unManageEqPower.
	String prepareSqlStringForAdd = "insert into " + "DataCenterObject" + " values (  ?, ?, ?, ?, ?  )";    
	psIDForAdd = relapi.getPreparedStatementID (prepareSqlStringForAdd);

	// Sets NAME and the three numeric columns, and also uses NAME as the WHERE key; see
	// getStatementsForUpdate for how both are bound.
	String prepareSqlStringForUpdate = "update " + "DataCenterObject" + " set " + RelationalUtil.getAlias("NAME")+" = ?"+","+RelationalUtil.getAlias("POWERCAPACITY")+" = ?"+","+RelationalUtil.getAlias("TEMPERATURECAPACITY")+" = ?"+","+RelationalUtil.getAlias("UNMANAGEEQPOWER")+" = ?  where ( " + RelationalUtil.getAlias("NAME") + " = ? )";
	psIDForUpdate = relapi.getPreparedStatementID (prepareSqlStringForUpdate);

	String prepareSqlStringForDelete = "delete from " + "DataCenterObject" + " where ( " + RelationalUtil.getAlias("NAME") + " = ? )";
	psIDForDelete = relapi.getPreparedStatementID (prepareSqlStringForDelete);

	initialized = true;
}

public boolean fillProperties(DBInterface dbObj, Properties p)
{
	DataCenterObject obj = (DataCenterObject) dbObj;

	// A missing name rejects the fill, since NAME is the key used by the get, update and delete
	// statements.
	if ( p == null || p.getProperty("name") == null )
	{
		return false;
	}

	obj.setName ( p.getProperty("name") );
	// The whole Properties object is kept, and the add and update builders later read their column
	// values from it.
	obj.setProperties( p );

	return true;
}

//Overwritten methods

    public Vector getStatementsForGet(String[] args)
	{
        Vector v = super.getStatementsForGet(args);
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement( psIDForGet );    	        PreparedStatement preparedStatementForGet = ps.getPreparedStatement();
    	// When no statement is available, the superclass statements are returned without this
    	// table's lookup.
    	if ( preparedStatementForGet != null )
		{
			try 
			{
				// args[0] is the NAME to look up; an empty args array throws
				// ArrayIndexOutOfBoundsException, which the SQLException handler does not catch.
				preparedStatementForGet.setString(1,args[0]);
				v.addElement(ps);
			}catch(SQLException sqle)
			{
				NmsLogMgr.TOPOERR.fail( "Exception setting prepared statement for DataCenterObject "+args[0]+":" , sqle);
			}
		}
        return v;
        }
        

    /**
     * These overrides only delegate, keeping the superclass behaviour for custom statements and
     * for filling objects from a ResultSet.
     */
    public Vector getCustomStatements(DBInterface dbObj, String[] args){
                return super.getCustomStatements( dbObj,args);
                }
                
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key){
                super.fillCustomProperties( dbObj,rs,key);
                }
                
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement prstmt){
                super.fillCustomProperties( dbObj,rs,prstmt);
                }
				
    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id){
                super.fillCustomProperties( dbObj,rs,id);
                }

//Overwritten methods complete


    public Vector getStatementsForAdd(DBInterface dbObj)
	{
		DataCenterObject obj = (DataCenterObject) dbObj;
		Vector v = super.getStatementsForAdd(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement( psIDForAdd );
    	PreparedStatement preparedStatementForAdd = ps.getPreparedStatement();
		if ( preparedStatementForAdd != null )
		{
			Properties p = obj.getProperties();
			try
			{
				// Each numeric property goes through Long.parseLong, so a missing (null) or
				// non-numeric value throws NumberFormatException; that escapes the SQLException
				// handler and reaches the caller without the statement being added.
				preparedStatementForAdd.setLong(1, Long.parseLong(p.getProperty("moID"))  );
preparedStatementForAdd.setString(2, db2str( p.getProperty("name") ));
preparedStatementForAdd.setLong(3, Long.parseLong(p.getProperty("powerCapacity"))  );
preparedStatementForAdd.setLong(4, Long.parseLong(p.getProperty("temperatureCapacity"))  );
preparedStatementForAdd.setLong(5, Long.parseLong(p.getProperty("unManageEqPower"))  );
				v.addElement( ps );
			}catch ( SQLException sqle)
			{
				NmsLogMgr.TOPOERR.fail( "Exception setting preparedStatement for DataCenterObject :" , sqle);
			}
		}
		return v;
	}

	public Vector getStatementsForDelete(DBInterface dbObj)
	{
		DataCenterObject obj = (DataCenterObject) dbObj;
		Vector v = super.getStatementsForDelete(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement( psIDForDelete );
		PreparedStatement preparedStatementForDelete = ps.getPreparedStatement();
		if ( preparedStatementForDelete != null )
		{
			try 
			{
				obj.getProperties();
// Delete is keyed by getName(), while add and update read the name property; fillProperties sets
// both from the same value.
preparedStatementForDelete.setString(1, db2str(obj.getName())  );
				v.addElement( ps );
			}catch (SQLException sqle)
			{
				NmsLogMgr.TOPOERR.fail( "Exception setting preparedStatement for DataCenterObject :" , sqle);
			}
		}

		return v;
	}

	public Vector getStatementsForUpdate(DBInterface dbObj)
	{
		DataCenterObject obj = (DataCenterObject) dbObj;
		Vector v = super.getStatementsForUpdate(dbObj);
		PreparedStatementWrapper ps = relapi.fetchPreparedStatement( psIDForUpdate );
		PreparedStatement preparedStatementForUpdate = ps.getPreparedStatement();
		if ( preparedStatementForUpdate != null )
		{
			Properties p = obj.getProperties();

			try 
			{
				// Parameters 1 and 5 both come from the name property, so the row is found by its
				// current name and NAME is written back unchanged; no row matches unless a stored
				// NAME already equals it.
				preparedStatementForUpdate.setString(1, db2str( p.getProperty("name") ));
// The same parse rule as in add applies: a missing or non-numeric value throws
// NumberFormatException past the SQLException handler.
preparedStatementForUpdate.setLong(2, Long.parseLong(p.getProperty("powerCapacity"))  );
preparedStatementForUpdate.setLong(3, Long.parseLong(p.getProperty("temperatureCapacity"))  );
preparedStatementForUpdate.setLong(4, Long.parseLong(p.getProperty("unManageEqPower"))  );
preparedStatementForUpdate.setString(5, db2str(p.getProperty("name")) );
				v.addElement( ps );
			}catch (SQLException sqle)
			{
				NmsLogMgr.TOPOERR.fail( "Exception setting preparedStatement for DataCenterObject :" , sqle);
			}

		}

		return v;
	}

}
