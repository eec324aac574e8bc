package com.adventnet.netflow.nba.meta;

/**
 * An ICMP "port": the value flows carry in their destination port for ICMP (type and code), with
 * its name and description.
 */
public class IcmpPort {

	/**
	 * Valid means a port, type and code that are not null and a name that is not blank.
	 */
	public static boolean isValid(IcmpPort iport) {
		return iport != null && iport.getPort() != null && iport.getType() != null
			&& iport.getCode() != null && iport.getName() != null && !iport.getName().trim().equals("");
	}

	private Integer port = null;
	private String name = null;
	private Integer type = null;
	private Integer code = null;
	private String desp = null;

	IcmpPort(Integer port, String name, Integer type, Integer code, String desp) {
		this.port = port;
		this.name = name;
		this.type = type;
		this.code = code;
		this.desp = desp;
	}

	public Integer getPort() { return port; }

	public String getName() { return name; }

	public Integer getType() { return type; }

	public Integer getCode() { return code; }

	public String getDesp() { return desp; }

	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("<IcmpPort");
		content.append(" isValid=\"" + isValid(this) + "\"");
		content.append(" port=\"" + getPort() + "\"");
		content.append(" name=\"" + getName() + "\"");
		content.append(" type=\"" + getType() + "\"");
		content.append(" code=\"" + getCode() + "\"");
		content.append(" desp=\"" + getDesp() + "\"");
		content.append("/>");
		return content.toString();
	}
}
