/*
 * Carries one interface's ID, display text, index, state, speed and polling and QoS status values.
 * Each constructor sets a different subset of these, and the rest keep their field defaults:
 * pollStatus 1, qosPollStatus 1, nbarStatus 2, speed 0. Only nbarStatus, qosPollStatus and
 * intfType can change after construction.
 */
package com.adventnet.netflow.utils;

public class InterfaceBean{
	private int iID = 0;
	private String iDisp = "";
	private int iIndex = 0;
	private int iState = 0;
	private int pollStatus = 1;
	private int qosPollStatus = 1;
	private long speed = 0;
	private Integer intfType = null;
	
	//QOS settings
	private int nbarStatus = 2;

	
	public InterfaceBean(int interID,String interDisp,int interIndex,int interState,long spd ){
		iID = interID; iDisp = interDisp; iIndex = interIndex; iState = interState;speed = spd;
		}
	/**
	 * Speed stays 0 and nbarStatus stays 2 with this constructor.
	 */
	public InterfaceBean(int interID, String interDisp, int interIndex, int interState ){
		iID = interID; iDisp = interDisp; iIndex = interIndex; iState = interState;
		}

	/**
	 * The only constructor that sets nbarStatus and pollStatus. qosPollStatus is set by the one below
	 * or through its setter.
	 */
	public InterfaceBean(int interID,String interDisp,int interIndex,int interState,int nbarStatus,int pollStatus,long spd ){
		iID = interID; iDisp = interDisp; iIndex = interIndex; iState = interState;speed = spd;
		this.nbarStatus = nbarStatus;
		this.pollStatus= pollStatus;
		}
	/**
	 * Here qosPollStatus comes before pollStatus, unlike in the seven-argument form, and both are
	 * ints. Swapped arguments still compile without error.
	 */
	public InterfaceBean(int interID,String interDisp,int interIndex,int interState,int nbarStatus,int qosPollStatus,int pollStatus,long spd ){
		this(interID, interDisp, interIndex, interState, nbarStatus, pollStatus, spd);
		this.qosPollStatus = qosPollStatus;
		}
	public void setIntfType(Integer intfType){
		this.intfType = intfType;
	}
	public void setNBARStatus(int nbarStatus){
		this.nbarStatus = nbarStatus;
	}
	public int getQosPollstatus(){
		return this.qosPollStatus;
	}
	
	public void setQosPollStatus(int qosPollStatus){
		this.qosPollStatus = qosPollStatus;
	}
	
	public int getInterfaceID(){ return iID; }
	public String getIntefaceDisp(){ return iDisp; }
	public int getInterfaceIndex(){ return iIndex; }
	public int getInterfaceState(){ return iState; }
	
	public int getNBARStatus(){
		return this.nbarStatus;
	}
	public int getPollStatus(){ return pollStatus; }
	public long getSpeed(){ return speed; }
	
}
