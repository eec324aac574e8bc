/*
 * Maps field ids from the field catalog to small integer constants for output-field
 * transformations, and gives for each constant the catalog ids of the input fields it reads. One
 * shared instance holds two lookup structures: a sorted map from output-field id to constant, and
 * an array of input-id lists indexed by that constant. Both are built lazily by load() on the
 * first lookup that finds the instance unloaded, and clear() discards them so the next lookup
 * rebuilds them from the catalog.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.TreeMap;

/**
 * This class provides the field type mapping required between source field type and output
 * field type.
 */
public class TransformFieldMapper{

/**
 * The constants run without gaps from 0 to 37 and double as row indexes into ifidlist, which
 * loadInputFieldList allocates with exactly 38 rows. A new constant therefore needs a larger
 * array, a row there and a put in loadOutputFieldList.
 */
public static final int STARTON=0;
public static final int ENDON=1;
public static final int LDIST_APP=2;
public static final int LDIST_ICMPPORT=3;
public static final int LDIST_TCPFLAGS=4;
public static final int LDIST_PROTO=5;
public static final int LDIST_TOS=6;
public static final int LDIST_RIP=7;
public static final int SUM_OCTETS=8;
public static final int SUM_PACKETS=9;
public static final int CNT_FLOWS=10;
public static final int LDIST_SIP=11;
public static final int LDIST_DIP=12;
public static final int LDIST_SNET=13;
public static final int LDIST_DNET=14;
public static final int LDIST_SPORT =15;
public static final int LDIST_DPORT=16;
public static final int LDIST_IN_INTF=17;
public static final int LDIST_OUT_INTF=18;
public static final int REQ_SUM_OCTETS=19;
public static final int REQ_SUM_PACKETS=20;
public static final int REQ_CNT_FLOWS=21;
public static final int TRESP_SUM_OCTETS=22;
public static final int TRESP_SUM_PACKETS=23;
public static final int TRESP_CNT_FLOWS=24;
public static final int ORESP_SUM_OCTETS=25;
public static final int ORESP_SUM_PACKETS=26;
public static final int ORESP_CNT_FLOWS=27;
public static final int LDIST_OIP=28;
public static final int LDIST_TIP=29;
public static final int LDIST_ONET=30;
public static final int LDIST_TNET=31;
public static final int LDIST_OPORT=32;
public static final int LDIST_TPORT=33;
public static final int LDIST_OGN_INTF=34;
public static final int LDIST_TGT_INTF=35;
public static final int LDIST_CONN=36;
public static final int MINMAX_BYTEPERPKT=37;

/**
 * Created eagerly in the static block, so getInstance never returns null; the field tables stay
 * unbuilt until the first lookup.
 */
private static TransformFieldMapper trmfieldmapper=null;
static
{
  trmfieldmapper=new TransformFieldMapper();
}

/**
 * Keys are catalog field ids and values are the constants above; being a TreeMap, its keys come
 * back in ascending order. If two names gave the same id, the later put would overwrite the
 * earlier.
 */
private TreeMap ofidmap=null;
/**
 * Rows are indexed by output constant; a null row means the transformation reads no input field,
 * as for STARTON, ENDON and CNT_FLOWS.
 */
private Integer ifidlist[][]=null;
private boolean isloaded=false;

/**
 * Creates an instance
 */
private TransformFieldMapper()
{}

public static TransformFieldMapper getInstance()
{
  return trmfieldmapper;
}

/**
 * Returns the number output field transformations.
 */
public int size()
{
  // Reports 0 before the first load, because unlike the lookups it does not trigger loading.
  return ofidmap == null ? 0 : ofidmap.size();
}

/**
 * Translates a catalog field id into its constant, returning -1 for a null or unmapped id; for
 * example, the id the catalog gives "SUM_OCTETS" yields 8.
 */
public int getOutputFieldConstant(Integer ofid)
{
  if(ofid == null)
  {
    return -1;
  }

  if(!isLoaded())
  {
    load();
  }

  Integer ofconst=(Integer) ofidmap.get(ofid);

  return ofconst != null ? ofconst.intValue() : -1;
}

/**
 * Returns the list of input field to be used in the transformation.
 * @param ofidconst is constant related to output field id.
 */
public Integer[] getInputFieldList(int ofidconst)
{
  // A negative constant, such as the -1 from getOutputFieldConstant, yields null, so that result
  // can be passed straight in.
  if(ofidconst < 0)
  {
    return null;
  }

  if(!isLoaded())
  {
    load();
  }

  // An index past the last row also yields null, which callers cannot tell apart from a row that
  // is null by design. For example, LDIST_ICMPPORT (3) returns the PROTOCOL id followed by the
  // DPORT id.
  return ifidlist.length <= ofidconst ? null : ifidlist[ofidconst];
}

public Integer[] getOutputFieldList()
{
  if(!isLoaded())
  {
    load();
  }

  // toArray gives an Object array; arraycopy copies it into a new Integer array, so callers get
  // ids in ascending order and may change the result without touching the map.
  Object keys[]=ofidmap.keySet().toArray();
  Integer fidList[]=new Integer[keys.length];

  System.arraycopy(keys,0,fidList,0,keys.length);
  return fidList;
}

/**
 * Removes all the existing field transformations currently available.
 */
public void clear()
{
  // Only resets state; nothing is rebuilt until a later lookup sees isloaded false and calls load.
  ifidlist=null;
  ofidmap=null;
  isloaded=false;
}

public boolean isLoaded()
{
  return isloaded;
}

public void load()
{
  // The flag is set only after both structures are built, so isLoaded reports true only when both
  // exist. Calling load directly replaces both with fresh copies from the catalog.
  loadOutputFieldList();
  loadInputFieldList();
  isloaded=true;
}

public void loadOutputFieldList()
{
  // A new map each call, so reloading drops any ids no longer produced by the catalog; all 38
  // constants are registered.
  ofidmap=new TreeMap();

  FieldCatalog fci=FieldCatalog.getInstance();
  ofidmap.put(fci.getId("STARTON"),new Integer(STARTON));
  ofidmap.put(fci.getId("ENDON"),new Integer(ENDON));
  ofidmap.put(fci.getId("LDIST_APP"),new Integer(LDIST_APP));
  ofidmap.put(fci.getId("LDIST_ICMPPORT"),new Integer(LDIST_ICMPPORT));
  ofidmap.put(fci.getId("LDIST_TCPFLAGS"),new Integer(LDIST_TCPFLAGS));
  ofidmap.put(fci.getId("LDIST_PROTO"),new Integer(LDIST_PROTO));
  ofidmap.put(fci.getId("LDIST_TOS"),new Integer(LDIST_TOS));
  ofidmap.put(fci.getId("LDIST_RIP"),new Integer(LDIST_RIP));
  ofidmap.put(fci.getId("LDIST_CONN"),new Integer(LDIST_CONN));
  ofidmap.put(fci.getId("MINMAX_BYTEPERPKT"),new Integer(MINMAX_BYTEPERPKT));
  ofidmap.put(fci.getId("SUM_OCTETS"),new Integer(SUM_OCTETS));
  ofidmap.put(fci.getId("SUM_PACKETS"),new Integer(SUM_PACKETS));
  ofidmap.put(fci.getId("CNT_FLOWS"),new Integer(CNT_FLOWS));
  ofidmap.put(fci.getId("LDIST_SIP"),new Integer(LDIST_SIP));
  ofidmap.put(fci.getId("LDIST_DIP"),new Integer(LDIST_DIP));
  ofidmap.put(fci.getId("LDIST_SNET"),new Integer(LDIST_SNET));
  ofidmap.put(fci.getId("LDIST_DNET"),new Integer(LDIST_DNET));
  ofidmap.put(fci.getId("LDIST_SPORT"),new Integer(LDIST_SPORT));
  ofidmap.put(fci.getId("LDIST_DPORT"),new Integer(LDIST_DPORT));
  ofidmap.put(fci.getId("LDIST_IN_INTF"),new Integer(LDIST_IN_INTF));
  ofidmap.put(fci.getId("LDIST_OUT_INTF"),new Integer(LDIST_OUT_INTF));
  ofidmap.put(fci.getId("REQ_SUM_OCTETS"),new Integer(REQ_SUM_OCTETS));
  ofidmap.put(fci.getId("REQ_SUM_PACKETS"),new Integer(REQ_SUM_PACKETS));
  ofidmap.put(fci.getId("REQ_CNT_FLOWS"),new Integer(REQ_CNT_FLOWS));
  ofidmap.put(fci.getId("TRESP_SUM_OCTETS"),new Integer(TRESP_SUM_OCTETS));
  ofidmap.put(fci.getId("TRESP_SUM_PACKETS"),new Integer(TRESP_SUM_PACKETS));
  ofidmap.put(fci.getId("TRESP_CNT_FLOWS"),new Integer(TRESP_CNT_FLOWS));
  ofidmap.put(fci.getId("ORESP_SUM_OCTETS"),new Integer(ORESP_SUM_OCTETS));
  ofidmap.put(fci.getId("ORESP_SUM_PACKETS"),new Integer(ORESP_SUM_PACKETS));
  ofidmap.put(fci.getId("ORESP_CNT_FLOWS"),new Integer(ORESP_CNT_FLOWS));
  ofidmap.put(fci.getId("LDIST_OIP"),new Integer(LDIST_OIP));
  ofidmap.put(fci.getId("LDIST_TIP"),new Integer(LDIST_TIP));
  ofidmap.put(fci.getId("LDIST_ONET"),new Integer(LDIST_ONET));
  ofidmap.put(fci.getId("LDIST_TNET"),new Integer(LDIST_TNET));
  ofidmap.put(fci.getId("LDIST_OPORT"),new Integer(LDIST_OPORT));
  ofidmap.put(fci.getId("LDIST_TPORT"),new Integer(LDIST_TPORT));
  ofidmap.put(fci.getId("LDIST_OGN_INTF"),new Integer(LDIST_OGN_INTF));
  ofidmap.put(fci.getId("LDIST_TGT_INTF"),new Integer(LDIST_TGT_INTF));
}

public void loadInputFieldList()
{
  // Sized 38 to cover constants 0 to 37; rows not assigned below stay null.
  ifidlist=new Integer[38][];

  FieldCatalog fci=FieldCatalog.getInstance();
  ifidlist[STARTON]=null;
  ifidlist[ENDON]=null;
  ifidlist[LDIST_APP]=new Integer[] { fci.getId("APP") };
  ifidlist[LDIST_ICMPPORT]=new Integer[] { fci.getId("PROTOCOL"), fci.getId("DPORT") };
  ifidlist[LDIST_TCPFLAGS]=new Integer[] { fci.getId("TCPFLAGS") };
  ifidlist[LDIST_PROTO]=new Integer[] { fci.getId("PROTOCOL") };
  ifidlist[LDIST_TOS]=new Integer[] { fci.getId("TOS") };
  // Address-type inputs list the IPv4 field and then its IPv6 counterpart, a pattern repeated for
  // SIP, DIP, SNET and DNET.
  ifidlist[LDIST_RIP]=new Integer[] { fci.getId("RIP"), fci.getId("RIPV6") };
  // The connection distribution reads seven inputs: both address families for source and
  // destination, then both ports and the protocol.
  ifidlist[LDIST_CONN]=new Integer[] { fci.getId("SIP"), fci.getId("DIP"),
                                       fci.getId("SIPV6"), fci.getId("DIPV6"),
                                       fci.getId("SPORT"), fci.getId("DPORT"),
				       fci.getId("PROTOCOL") };
  ifidlist[MINMAX_BYTEPERPKT]=new Integer[] { fci.getId("OCTETS"), fci.getId("PACKETS") };

  ifidlist[SUM_OCTETS]=new Integer[] { fci.getId("OCTETS") };
  ifidlist[SUM_PACKETS]=new Integer[] { fci.getId("PACKETS") };
  ifidlist[CNT_FLOWS]=null;
  ifidlist[LDIST_SIP]=new Integer[] { fci.getId("SIP"), fci.getId("SIPV6") };
  ifidlist[LDIST_DIP]=new Integer[] { fci.getId("DIP"), fci.getId("DIPV6") };
  ifidlist[LDIST_SNET]=new Integer[] { fci.getId("SNET"), fci.getId("SMSK"),
				       fci.getId("SNETV6"), fci.getId("SMSKV6") };
  ifidlist[LDIST_DNET]=new Integer[] { fci.getId("DNET"), fci.getId("DMSK"),
				       fci.getId("DNETV6"), fci.getId("DMSKV6") };
  ifidlist[LDIST_SPORT]=new Integer[] { fci.getId("PROTOCOL"), fci.getId("SPORT") };
  ifidlist[LDIST_DPORT]=new Integer[] { fci.getId("PROTOCOL"), fci.getId("DPORT") };
  ifidlist[LDIST_IN_INTF]=new Integer[] { fci.getId("IINTF") };
  ifidlist[LDIST_OUT_INTF]=new Integer[] { fci.getId("OINTF") };
  // These inputs are looked up by the names of the aggregate output fields SUM_OCTETS, SUM_PACKETS
  // and CNT_FLOWS, so the request, target-response and origin-response variants read results of
  // other transformations instead of raw flow fields.
  ifidlist[REQ_SUM_OCTETS]=new Integer[] { fci.getId("SUM_OCTETS") };
  ifidlist[REQ_SUM_PACKETS]=new Integer[] { fci.getId("SUM_PACKETS") };
  ifidlist[REQ_CNT_FLOWS]=new Integer[] { fci.getId("CNT_FLOWS") };
  ifidlist[TRESP_SUM_OCTETS]=new Integer[] { fci.getId("SUM_OCTETS") };
  ifidlist[TRESP_SUM_PACKETS]=new Integer[] { fci.getId("SUM_PACKETS") };
  ifidlist[TRESP_CNT_FLOWS]=new Integer[] { fci.getId("CNT_FLOWS") };
  ifidlist[ORESP_SUM_OCTETS]=new Integer[] { fci.getId("SUM_OCTETS") };
  ifidlist[ORESP_SUM_PACKETS]=new Integer[] { fci.getId("SUM_PACKETS") };
  ifidlist[ORESP_CNT_FLOWS]=new Integer[] { fci.getId("CNT_FLOWS") };
  // Each origin/target pair reads the same two distribution fields in opposite order; LDIST_OIP
  // lists the LDIST_SIP id then the LDIST_DIP id, while LDIST_TIP lists LDIST_DIP then LDIST_SIP,
  // so the array order carries meaning and must be kept.
  ifidlist[LDIST_OIP]=new Integer[] { fci.getId("LDIST_SIP"), fci.getId("LDIST_DIP") };
  ifidlist[LDIST_TIP]=new Integer[] { fci.getId("LDIST_DIP"), fci.getId("LDIST_SIP") };
  ifidlist[LDIST_ONET]=new Integer[] { fci.getId("LDIST_SNET"), fci.getId("LDIST_DNET") };
  ifidlist[LDIST_TNET]=new Integer[] { fci.getId("LDIST_DNET"), fci.getId("LDIST_SNET") };
  ifidlist[LDIST_OPORT]=new Integer[] { fci.getId("LDIST_SPORT"), fci.getId("LDIST_DPORT") };
  ifidlist[LDIST_TPORT]=new Integer[] { fci.getId("LDIST_DPORT"), fci.getId("LDIST_SPORT") };
  ifidlist[LDIST_OGN_INTF]=new Integer[] { fci.getId("LDIST_IN_INTF"), fci.getId("LDIST_OUT_INTF") };
  ifidlist[LDIST_TGT_INTF]=new Integer[] { fci.getId("LDIST_OUT_INTF"), fci.getId("LDIST_IN_INTF") };
}

}
