package com.adventnet.netflow.utils;

/**
 * Thrown when a packet or a start-up step cannot be completed. The message names the router that
 * sent the packet, or says what failed.
 */
public class DoneException extends Exception
{
	public DoneException(String message)
	{
		super(message);
	}
}
