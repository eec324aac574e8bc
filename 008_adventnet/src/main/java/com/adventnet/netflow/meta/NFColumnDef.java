package com.adventnet.netflow.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * One column of a raw flow table: its id and name, the template field (or list of alternative
 * fields, the first one present wins) its value comes from, the value written when the flow has
 * no such field, the index number it is indexed under (-1 for none) and, per database (PSQL,
 * MSSQL, MYSQL, VW), its SQL data type, default value and the formatizer that turns the field
 * into text. A column with no data type for a database is left out of that database's table.
 */
public class NFColumnDef
{
	private final Integer id;
	private final String name;
	private final String field;
	private final String[] fieldList;
	private final int columnIndex;
	private String defaultValue;
	private final Map<String, String> dataTypes = new HashMap<String, String>();
	private final Map<String, String> defValues = new HashMap<String, String>();
	private final Map<String, String> formatizers = new HashMap<String, String>();
	private String formatizer = null;

	public NFColumnDef(Integer id, String name, String field, String[] fieldList, int columnIndex, String defaultValue)
	{
		this.id = id;
		this.name = name;
		this.field = field;
		this.fieldList = fieldList;
		this.columnIndex = columnIndex;
		this.defaultValue = defaultValue;
	}

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getField()
	{
		return field;
	}

	/**
	 * The alternative fields of the column, or null when it reads a single field.
	 */
	public String[] getFieldList()
	{
		return fieldList;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setDataType(String dbType, String dataType)
	{
		dataTypes.put(dbType.toUpperCase(), dataType);
	}

	public String getDataType(String dbType)
	{
		return dbType == null ? null : dataTypes.get(dbType.toUpperCase());
	}

	public void setDefValue(String dbType, String value)
	{
		defValues.put(dbType.toUpperCase(), value);
	}

	/**
	 * The default value for one database, or null when the column default applies.
	 */
	public String getDefValue(String dbType)
	{
		return dbType == null ? null : defValues.get(dbType.toUpperCase());
	}

	/**
	 * Sets the formatizer for one database, or for all when dbType is null.
	 */
	public void setFormatizerName(String dbType, String fmtName)
	{
		if (dbType == null)
		{
			formatizer = fmtName;
		}
		else
		{
			formatizers.put(dbType.toUpperCase(), fmtName);
		}
	}

	public String getFormatizerName(String dbType)
	{
		String fmt = (dbType == null) ? null : formatizers.get(dbType.toUpperCase());
		return fmt != null ? fmt : formatizer;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<NFColumnDef ID=\"").append(id).append("\" NAME=\"").append(name).append("\"");
		if (fieldList != null)
		{
			sb.append(" FIELD_LIST=\"").append(String.join(",", fieldList)).append("\"");
		}
		else
		{
			sb.append(" FIELD=\"").append(field).append("\"");
		}
		sb.append(" INDEX=\"").append(columnIndex).append("\" DEFAULT_VALUE=\"").append(defaultValue).append("\"");
		sb.append(" DATATYPES=\"").append(dataTypes).append("\" FORMATIZER=\"").append(formatizer).append("\"");
		if (!formatizers.isEmpty())
		{
			sb.append(" FORMATIZERS=\"").append(formatizers).append("\"");
		}
		sb.append("/>");
		return sb.toString();
	}
}
