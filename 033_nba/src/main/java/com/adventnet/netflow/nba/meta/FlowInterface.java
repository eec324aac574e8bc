/*
 * Value object for one interface on a flow router, filled by FlowInterfaceCatalog from
 * NetFlow_Interface rows, with checks that decide whether the catalog will store it.
 */
package com.adventnet.netflow.nba.meta;

public class FlowInterface {
	
	/**
	 * Valid means a positive ID and router ID, a non-negative index and a non-blank name; the
	 * catalog's add drops anything failing this, such as an index of -1 or a name of spaces.
	 */
	public static boolean isValid(FlowInterface fintf) {
		
		if (fintf == null)
			return false;
		if (fintf.getId() == null || fintf.getId().intValue() <= 0)
			return false;
		if (fintf.getRouterId() == null || fintf.getRouterId().intValue() <= 0)
			return false;
		if (fintf.getIndex() == null || fintf.getIndex().intValue() < 0)
			return false;
		if (fintf.getName() == null || fintf.getName().trim().equals(""))
			return false;
		
		return true;
	}
	
	/**
	 * Goes through the catalog, which queries the database when the ID is not cached, so this can
	 * be slow; a null ID gives false.
	 */
	public static boolean isValid(Integer id) {
	
		return (FlowInterfaceCatalog.getInstance().get(id) != null);
	}
	
	private Integer id = null;
  
	private Integer rid = null;

	private Integer index = null;

	private String name = null;

	FlowInterface() {
		
	}
	
	public Integer getId() {
		
		return id;
	}
	
	public void setId(Integer id) {
		
		this.id = id;
	}
	
	public Integer getRouterId() {
		
		return rid;
	}
	
	public void setRouterId(Integer rid) {
		
		this.rid = rid;
	}
	
	public Integer getIndex() {
		
		return index;
	}
	
	public void setIndex(Integer index) {
		
		this.index = index;
	}
	
	public String getName() {
		
		return name;
	}
	
	public void setName(String name) {
		
		this.name = name;
	}
	
	public String toString() {
		
		StringBuffer content = new StringBuffer();
		content.append("<FlowInterface ");
		content.append(" isValid=\"" + isValid(this) + "\"");
		content.append(" id=\"" + getId() + "\"");
		content.append(" router=\"" + getName() + "\"");
		content.append(" index=\"" + getIndex() + "\"");
		content.append("/>");

		return content.toString();
	}
}
