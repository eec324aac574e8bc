package com.adventnet.workengine.workflow.ejb.internal;

import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowExecutionException;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.executor.WorkFlowExec;
import com.adventnet.workengine.executor.internal.WorkFlowTerminationException;
import com.adventnet.workengine.internal.WorkFlowContext;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class WorkFlowExecutorBean implements SessionBean {

    private transient Logger out = Logger.getLogger(this.getClass().getName());
    private SessionContext ctx;

    public WorkFlowExecutorBean() {
    }

    public void ejbCreate() throws javax.ejb.CreateException {
    }

    public void setSessionContext(SessionContext ctx) {
        // Kept so markTheTxnToRollback can flag the container transaction on failure.
        this.ctx = ctx;
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Returns the message of the finished workflow. Any failure flags the current transaction for
     * rollback.
     */
    public WorkFlowMessage executeWorkFlow(WorkFlowExec wfe) throws WorkFlowExecutionException {
        try {
            WorkFlowContext wfc = wfe.executeWorkFlow();
            return wfc.getMessage();
        } catch (WorkFlowTerminationException wee) {
            markTheTxnToRollback();
            throw new WorkFlowExecutionException(wee);
        } catch (WorkFlowExecutionException we) {
            markTheTxnToRollback();
            throw we;
        } catch (Exception ex) {
            markTheTxnToRollback();
            throw new WorkFlowExecutionException(ex);
        }
    }
    /**
     * This method provides a wrapper around executeWorkFlow, intended to run in a new transaction.
     * Any failure marks the transaction for rollback and is rethrown as a WorkFlowExecutionException.
     */
     public WorkFlowMessage executeWorkFlowInNewTransaction(WorkFlowExec wfe) throws WorkFlowExecutionException{
        try {
            WorkFlowContext wfc = wfe.executeWorkFlow();
            return wfc.getMessage();
        } catch (WorkFlowTerminationException wee) {
            markTheTxnToRollback();
            throw new WorkFlowExecutionException(wee);
        } catch (WorkFlowExecutionException we) {
            markTheTxnToRollback();
            throw we;
        } catch (Exception ex) {
            markTheTxnToRollback();
            throw new WorkFlowExecutionException(ex);
        }

     }
    /**
     * This method executes the WorkFlow in the same Transaction Context. The client is notifed about
     * the exceptions encountered by the Work Engine via the listener. On failure the transaction is
     * marked for rollback and an exception is thrown.
     * @param wfe the workflow to execute
     * @param listener notified of the result; may be null
     * @throws WorkEngineException Exception wrapping all the exceptions recorded by the Work Engine
     */
    public void executeWorkFlow(WorkFlowExec wfe, WorkFlowResultListener listener) throws WorkEngineException {

        try {
            WorkFlowContext wfc = wfe.executeWorkFlow();
            out.log(Level.FINE, "Completed WorkFlow successfully ");
            // Each outcome has its own code: -1 for success, 2 for termination, 1 for an execution
            // exception and 10 for anything else. Listeners can branch on it.
            WorkFlowEvent evt = new WorkFlowEvent(wfc.getMessage(), "No Error", -1L, null);
            if (listener != null) {
                listener.notifyListener(evt);
            }
        } catch (WorkFlowTerminationException wee) {
            out.log(Level.FINE, "WorkFlow Terminated ");
            // wfc is never assigned on failure, so the message comes from the workflow's own
            // context.
            WorkFlowMessage context = wfe.getContext().getMessage();
            // The event carries the termination's cause rather than the termination exception
            // itself.
            WorkFlowEvent evte = new WorkFlowEvent(context, "WorkFlow Terminated", 2L, wee.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            // The listener is told first, then the transaction is flagged, then the failure is
            // rethrown. This order is kept in every handler.
            markTheTxnToRollback();
            throw new WorkEngineException(wee);
        } catch (WorkFlowExecutionException we) {
            out.log(Level.FINE, "WorkFlow Execution Exception");
            WorkFlowMessage context = wfe.getContext().getMessage();
            WorkFlowEvent evte = new WorkFlowEvent(context, we.getMessage(), 1L, we.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            markTheTxnToRollback();
            throw new WorkEngineException(we);
        } catch (Exception ex) {
            out.log(Level.FINE, "General Exception");
            WorkFlowMessage context = wfe.getContext().getMessage();
            WorkFlowEvent evte = new WorkFlowEvent(context, ex.getMessage(), 10L, ex.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            markTheTxnToRollback();
            throw new WorkEngineException(ex);
        }
    }

    /**
     * This method provides a wrapper around executeWorkFlow, intended to run in a new transaction. It notifies
     * the client about the exceptions encountered by the workengine. On failure the transaction is
     * marked for rollback and an exception is thrown.
     * @param wfe the workflow to execute
     * @param listener notified of the result; may be null
     * @throws WorkEngineException Exception wrapping all the exceptions recorded by the Work Engine
     */
    public void executeWorkFlowInNewTransaction(WorkFlowExec wfe, WorkFlowResultListener listener) throws WorkEngineException {
        try {
            WorkFlowContext wfc = wfe.executeWorkFlow();
            out.log(Level.FINE, "Completed WorkFlow successfully ");
            WorkFlowEvent evt = new WorkFlowEvent(wfc.getMessage(), "No Error", -1L, null);
            if (listener != null) {
                listener.notifyListener(evt);
            }
        } catch (WorkFlowTerminationException wee) {
            out.log(Level.FINE, "WorkFlow Terminated ");
            WorkFlowMessage context = wfe.getContext().getMessage();
            WorkFlowEvent evte = new WorkFlowEvent(context, "WorkFlow Terminated", 2L, wee.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            markTheTxnToRollback();
            throw new WorkEngineException(wee);
        } catch (WorkFlowExecutionException we) {
            out.log(Level.FINE, "WorkFlow Execution Exception");
            WorkFlowMessage context = wfe.getContext().getMessage();
            WorkFlowEvent evte = new WorkFlowEvent(context, we.getMessage(), 1L, we.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            markTheTxnToRollback();
            throw new WorkEngineException(we);
        } catch (Exception ex) {
            out.log(Level.FINE, "General Exception");
            WorkFlowMessage context = wfe.getContext().getMessage();
            WorkFlowEvent evte = new WorkFlowEvent(context, ex.getMessage(), 10L, ex.getCause());
            if (listener != null) {
                listener.notifyListener(evte);
            }
            markTheTxnToRollback();
            throw new WorkEngineException(ex);
        }
     }

    private void markTheTxnToRollback() {
        try {
            // setRollbackOnly throws IllegalStateException when the call is not running in a
            // transaction; it is caught so that the workflow's own failure is still the exception
            // the caller sees.
            ctx.setRollbackOnly();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
