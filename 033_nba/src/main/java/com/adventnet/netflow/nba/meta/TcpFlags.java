/*
 * Holds one catalog entry: a cor code, its flags string and a description, along with checks for
 * structural validity and for membership in TcpFlagsCatalog.
 */
package com.adventnet.netflow.nba.meta;

/**
 * A meta data for TCP Flags.
 */

public class TcpFlags{
	 
	/**
	 * An entry is valid when cor is between 0 and 63 (0x3F) and flags is not blank.
	 * TcpFlagsCatalog.add() drops anything else, and desp is never checked.
	 */
	public static boolean isValid(TcpFlags tcpflags){
		if(tcpflags == null || tcpflags.getCor() == null || 
		   tcpflags.getCor().intValue() < 0 || tcpflags.getCor().intValue() > 0x3F ||
		   tcpflags.getFlags() == null || tcpflags.getFlags().trim().equals("")) return false;
		return true; 
	}

	/**
	 * Unlike the structural check, this one depends on what the catalog has loaded, and it returns
	 * false for every cor while the catalog is empty.
	 */
	public static boolean isValid(Integer cor) { return (TcpFlagsCatalog.getInstance().get(cor) != null); } 

	private Integer cor = null; 
	private String  flags = null;
	private String  desp = null;
	/**
	 * The constructors are package-private, so only code in this package can build entries.
	 */
	TcpFlags(){}
	TcpFlags(Integer cor, String flags, String desp){
		this.cor = cor;
		this.flags = flags; 
		this.desp = desp;		
	}
	
	public Integer getCor(){ return cor; }
	public void setCor(Integer cor){ this.cor = cor; }  	
	
	public String getFlags(){ return flags; }
	public void setFlags(String flags){ this.flags = flags; }
	
	public String getDesp(){ return desp; }
	public void setDesp(String desp){ this.desp = desp; }


	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("<TcpFlags");
		content.append(" isValid=\"" + isValid(this) +"\"");
		content.append(" cor= \"" + getCor() + "\"");
		content.append(" flags= \"" + getFlags() + "\"");
		content.append(" desp= \"" + getDesp() + "\"");
		content.append("/>");
		return content.toString();
	}    	

}
