/*
 * Carries a message, an optional wrapped exception and an integer error code; getMessage and
 * toString both return the stored message rather than anything given to the Exception superclass.
 */
package com.adventnet.netflow.ipsla;

/**
 * Class for capturing the IPSLA exceptions flow in
 * the API's internal implementations.
 */
public class IPSLAException extends Exception
{
	private Exception ex = null;
	private String message = null;
	/**
	 * Stays -1 unless the two-argument constructor or setError supplies a code.
	 */
	private int error_code = -1; 
	public IPSLAException(String msg)
	{
		message = msg;	
	}
	
	public IPSLAException(String msg, int err_code)
	{
		message = msg;
		error_code = err_code;
	}
	
	public IPSLAException(String msg, Exception ex)
	{
		this.ex = ex;
		message = msg;
	}

	public void setError(int err_code)
	{
		error_code = err_code;
	}

	
	
	public Exception getException()	
	{
		return ex;
	}
	

	public String getMessage()
	{
		return message;
	}
	
	public int getErrorCode()
	{
		return error_code;
	}
	
	public String toString()
	{
		return message;
	}
		
}
