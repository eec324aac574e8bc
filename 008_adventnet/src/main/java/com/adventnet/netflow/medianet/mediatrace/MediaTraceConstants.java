package com.adventnet.netflow.medianet.mediatrace;

public class MediaTraceConstants
{
}
