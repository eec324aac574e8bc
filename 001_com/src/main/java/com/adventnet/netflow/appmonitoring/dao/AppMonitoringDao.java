/*
 * Stores each app-monitoring service in NFA_AppMonitoring, one row per PRODUCTNAME, and its
 * key/value props in NFA_AppMonitoringProps, linked by AppMonitoringID to the service row's ID,
 * through DataAccess. Both add and update write the service row first and then replace its props
 * through setAppMonitoringProps. These are separate writes, so a props failure leaves the service
 * row already written and still throws. Read methods log and swallow errors, returning null or an
 * empty list. Write methods wrap errors in AppMonitoringException with APPMONITORING_DB_ERROR_CODE
 * and the localized common_db_error message.
 */
package com.adventnet.netflow.appmonitoring.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.appmonitoring.AppMonitoringConstants;
import com.adventnet.netflow.appmonitoring.exceptions.AppMonitoringException;
import com.adventnet.netflow.appmonitoring.model.AppMonitoringPropsModel;
import com.adventnet.netflow.appmonitoring.model.AppMonitoringServiceModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppMonitoringDao {

    private static final Logger LOGGER = Logger.getLogger(AppMonitoringDao.class.getName());
    private static AppMonitoringDao instance = null;

    /**
     * A lazily created singleton that holds no state of its own.
     */
    public static AppMonitoringDao getInstance(){
    if(instance != null){
        return instance;
    }
    synchronized(AppMonitoringDao.class){
        if(instance == null){
            instance = new AppMonitoringDao();
        }
    }
    return instance;
    }

    /**
     * Selects every column of the service row whose PRODUCTNAME equals the argument. It returns
     * null when no row matches, when the row has no ID, or when the query throws, so callers
     * cannot tell "not configured" from a database failure.
     */
    public AppMonitoringServiceModel getAppMonitoringSerivce(String productName){
        AppMonitoringServiceModel appServiceModel = null;
        try{
            SelectQuery sq = new SelectQueryImpl(new Table(AppMonitoringConstants.APPMONITORING_TABLE_NAME));
            sq.addSelectColumn(new Column(AppMonitoringConstants.APPMONITORING_TABLE_NAME, "*"));
            sq.setCriteria(new Criteria(new Column(AppMonitoringConstants.APPMONITORING_TABLE_NAME, "PRODUCTNAME"),productName,QueryConstants.EQUAL));
            DataObject obj = DataAccess.get(sq);
            Row row = obj.getRow(AppMonitoringConstants.APPMONITORING_TABLE_NAME);
            if(row != null && row.get("ID") != null){
                appServiceModel = new AppMonitoringServiceModel(row);
            }
            LOGGER.log(Level.INFO, "AppMonitoring :: RETRIEVED VALUES FOR SERVICE {0}", productName);
        }catch(Exception e){
            LOGGER.log(Level.WARNING, "AppMonitoring :: ERROR WHILE GETTING SERVICE "+productName+" "+e);
            e.printStackTrace();
        }
        return appServiceModel;
    }

    /**
     * Inserts only when no service row exists for the product name. If one exists, nothing is
     * written (props included) and the passed model is returned unchanged, still logged as
     * success.
     */
    public AppMonitoringServiceModel addAppMonitoringService(AppMonitoringServiceModel appMonitoringModel) throws AppMonitoringException{
        try{
            AppMonitoringServiceModel dbAppMonitoringModel = getAppMonitoringSerivce(appMonitoringModel.getProductName());
            if(dbAppMonitoringModel == null || dbAppMonitoringModel.getProductName() == null){
                DataObject writeDO = DataAccess.constructDataObject();
                Row row = new Row(AppMonitoringConstants.APPMONITORING_TABLE_NAME);
                writeDO.addRow(appMonitoringModeltoRow(appMonitoringModel, row));
                DataObject addedObj = DataAccess.add(writeDO);
                Row addedRow = addedObj.getRow(AppMonitoringConstants.APPMONITORING_TABLE_NAME);
                // The ID is assigned on insert and read back from the returned DataObject. It then
                // becomes the AppMonitoringID for every prop row.
                appMonitoringModel.setAppMontoringProps(setAppMonitoringProps(appMonitoringModel.getAppMontoringProps(), (Long) addedRow.get("ID")));
            }
            LOGGER.log(Level.INFO, "AppMonitoring :: SUCCESSFULLY CONFIGURED THE AppMonitoring SERVICE-"+appMonitoringModel.getProductName());
            return appMonitoringModel;
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, "AppMonitoring :: ERROR WHILE CONFIGURING THE SERVICE");
            ex.printStackTrace();
            // The wrapper carries only the localized generic message; the original exception is
            // printed but not chained.
            throw new AppMonitoringException(AppMonitoringConstants.APPMONITORING_ERROR_CODES.get("common_db_error"), AppMonitoringConstants.APPMONITORING_DB_ERROR_CODE);
        }
    }

    /**
     * A null product name writes nothing and returns the model. Otherwise a service row for that
     * name must already exist: if it does not, getRow yields no row, the mapping call fails, and
     * the caller gets the DB error code. Call addAppMonitoringService first.
     */
    public AppMonitoringServiceModel updateAppMonitoringService(AppMonitoringServiceModel appMonitoringModel) throws AppMonitoringException{
        try{
            if(appMonitoringModel.getProductName() != null){
                SelectQuery sq = new SelectQueryImpl(new Table(AppMonitoringConstants.APPMONITORING_TABLE_NAME));
                sq.addSelectColumn(new Column(AppMonitoringConstants.APPMONITORING_TABLE_NAME, "*"));
                sq.setCriteria(new Criteria(new Column(AppMonitoringConstants.APPMONITORING_TABLE_NAME, "PRODUCTNAME"),appMonitoringModel.getProductName(),QueryConstants.EQUAL));
                DataObject obj = DataAccess.get(sq);
                Row row = obj.getRow(AppMonitoringConstants.APPMONITORING_TABLE_NAME);
                obj.updateRow(appMonitoringModeltoRow(appMonitoringModel,row));
                DataObject updatedObj = DataAccess.update(obj);
                Row updatedRow = updatedObj.getRow(AppMonitoringConstants.APPMONITORING_TABLE_NAME);
                // Props are replaced wholesale under the existing row's ID, so a null or empty
                // prop list on the model clears all stored props.
                appMonitoringModel.setAppMontoringProps(setAppMonitoringProps(appMonitoringModel.getAppMontoringProps(), (Long) updatedRow.get("ID")));
            }
            LOGGER.log(Level.INFO, "AppMonitoring :: SUCCESSFULLY UPDATED THE SERVICE - "+appMonitoringModel.getProductName());
            return appMonitoringModel;
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, "AppMonitoring :: ERROR WHILE UPDATING THE SERVICE-"+appMonitoringModel.getProductName()+"\n"+ex);
            ex.printStackTrace();
            throw new AppMonitoringException(AppMonitoringConstants.APPMONITORING_ERROR_CODES.get("common_db_error"), AppMonitoringConstants.APPMONITORING_DB_ERROR_CODE);
        }
    }

    /**
     * Copies the four config fields but never sets ID. An insert therefore relies on DataAccess to
     * assign the ID, and an update keeps the row's existing ID.
     */
    private Row appMonitoringModeltoRow(AppMonitoringServiceModel model, Row row){
        row.set("PRODUCTNAME", model.getProductName());
        row.set("SERVERURL", model.getServerURL());
        row.set("APIKEY", model.getApikey());
        row.set("CONSENTSTATUS", model.getConsentStatus());
        return row;
    }

    /**
     * Returns a fresh list that is never null: empty when there are no props for the ID or when
     * the query throws.
     */
    public List<AppMonitoringPropsModel> getAllAppMonitoringProps(Long appMonitoringId){
        List<AppMonitoringPropsModel> appMonitoringPropsModelList = new ArrayList();
        try{
            SelectQuery sq = new SelectQueryImpl(new Table(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME));
            sq.addSelectColumn(new Column(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME, "*"));
            sq.setCriteria(new Criteria(new Column(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME, "AppMonitoringID"),appMonitoringId,QueryConstants.EQUAL));
            DataObject obj = DataAccess.get(sq);
            Iterator<Row> rows = obj.getRows(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME);
            while(rows.hasNext()){
                Row row = rows.next();
                AppMonitoringPropsModel appMonitoringPropsModel = new AppMonitoringPropsModel(row);
                appMonitoringPropsModelList.add(appMonitoringPropsModel);
            }
            LOGGER.log(Level.INFO, "AppMonitoring :: RECEIVED ALL VALUES FROM AppMonitoringPROPS SUCCESFULLY");
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, "AppMonitoring :: ERROR WHILE GETTING ALL THE AppMonitoring PROPS"+ex);
            ex.printStackTrace();
        }
        return appMonitoringPropsModelList;
    }

    /**
     * Replace semantics: all existing props for the ID go, then the given list is inserted, in one
     * DataAccess write, so a failed insert leaves the old props in place. A null or empty list
     * therefore clears every prop.
     */
    private List<AppMonitoringPropsModel> setAppMonitoringProps(List<AppMonitoringPropsModel> appMonitoringProps, Long appMonitoringId) throws AppMonitoringException{
        try{
            Criteria propsCrit = new Criteria(new Column(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME,"AppMonitoringID"),appMonitoringId,QueryConstants.EQUAL);
            // Loads the current props first, so that their deletion and the new inserts go into
            // the same DataObject and are committed by a single update.
            DataObject propsDO = DataAccess.get(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME, propsCrit);
            LOGGER.log(Level.INFO, "REMOVING THE CONTENT OF THE AppMonitoringPROPS FOR THE AppMonitoringID {0}", appMonitoringId);
            propsDO.deleteRows(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME, propsCrit);
            addAppMonitoringProps(propsDO, appMonitoringProps, appMonitoringId);
            DataAccess.update(propsDO);
            LOGGER.log(Level.INFO, "SUCCESSFULLY SET PROPS FOR AppMonitoringID : "+appMonitoringId);
            // The returned list is the caller's own list; its models now carry the AppMonitoringID
            // set in addAppMonitoringProps.
            return appMonitoringProps;
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "ERROR WHILE SETTING AppMonitoringPROPS FOR AppMonitoringID : "+appMonitoringId+"\n"+ex);
            ex.printStackTrace();
            throw new AppMonitoringException(AppMonitoringConstants.APPMONITORING_ERROR_CODES.get("common_db_error"),AppMonitoringConstants.APPMONITORING_DB_ERROR_CODE);
        }
    }

    /**
     * Mutates each model in place by setting its AppMonitoringID, then appends one new row per
     * model in list order. A null or empty list adds nothing.
     */
    private void addAppMonitoringProps(DataObject writeDO, List<AppMonitoringPropsModel> appMonitoringProps, Long appMonitoringID) throws Exception { 
        if(appMonitoringProps != null && !appMonitoringProps.isEmpty()){
            Iterator<AppMonitoringPropsModel> appMonitoringPropsItr = appMonitoringProps.iterator();
            while(appMonitoringPropsItr.hasNext()){
                AppMonitoringPropsModel currentProps = appMonitoringPropsItr.next();
                currentProps.setAppMonitoringID(appMonitoringID);
                writeDO.addRow(appMonitoringPropstoRow(currentProps));
            }
        }
    }

    /**
     * Builds a new row for every model, with no key of its own set. Duplicate PROPERTY names are
     * written as separate rows.
     */
    private Row appMonitoringPropstoRow(AppMonitoringPropsModel appMonPropsModel){
        Row row = new Row(AppMonitoringConstants.APPMONITORING_PROPS_TABLE_NAME);
        row.set("AppMonitoringID", appMonPropsModel.getAppMonitoringID());
        row.set("PROPERTY", appMonPropsModel.getProperty());
        row.set("VALUE", appMonPropsModel.getValue());
        return row;
    }

    /**
     * Matches names case-insensitively and returns the first match. For example, props
     * [syncInterval=30] looked up with "SYNCINTERVAL" give "30". It returns null for a null or
     * empty list or when nothing matches, and a null name throws when the list is non-empty.
     */
    public String getAppMonitoringPropValue (List<AppMonitoringPropsModel> appMonitoringProps, String appMonitoringPropName){
        if(appMonitoringProps!=null && !appMonitoringProps.isEmpty()) {
            for(AppMonitoringPropsModel currentProps : appMonitoringProps){
                if(appMonitoringPropName.equalsIgnoreCase(currentProps.getProperty())){
                    return currentProps.getValue();
                }
            }
        }
        return null;
    }
    
    public void removeAppMonitoringService (String productName) throws AppMonitoringException{
        try{
            // Deletes every NFA_AppMonitoring row whose PRODUCTNAME equals the argument.
            DataAccess.delete(new Criteria(new Column(AppMonitoringConstants.APPMONITORING_TABLE_NAME,"PRODUCTNAME"),productName,QueryConstants.EQUAL));
            LOGGER.log(Level.INFO, "AppMonitoring :: SUCCESSFULLY REMOVED THE SERVICE {0}", productName);
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, "AppMonitoring :: ERROR WHILE REMOVING AppMonitoring SERVICE WITH NAME {0}", productName);
            ex.printStackTrace();
            throw new AppMonitoringException(AppMonitoringConstants.APPMONITORING_ERROR_CODES.get("common_db_error"), AppMonitoringConstants.APPMONITORING_DB_ERROR_CODE);
        }
    }

}
