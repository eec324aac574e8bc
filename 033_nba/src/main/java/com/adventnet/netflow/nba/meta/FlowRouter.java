/*
 * Value object for one flow router, built by FlowRouterCatalog from NetFlow_Router rows, holding
 * its ID, display name and an address kept either as an IPv4 long or as an Ipv6 value.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Ipv6;

public class FlowRouter {
	
	/**
	 * Only a positive ID and a non-blank name are required, so a router with neither address set
	 * still passes and is stored by the catalog.
	 */
	public static boolean isValid(FlowRouter router) {
		
		if (router == null)
			return false;
		if (router.getId() == null || router.getId().intValue() <= 0)
			return false;
		if (router.getName() == null || router.getName().trim().equals(""))
			return false;

		return true;
	}
	
	/**
	 * Checks only the in-memory catalog, because FlowRouterCatalog.get(Integer) has no database
	 * fallback; a null ID gives false.
	 */
	public static boolean isValid(Integer id) {
	
		return (FlowRouterCatalog.getInstance().get(id) != null);
	}
	
	private Integer id = null;

	private Long ip = null;
	
	private com.adventnet.nba.dstruct.Ipv6 ipv6 = null;

	private String name = null;
						
	FlowRouter() {
		
    }

	public Integer getId() {
		
		return id;
	}
	
	public void setId(Integer id) {
		
		this.id = id;
	}
	
	public Long getIp() {
		
		return ip;
	}
	
	public void setIp(Long ip) {
		
		this.ip = ip;
	}
	
	public com.adventnet.nba.dstruct.Ipv6 getIpv6() {
		
		return ipv6;
	}
	
	public void setIpv6(com.adventnet.nba.dstruct.Ipv6 ipv6) {
		
		this.ipv6 = ipv6;
	}
	
	public String getName() {
		
		return name;
	}
	
	public void setName(String name) {
		
		this.name = name;
	}
	
	public String toString() {
		
		StringBuffer content = new StringBuffer();
		content.append("<FlowRouter ");
		content.append(" isValid=\"" + isValid(this) + "\"");
		content.append(" id=\"" + getId() + "\"");
		content.append(" ip=\"" + getIp() + "\"");
		content.append(" ipv6=\"" + (getIpv6() == null ? null : getIpv6().getValue()) + "\"");
		content.append(" name=\"" + getName() + "\"");
		content.append("/>");

		return content.toString();
	}
}
