package com.adventnet.me.opmanager.server;

import java.util.Properties;

/**
 * Implements a filter action. FilterActions are
 * objects that implement a particular action that
 * needs to take place as a result of the collected
 * data.
 * all filteractions need to extend the FilterAction class
 * and provide implementation for the getProperties and
 * setProperties method.
 */

public class FilterAction{

    public String name = "action" ;

    //the suppress all variable tells us to suppress all events that fell through the filter.
    private boolean suppressAll = true;

    //the suppressi variable takes in an integer and suppressess the first "i" events that fell through the filter.
    private int suppressInt = 0 ;

	public FilterAction() {
	}

	/**
	 * Returns a key=value properties of all configurations of the filter action
	 */ 
	public Properties getProperties() {
		Properties props = new Properties();
		if(name != null)
                    props.setProperty("name",name);
                    
		props.setProperty("suppressAll",Boolean.toString(suppressAll));
		props.setProperty("suppressInt",""+ suppressInt);
		return props;
	}

	/**
	 * Takes a key=value properties file and sets the corresponding variables
	 */
	public void setProperties(Properties props) {
		// A missing "name" becomes the empty string rather than null, so getProperties will still
		// write a "name" key afterwards.
		String name = props.getProperty("name","");
		this.name = name;
		String boolStr = props.getProperty("suppressAll","true");
        	suppressAll = Boolean.parseBoolean(boolStr);
		String supIntStr = props.getProperty("suppressInt","0");
        	// A non-numeric suppressInt throws NumberFormatException after name and suppressAll
        	// have already been replaced.
        	suppressInt = Integer.parseInt(supIntStr);
        	// When suppressAll is true the stored count is dropped, so suppressAll=true with
        	// suppressInt=5 reads back as suppressInt=0.
        	if(suppressAll == true)
                	suppressInt = 0 ;
	}
        public String toString(){
            return name;
        }

}
