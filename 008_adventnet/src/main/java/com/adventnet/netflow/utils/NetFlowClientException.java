package com.adventnet.netflow.utils;

/**
 * A report or configuration request the client has to be told about (licence limit reached,
 * invalid filter, temporary table not available); the message is shown to the user.
 */
public class NetFlowClientException extends RuntimeException
{
    public NetFlowClientException(String message)
    {
        super(message);
    }
}
