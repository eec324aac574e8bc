/*
 * Single shared catalog that answers DNS-name lookups by handing them to DNSResolver and reports
 * whether automatic DNS is selected; its clear, reinit and isInit hooks keep no data.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Catalog;
import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowUtil;

public class DNSCatalog implements Catalog {

	private static DNSCatalog dnsCatalogOne = null;
	
	static {

		dnsCatalogOne = new DNSCatalog();
	}
	
	/**
	 * Held for callers through isResolve and setResolve; getDNSName takes its own flag and does
	 * not read this field.
	 */
	private boolean resolve = true;
	
	private DNSCatalog() {
		
	}
	
	public static DNSCatalog getInstance() {
		
		return dnsCatalogOne;
	}
	
	/* Catalog related methods */
	
	public String getDNSName(String ip, boolean resolve) {

		return (DNSResolver.getInstance().getDNSName(ip, resolve));
	}
	
	public boolean isResolve() {
		
		return resolve;
	}
	
	public void setResolve(boolean resolve) {
		
		this.resolve = resolve;
	}
	
	public boolean isAutoDNS() {

		return NetFlowUtil.dnsOption == 0;	
	}
	
	public void clear() {
		
	}
	
	public boolean isInit() {
		
		return true;
	}
	
	public void reinit() {
		
	}
}
