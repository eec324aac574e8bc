/*
 * Persistence interceptor that, on a reporting server only, runs the data object of each create
 * request through DataObjectHandler.getUpdatedDO. The request is then passed to the next
 * interceptor. Other operation types, and all requests on other server roles, go straight to the
 * next interceptor. setNextInterceptor must be called before process, because nextPI starts as
 * null and every path dereferences it.
 */
package com.adventnet.nfaee.persistence.ejb.interceptor;

import com.adventnet.nfaee.util.DataObjectHandler;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.interceptor.CreatePersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On the reporting server, passes the data object of create requests through
 * {@link DataObjectHandler} before delegating to the next interceptor.
 */
public class DataHandleInterceptor implements PersistenceInterceptor{

    /**
     * Set by the persistence layer through setNextInterceptor; process dereferences it on every
     * path.
     */
    PersistenceInterceptor nextPI = null;
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    public String getInterceptorName() {
        return "DataHandleInterceptor";
    }

    public Object process(final PersistenceRequest prequest) throws DataAccessException {
        LOGGER.log(Level.FINER, "delegating to next interceptor in basepersistenceinterceptor ... ");
        if(!NFAEEUtil.getInstance().isReportingServer()){
            LOGGER.log(Level.FINER, "This server may be a Standalone or Collector no need to apply Configuration ");
            return nextPI.process(prequest);
        }
        // 600 is the create operation type
        if(prequest.getOperationType() == 600){
            // This cast sits outside the try, so a request of type 600 that is not a
            // CreatePersistenceRequest would raise ClassCastException rather than
            // DataAccessException.
            CreatePersistenceRequest request = (CreatePersistenceRequest)prequest;
            DataObject dobject = request.getDataObject();
            try{
                LOGGER.log(Level.FINE, "The dataobject before handling is:"+dobject);
                dobject = DataObjectHandler.getInstance().getUpdatedDO(dobject);
                LOGGER.log(Level.FINE, "The dataobject after handling is:"+dobject);
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE, "Exception while handling the dataobject of create request", ex);
                // Any handler failure is wrapped and thrown, so the request never reaches the next
                // interceptor.
                throw new DataAccessException("Exception while handling the dataobject of create request", ex);
            }
        }
        return nextPI.process(prequest);
    }

    /**
     * Called by persistence to set the next PersistenceInterceptor.
     */
    public void setNextInterceptor(PersistenceInterceptor pi) {
    	nextPI = pi;
    }
    
    /**
     * Cleanup hook; nothing to release here.
     */
    public void cleanup() {
    	LOGGER.log(Level.FINER, "Clean up not implemented in DataHandleInterceptor");
    }
}
