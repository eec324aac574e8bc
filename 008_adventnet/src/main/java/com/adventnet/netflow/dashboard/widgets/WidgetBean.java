package com.adventnet.netflow.dashboard.widgets;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * WidgetBean is an implementation of a bean used to define various widgets
 */
public class WidgetBean implements Serializable {

    /**
     * The bundle is loaded per instance, from the locale held in NetFlowUtil when the bean is
     * created.
     */
    private String locale = NetFlowUtil.Localevalue;
	/**
	 * The stored value is used as the language of the locale.
	 */
	private Locale resourceLocale = new Locale(locale);
	private ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",resourceLocale);
    // Widget name
    private String widgetName = null;
    // Widget desc
    private String widgetDesc = null;
    // Widget custom name
    private String widgetCustomName = null;
    // Widget column
    private Integer widgetCol = null;
    // Widget level
    private Integer widgetLevel = null;
    // Widget data source id
    private Long widgetDataSrcId = null;
 // Widget unique id
    private long widgetID;
    
    /**
     * Creates a widget bean with the given name, description and id
     */
    public WidgetBean(String wName,String wDesc, long widgetID) {
    	setWidgetName(wName);
    	setWidgetDesc(wDesc);
    	setWidgetID(widgetID);
    }
    
    /**
     * Get method for Widget Unique Id
     * 
     * @return widgetID
     */

    public long getWidgetID() {
        return  this.widgetID;
    }
    
    /**
     * Get Method for WidgetName
     * 
     * @return widgetName
     */

    public String getWidgetName() {
    	// Spaces are removed to form the key, e.g. "Top Applications" looks up
    	// "Dashboard.TopApplications". Without a translation, the raw name is returned.
    	String wName = widgetName.replaceAll(" ","");
    	if(bundle.containsKey("Dashboard."+wName) && bundle.getString("Dashboard."+wName) != null){
    		return bundle.getString("Dashboard."+wName);
    	}else {
    		return widgetName;
    	}
    }

    /**
     * Set the Widget Name
     * 
     * @param widgetName
     */

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * Get method for WidgetDesc
     * 
     * @return widegetDesc
     */
    public String getWidgetDesc() {
        return widgetDesc;
    }

    /**
     * Set the Widget Desc
     * 
     * @param widgetDesc
     */

    public void setWidgetDesc(String widgetDesc) {
        this.widgetDesc = widgetDesc;
    }

    /**
     * Get method for WidgetCustomName
     * 
     * @return widgetCustomName
     */
    public String getWidgetCustomName() {
        return widgetCustomName;
    }

    /**
     * Set the Widget Custom Name
     * 
     * @param widgetCustomName
     */

    public void setWidgetCustomName(String widgetCustomName) {
        this.widgetCustomName = widgetCustomName;
    }

   /**
     * Get method for WidgetCol
     * 
     * @return widgetCol
     */
    public Integer getWidgetCol() {
        return widgetCol;
    }

    /**
     * Set the Widget Col
     * 
     * @param widgetCol
     */

    public void setWidgetCol(Integer widgetCol) {
        this.widgetCol = widgetCol;
    }

    /**
     * Get method for WidgetLevel
     * 
     * @return widgetLevel
     */
    public Integer getWidgetLevel() {
        return widgetLevel;
    }

    /**
     * Set the Widget Level
     * 
     * @param widgetLevel
     */

    public void setWidgetLevel(Integer widgetLevel) {
        this.widgetLevel = widgetLevel;
    }

    /**
     * Get method for Widget Data Source ID
     * 
     * @return widgetDataSrcId
     */
    public Long getWidgetDataSrcId() {
        return widgetDataSrcId;
    }

    /**
     * Set the Widget Data Source
     * 
     * @param widgetDataSrcId
     */
    public void setWidgetDataSrcId(Long widgetDataSrcId) {
        this.widgetDataSrcId = widgetDataSrcId;
    }

    /**
     * Set the Widget ID
     * 
     * @param wid
     */

    public void setWidgetID(long wid) {
        this.widgetID = wid;
    }
}
