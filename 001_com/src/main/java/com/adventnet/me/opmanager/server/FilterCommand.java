package com.adventnet.me.opmanager.server;

import java.util.Properties;

/**
 * Filter action that holds a command to execute, together with its
 * output append options and an optional timeout.
 */

public class FilterCommand extends FilterAction {

    private String command="" ;
    private boolean append = false;
    private boolean errappend=false;
       private int timeout =  -1 ;

	public FilterCommand() {
	}    	

	/**
	 * Takes a key=value properties file and sets the corresponding variables
	 */
        public void setProperties(Properties props){
		// Unlike the base class, a key that is absent leaves the current field unchanged, so a
		// partial Properties updates only the keys it contains.
		String key = props.getProperty("name");
		if(key != null){
			this.name = key;
		}
		key = props.getProperty("command");
		if(key != null){
			this.command = key;
		}
		// Any value other than "true" (ignoring case) sets false.
		key = props.getProperty("append","false").trim();
		if(key != null){
			this.append = new Boolean(key).booleanValue();;
		}
		key = props.getProperty("errappend","false").trim();
		if(key != null){
			this.errappend = new Boolean(key).booleanValue();;
		}
		// A non-numeric timeout throws NumberFormatException after the other fields have already
		// been assigned.
		key = props.getProperty("timeout");
		if(key != null){
			this.timeout = Integer.parseInt(key);
		}

	}

	/**
	 * Returns a key=value properties of all configurations of the filter action
	 */ 
	public Properties getProperties(){
		Properties props = new Properties();
		if(name != null)
			props.setProperty("name",name); 
		if(command != null)
			props.setProperty("command",command); 
		props.setProperty("append",Boolean.toString(append)); 
		props.setProperty("errappend",Boolean.toString(errappend)); 
		// -1 means no timeout was set, so the key is left out and reading these properties back
		// keeps -1.
		if(timeout != -1)
			props.setProperty("timeout",""+timeout); 
		return props;
	}

        public String toString(){
            return name;
        }

}
