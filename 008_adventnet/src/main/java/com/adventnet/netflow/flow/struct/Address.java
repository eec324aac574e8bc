package com.adventnet.netflow.flow.struct;

import com.adventnet.netflow.utils.Util;

import java.math.BigInteger;

/**
 * 
 * Instances of Address is used to represent the address of IP. 
 * This can be represented as a long, a BigInteger or a string  
 *
 */
public class Address{
	
	public BigInteger address = null;
	public String inetAddr = null;
	public byte[] bytes = null;

	private boolean isv6 = false;	//flag which represents if it is v6 or v4 address - v6 = true, v4 = false (default)

	/**
	 * Creates an instance of <code>Address</code>
	 * @param address
	 */
	public Address(long address){
		// This constructor always builds an IPv4 address; isv6 stays false.
		this.address = BigInteger.valueOf(address);
		bytes = Util.toBytes(address, 4);	//Currently supports the IPv4
		inetAddr = Util.byteArrayToIP(bytes);
	}
	
	/**
	 * Creates an instance of <code>Address</code>
	 * @param b address bytes
	 */
	public Address(byte[] b){
		// The bytes are read as an unsigned magnitude, so addresses with the top bit set, such
		// as 200.x.x.x, stay positive.
		this.address = new BigInteger(1, b);
		// Any length other than 4 is treated as IPv6.
		if(b.length == 4) {
			inetAddr = Util.byteArrayToIP(b);
		}
		else
		{
			inetAddr = Util.byteArrayToHexa(b);
			isv6 = true;
		}
		// The array is kept by reference. Later changes to it show in getBytes, but address and
		// inetAddr are not updated.
		bytes = b;
	}

	/**
	 * Creates an instance of <code>Address</code>
	 * @param b address bytes
	 * @param len address length
	 */
	public Address(byte[] b, int len){
		this.address = new BigInteger(1, b);
		// The address family is chosen from len, not from b.length.
		if(len == 4) {
			setInet4Addr(b);
		}
		else
		{
			setInet6Addr(b);
			setIPV6(true);
		}
		setBytes(b);
	}

	private void setIPV6(boolean isv6)
	{
		this.isv6 = isv6;
	}

	public boolean isIPV6()
	{
		return isv6;
	}

	private void setBytes(byte[] b){
		this.bytes = b;
	}
	
	public byte[] getBytes()
	{
		return bytes;
	}
	
	public String getHexString()
	{
		return Util.toHexString(bytes);
	}
	/**
	 * Sets the IPv4 string form of the address
	 * @param b
	 */
	private void setInet4Addr(byte[] b){
		this.inetAddr = Util.byteArrayToIP(b);
	}

	/**
	 * Sets the hexadecimal string form of the IPv6 address
	 * @param b
	 */
	private void setInet6Addr(byte[] b){
		this.inetAddr = Util.byteArrayToHexa(b);
		isv6 = true;
	}

	/**
	 * 
	 * @return long representation of the address
	 */
	public long getAddrLong(){
		return Util.to_number(bytes,0,bytes.length);
	}
	
	public long getLongValue()
	{
		// For IPv6 this returns 0 instead of a numeric value.
		return (isIPV6()) ? 0 : Util.to_number(bytes,0,bytes.length);
	}
	
	/**
	 * 
	 * @return address as a String
	 */
	public String getInetAddrStr(){
		return this.inetAddr;
	}
	
	public BigInteger getAddrBigInt()
	{
		return address;
	}
	
	/**
	 * equals(Object) and hashCode use this comparison, so collections compare by value.
	 * It compares only the numeric value and throws NullPointerException on a null
	 * argument.
	 */
	public boolean equals(Address otherAddress){
		return address == otherAddress.address
				|| (address != null && address.equals(otherAddress.address));
	}

	@Override
	public boolean equals(Object other){
		return other instanceof Address && equals((Address) other);
	}

	@Override
	public int hashCode(){
		return address == null ? 0 : address.hashCode();
	}

	@Override
	public String toString(){
		return getInetAddrStr();
	}
}
