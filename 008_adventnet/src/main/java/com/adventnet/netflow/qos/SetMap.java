/*
 * Holds the marking values for one set object: DSCP, IP precedence, QoS group, CoS, MPLS and
 * discard class, each starting at 0. The object index is fixed at construction and is what
 * SetConfigGet matches rows against; the config index can be changed later.
 */
package com.adventnet.netflow.qos;

public class SetMap
{
 private long configIndex;
 /**
  * Has no setter, so a SetMap keeps the object index it was built with.
  */
 private long objectIndex;

 private int dscpValue = 0 ;
 private int ipPrecedenceValue = 0;
 private int qosGroupValue = 0;
 private int cosValue = 0 ;
 private long mplsValue = 0;
 private long discardClassValue = 0 ; 
 
 /**
  * Takes the object index first and the config index second.
  */
 public SetMap(long objectIndex, long configIndex)
 {
  this.configIndex = configIndex;
  this.objectIndex = objectIndex;
 }
 
 public void setConfigIndex(long configIndex)
 {
  this.configIndex = configIndex;
 }

 public long getConfigIndex()
 {
  return this.configIndex;
 }
  
 public long getObjectIndex()
 {
  return this.objectIndex;
 }
 
 public void setDscpValue(int value)
 {
  this.dscpValue = value;
 }
 
 public int getDscpValue()
 {
  return this.dscpValue;
 }
 
 public void setIpPrecedenceValue(int value)
 {
 this.ipPrecedenceValue = value; 
 }
 
 public int getIpPrecedenceValue()
 {
  return this.ipPrecedenceValue;
 }
 
 public void setQosGrpValue(int value)
 {
  this.qosGroupValue = value;
 }
 
 public int getQosGrpValue()
 {
  return this.qosGroupValue;
 }
 
 public void setCosValue(int value)
 {
  this.cosValue = value; 
 }
 
 public int getCosValue()
 {
  return this.cosValue; 
 }
 public void setMplsValue(long value)
 {
 this.mplsValue = value;
 }
 
 public long getMplsValue()
 {
  return mplsValue;
 }
 
 public void setDiscardClassValue(long value)
 {
  discardClassValue = value;
 }
 public long getDiscardClassValue()
 {
  return discardClassValue;
 }
}
