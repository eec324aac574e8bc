// Stand-in for the behaviour-analysis engine's EventKey: the stream and resource an event is kept
// under; events with equal keys share one time line.
package com.adventnet.nba.data;

public class EventKey
{
	private final Integer stream;
	private final Resource resource;

	public EventKey(Integer stream, Resource resource)
	{
		this.stream = stream;
		this.resource = resource;
	}

	public Integer getStream()
	{
		return stream;
	}

	public Resource getResource()
	{
		return resource;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof EventKey)) {
			return false;
		}
		EventKey k = (EventKey)o;
		return java.util.Objects.equals(stream, k.stream) && java.util.Objects.equals(resource, k.resource);
	}

	public int hashCode()
	{
		return java.util.Objects.hash(stream, resource);
	}
}
