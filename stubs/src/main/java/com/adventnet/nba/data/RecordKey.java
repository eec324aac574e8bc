// Stand-in for the behaviour-analysis engine's RecordKey: the stream a translated record belongs to.
package com.adventnet.nba.data;

public class RecordKey
{
	private final Integer stream;

	public RecordKey(Integer stream)
	{
		this.stream = stream;
	}

	public Integer getStream()
	{
		return stream;
	}

	public boolean equals(Object o)
	{
		return (o instanceof RecordKey) && java.util.Objects.equals(stream, ((RecordKey)o).stream);
	}

	public int hashCode()
	{
		return java.util.Objects.hashCode(stream);
	}
}
