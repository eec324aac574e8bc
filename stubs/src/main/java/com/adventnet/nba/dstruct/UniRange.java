// Stand-in for the behaviour-analysis engine's UniRange: a single inclusive range (or point) of one
// value kind, marked as an inclusion or an exclusion, with the text it was entered as.
package com.adventnet.nba.dstruct;

public abstract class UniRange extends Range
{
	private boolean excl = false;
	private String pointString = null;
	private String startString = null;
	private String endString = null;

	public boolean isExcl()
	{
		return excl;
	}

	public void setExcl(boolean excl)
	{
		this.excl = excl;
	}

	/**
	 * 1 marks an exclusion, anything else an inclusion.
	 */
	public void setExcl(int excl)
	{
		this.excl = (excl == 1);
	}

	public String getPointString()
	{
		return pointString;
	}

	public void setPointString(String pointString)
	{
		this.pointString = pointString;
	}

	public String getStartString()
	{
		return startString;
	}

	public void setStartString(String startString)
	{
		this.startString = startString;
	}

	public String getEndString()
	{
		return endString;
	}

	public void setEndString(String endString)
	{
		this.endString = endString;
	}

	/**
	 * Text matches the range's own point text, whatever its case.
	 */
	protected boolean containsText(Object value)
	{
		return (value instanceof String) && pointString != null && pointString.equalsIgnoreCase(((String)value).trim());
	}

	/**
	 * The text as shown to users: the point, or "start  -  end".
	 */
	public String toString()
	{
		if (pointString != null) {
			return pointString;
		}
		return (startString == null && endString == null) ? null : startString + "  -  " + endString;
	}
}
