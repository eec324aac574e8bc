package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.LinkedHashMap;

/**
 * This class maps the event fields that select flows to the columns of the raw flow tables, so
 * that an event's query URL (a where clause over the raw flows of its router) finds the flows it
 * was built from. An address field maps to its IPv4 and IPv6 columns, comma separated.
 */
public class QueryUrlFieldMapper{

private static QueryUrlFieldMapper qurlfieldmapper=null;
static
{
  qurlfieldmapper=new QueryUrlFieldMapper();
}

/**
 * Keys are catalog ids of event fields, values the column names; the where clause lists the
 * fields in this order. PORT comes before DST_PORT: the flow query qualifies the first "PORT" it
 * finds with the raw table's name.
 */
private LinkedHashMap colmap=null;

private QueryUrlFieldMapper()
{}

public static QueryUrlFieldMapper getInstance()
{
  return qurlfieldmapper;
}

/**
 * Returns the column name(s) of an event field, or null when the field selects no flows.
 */
public String get(Integer fid)
{
  if(colmap == null)
  {
    load();
  }
  return fid == null ? null : (String) colmap.get(fid);
}

public Integer[] getIdList()
{
  if(colmap == null)
  {
    load();
  }
  return (Integer[]) colmap.keySet().toArray(new Integer[colmap.size()]);
}

private synchronized void load()
{
  LinkedHashMap map=new LinkedHashMap();

  FieldCatalog fci=FieldCatalog.getInstance();
  put(map, fci.getId("LDIST_SIP"), "SRC_ADDR_ID,IPV6_SRC_ADDR");
  put(map, fci.getId("LDIST_DIP"), "DST_ADDR_ID,IPV6_DST_ADDR");
  put(map, fci.getId("LDIST_SPORT"), "PORT");
  put(map, fci.getId("LDIST_DPORT"), "DST_PORT");
  put(map, fci.getId("LDIST_PROTO"), "PROTOCOLNAME");
  put(map, fci.getId("LDIST_APP"), "ApplicationNames.APP_ID");
  put(map, fci.getId("LDIST_TOS"), "TOS");
  put(map, fci.getId("LDIST_TCPFLAGS"), "TCP_FLAGS");
  put(map, fci.getId("LDIST_IN_INTF"), "SRC_IF");
  put(map, fci.getId("LDIST_OUT_INTF"), "DST_IF");
  colmap=map;
}

private static void put(LinkedHashMap map, Integer fid, String column)
{
  // A field the catalog does not know is left out.
  if(fid != null)
  {
    map.put(fid, column);
  }
}

}
