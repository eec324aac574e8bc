/*
 * Turns a flow's source AS ID into text, mirroring the destination variant. Only the V9 and IPFIX
 * overloads that take an index array and a type string return a value. The generic, vendor-ID and
 * WLC overloads all return null. The name field is set and read through setName and getName.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.WlcFlow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;

public class SASStringizer implements NFDataFormatizer {

  /**
   * Stays null until setName is called.
   */
  private String name = null;

  public SASStringizer() {
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns null because the value has to be obtained from V9/IPFIX flow
   */
  public String getValue(int typeSize, Flow flow) {
    return null;
  }

  /**
   * The index array and type string are ignored, and only getSrcASID feeds the text.
   */
  public String getValue(int idx[], String typeString, V9_Flow flow) {
    return String.valueOf(flow.getSrcASID());
  }

  public String getValue(int idx[], String typeString, IPFIX_Flow flow) {
    return String.valueOf(flow.getSrcASID());
  }

  /**
   * Vendor-ID requests produce no value for either V9 or IPFIX flows.
   */
  public String getValue(long vendorID, V9_Flow flow) {
    return null;
  }

  public String getValue(long vendorID, IPFIX_Flow flow) {
    return null;
  }

  /**
   * Neither WLC overload reads the flow, and both return null.
   */
  public String getValue(int idx[], String typeString, WlcFlow flow) {
    return null;
  }

  public String getValue(long vendorID, WlcFlow flow) {
    return null;
  }
}
