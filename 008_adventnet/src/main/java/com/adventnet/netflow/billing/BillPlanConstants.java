/*
 * Integer codes for billing plans: plan type, billing period, in/out traffic handling, enabled
 * state and the kind of target a plan covers.
 */
package com.adventnet.netflow.billing;

/*
 * This class defines some Constants that are used by Billing Modules
 */

public class BillPlanConstants
{    
    public static final int SPEED                       = 30;
    public static final int VOLUME                      = 31;
    
    public static final int WEEKLY                      = 7;
    /**
     * MONTHLY equals SPEED (both 30), so a code only means something when compared within its own
     * group.
     */
    public static final int MONTHLY                     = 30;
    public static final int QUATERLY                    = 90;
    public static final int YEARLY                      = 365;
                                                        
    public static final int IN_OUT_MERGE                = 40;
    public static final int IN_OUT_DIFF                 = 41;
    /**
     * Enabled is 0, so a zero value reads as enabled.
     */
    public static final int BILLPLAN_ENABLED            = 0;
    public static final int BILLPLAN_DISABLED           = 1;
    public static final int BILLPLAN_INTERFACE          = 10;
    public static final int BILLPLAN_IPGROUP            = 11;

}
