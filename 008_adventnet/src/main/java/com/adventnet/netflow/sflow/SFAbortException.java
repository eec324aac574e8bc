package com.adventnet.netflow.sflow;

/**
 * Thrown when an sFlow datagram cannot be read further. The code tells why: 0 when the data ends
 * early, 2 for a malformed or unsupported datagram.
 */
public class SFAbortException extends Exception
{
	private final int code;

	public SFAbortException(String message, int code)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
