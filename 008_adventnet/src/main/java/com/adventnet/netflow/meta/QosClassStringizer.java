package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

/**
 * Returns the QoS class of the flow, or the default value if it is not set
 *
 */
public class QosClassStringizer implements NFDataFormatizer  {

    /**
     * Name of the Formatizer class
     */
     private String name = null;

    /**
     * Sets the formatizer name
     * @param name - Formatizer name
     */
     public void setName(String name) {
        this.name = name;
     }

    /**
     * Returns the formatizer name
     * @return formatizer name
     */
     public String getName() {
        return this.name;
     }

    /**
     *Returns the value format based on the values provide.
     *@param index - Index of the field
     *@param v5FP - V5Flow Packet 
     *@return String value of the field
     */
     public String getValue(int index, Flow v5FP) {
         // V5 flows give null regardless of index.
         return null;
     }

    /**
     *Returns the value format based on the values provide.
     *@param defVal - Default Value
     *@param fp - V9Flow Packet 
     *@return String value of the field
     */
     public String getValue(int[] index, String defVal, V9_Flow fp) {
         // defVal is returned only when the flow has no QoS class; index is ignored.
         String val = fp.getQosClass();
         return ((val != null) ? val : defVal);
     }


    /**
     *Returns the value format based on the values provide.
     *@param defVal - Default Value
     *@param fp - IPFIX_Flow Packet 
     *@return String value of the field
     */
     public String getValue(int[] index, String defVal, IPFIX_Flow fp) {
         // IPFIX flows follow the same fallback rule.
         String val = fp.getQosClass();
         return ((val != null) ? val : defVal);
     }

    @Override
    public String getValue(long uID, V9_Flow flow) {
        // The uID forms always return null, with no default applied.
        return null;
    }

    @Override
    public String getValue(long uID, IPFIX_Flow flow) {
        return null;
    }
}
