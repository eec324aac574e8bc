/*
 * Holds a named group with a speed that defaults to 1000000 and a Vector of interface IDs. The
 * constructor and setInterColl keep the caller's Vector itself, not a copy, so later addInterface
 * calls change that same Vector.
 */
package com.adventnet.netflow.utils;

import java.util.Vector;

public class BusinessView{
   String bussName="";
   long bussSpeed = 1000000L;
   Vector interColl = new Vector();
   
   public BusinessView(){
   }
   public BusinessView(String name,long speed,Vector inter){
	   bussName=name;
	   bussSpeed=speed;
	   interColl=inter;
   }   
   public void setName(String name){
   	  this.bussName=name;
   }
   public void setSpeed(long speed){
   	  this.bussSpeed=speed;
   }
   public void setInterColl(Vector inter){
   	  this.interColl=inter;
   }
   
   public String getName(){
   	  return this.bussName;
   }
   public long getSpeed(){
   	  return this.bussSpeed;
   }
   public Vector getInterColl(){
   	  return this.interColl;
   }
   /**
    * Boxes the ID as an Integer and appends it to whatever Vector interColl refers to now. If null
    * was set, this throws NullPointerException.
    */
   public void addInterface(int ifID){
   	   interColl.add(new Integer(ifID));
   }
    
}
