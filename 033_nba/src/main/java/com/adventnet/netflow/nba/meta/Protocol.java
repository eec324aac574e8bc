package com.adventnet.netflow.nba.meta;

/**
 * Protocol is a protocol value object. 
 */
public class Protocol {

	/**
	 * <code>isValid</code> checks whether the values contained in the instance are valid.
	 *
	 * @param protocol a <code>Protocol</code> value representing the object for which the 
	 * values are to be checked.
	 * @return a <code>boolean</code> value indicating whether the values in the passed object
	 * are valid. 
	 */
	public static boolean isValid( Protocol protocol ) {

		// Valid means id from -1 to 254 inclusive and a name that is not blank.
		if ( protocol == null || protocol.getId() == null ||
			protocol.getId().intValue() < -1 ||
			protocol.getId().intValue() > 254 ||
			protocol.getName() == null || protocol.getName().trim().equals("") ) {
			return false;
		} else {
			return true;
		}

		}

	/**
	 * Checks catalog membership only, not the field rules above.
	 */
	public static boolean isValid( Integer id ) {
		return ( ProtocolCatalog.getInstance().get( id ) == null ) ? false : true;
	}

	public static boolean isValid( String name ) {
		return ( ProtocolCatalog.getInstance().get( name ) == null ) ? false : true;
	}		

	private Integer id = null;
	private String name = null;

	Protocol() {
	}

	public Integer getId() {
		return id;
	}

	public void setId( Integer id ) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append( "<Protocol " );
		// isValid is evaluated on every call, so the output reflects the current values.
		content.append( " isValid=\"" + isValid( this ) + "\"" );
		content.append( " id=\"" + this.getId() + "\"" );
		content.append( " name=\"" + this.getName() + "\"" );
		content.append( "/>" );
		return content.toString();
	}

}//Protocol
