/*
 * Holds what a QoS result screen needs: policy beans keyed by string, the file names of the pre,
 * post, drop, pie and no-buffer images, and a map from string keys to integer lists used as
 * colours. Setters store the given references, and getMap and getColorMap return them as raw Map
 * types.
 */
package com.adventnet.netflow.beans;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * It contains the PolicyBeans, QoS images to be shown in the screen & the color map to be maintained
 * 
 */


public class QosResult {

	private String preImage,postImage,dropImage,pieImage,noBuffImage;
	private Map<String, PolicyBean> policyMap;
	private Map<String, ArrayList<Integer>> colorMap; 
	
	/**
	 * Because the field is static, setType on any instance changes the value that getType returns
	 * for every instance.
	 */
	public  static int type=1;		/* Type of the QoS definition */
	
	public QosResult() {
		
	}
	
	public void setMap(Map<String, PolicyBean> policyMap){
		this.policyMap = policyMap;
	}

	public Map getMap(){
		return policyMap;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getPreImage() {
		return preImage;
	}
	
	public String getPostImage() {
		return postImage;
		
	}

	public String getDropImage() {
		return dropImage;
	}

	public String getPieImage() {
		return pieImage;
		
	}
	
	public String getNoBuffImage() {
		return noBuffImage;
	}
	
	public void setNoBuffImage(String noBuffImage){
		this.noBuffImage = noBuffImage;
	}
	
	public void setPreImage(String preImage){
		this.preImage = preImage;
	}

	public void setPostImage(String postImage){
		this.postImage = postImage;
	}

	public void setDropImage(String dropImage){
		this.dropImage = dropImage;
	}

	public void setPieImage(String pieImage){
		this.pieImage = pieImage;
	}

	public void setColorMap(Map<String, ArrayList<Integer>> colorMap){
		this.colorMap = colorMap;
	}
	
	public Map getColorMap(){
		return colorMap;
	}
	
}
