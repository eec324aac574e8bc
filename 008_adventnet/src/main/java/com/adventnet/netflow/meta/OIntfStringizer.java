package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

/**
 * Returns the output interface value of the flow.
 *
 */
public class OIntfStringizer implements NFDataFormatizer { 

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
        // V5 flows always give null, whatever the index.
        return null;
    }

    /**
     *Returns the value format based on the values provide.
     *@param defVal - Default Value
     *@param fp - V9Flow Packet 
     *@return String value of the field
     */
    public String getValue(int[] index, String defVal, V9_Flow fp) {
        // index and defVal are ignored; getOutIf must return non-null, or toString throws
        // NullPointerException.
        return fp.getOutIf().toString();
    }


    /**
     *Returns the value format based on the values provide.
     *@param defVal - Default Value
     *@param fp - IPFIX_Flow Packet 
     *@return String value of the field
     */
    public String getValue(int[] index, String defVal, IPFIX_Flow fp) {
        // The same rule applies to IPFIX flows: the default is never used.
        return fp.getOutIf().toString();
    }
 
    @Override
    public String getValue(long uID, V9_Flow flow) {
        // The uID variants always return null.
        return null;
    }

    @Override
    public String getValue(long uID, IPFIX_Flow flow) {
        return null;
    }
    
}
