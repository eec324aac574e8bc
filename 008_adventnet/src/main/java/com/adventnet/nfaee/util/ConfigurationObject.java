package com.adventnet.nfaee.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Configuration Object for inter NG-Collector communication            
 */

public class ConfigurationObject implements Serializable{

	/**
	 * These fields are serialized with the object, so the maps' contents must be Serializable too.
	 */
	public String uri = null ;
	public HashMap formParameter = null ;
	public String method  = null ;
	public HashMap attributeVal = null;

	/**
	 * Set URI of the Configuration URL.
	 *
	 * @param uri URI getting configured
	 **/
	public void setURI(String uri){
		this.uri = uri ;
	}

	/**
	 * Get URI of the Configuration URL.
	 *
	 */
	public String getURI(){
		return uri ;
	}

	/**
	 * Set Form Parameters Values belongs to Configuration Object.
	 *
	 * @param params Parameters' values of configuration object.
	 **/
	public void setFormParams(HashMap params){
		this.formParameter = params ;
	}

	/**
	 * Get Form Parameters belongs to Configuration Object.
	 *
	 * @return Parameters' values of configuration object.
	 *
	 */
	public HashMap getFormParms(){
		return formParameter;
	}

	/**
	 * Set the method of configuration operations.
	 *
	 * @param method configuration method.
	 *
	 */
	public void setMethod(String method){
		this.method = method ;
	}

	/**
	 * Get the method of configuration operations.
	 *
	 * @return configuration method.
	 *
	 */
	public String getMethod(){
		return method ;
	}

	/**
	 * Set Attribute Values belongs to Configuration Object.
	 *
	 * @param attributeVariable Attribute Values of configuration object.
	 **/
	public void setAttributeVal(HashMap attributeVariable){
		this.attributeVal= attributeVariable ;
	}

	/**
	 * Get Attribute Values belongs to Configuration Object.
	 *
	 * @return Attribute Values of configuration object.
	 *
	 */
	public HashMap getAttributeVal(){
		return attributeVal ;
	}

	/**
	 * Parts are appended with no separator between them, and a null part shows as "null".
	 */
	public String toString(){

		StringBuilder buff = new StringBuilder(" ConfigurationObject [");

		buff.append(uri);
		buff.append(method);
		buff.append(formParameter);
		buff.append(attributeVal);
		buff.append("]");

		return buff.toString();
	}

	public String getAllKeyVal(HashMap keyVal){
		return getAllKeyVal(keyVal, true);
	}

	/**
	 * Returns null for a null map. Only entries whose value is a String are written, each as "
	 * key=val " (or " key " when showVal is false), so {a="1", b=2} gives " a=1 ". Keys are cast to String, and a non-String key
	 * throws ClassCastException.
	 */
	public String getAllKeyVal(HashMap keyVal,boolean showVal){

		if(keyVal == null){
			return null ;
		}
		StringBuilder test1 = new StringBuilder();
		Iterator test = keyVal.keySet().iterator();
		while(test.hasNext()){
			String key = (String)test.next() ;
			Object val = keyVal.get(key) ;
			if(val != null && val instanceof String){
				test1 .append(" "+key+(showVal ? "="+val : "")+" " ) ;
			}
		}
		return test1.toString();
	}

}
