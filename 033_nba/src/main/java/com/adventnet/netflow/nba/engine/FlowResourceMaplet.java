/*
 * Turns a flow record or event plus a resource-context id into a one-element Resource array, or
 * null when the context or its fields are absent. The public mapResourceList resolves every
 * context name to a catalog id on its first call, then dispatches on the data's runtime type.
 * Events only answer the generic resource context. Records go through a chain of context-id
 * comparisons: each branch reads address, port, protocol, TCP-flag or bytes-per-packet fields by
 * catalog field id, preferring the IPv6 field over its IPv4 twin, and joins their bytes into a
 * BigInteger key. With the store's resource cache on, a cached resource matching that key is
 * reused, otherwise the new resource is added to the store.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.ResourceMaplet;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.MenTypeCatalog;
import com.adventnet.nba.meta.ResourceContextCatalog;
import com.adventnet.nba.meta.ResourceTypeCatalog;
import com.adventnet.nba.store.NbaStore;
import com.adventnet.nba.store.ResourceCache;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.meta.FlowRouter;
import com.adventnet.netflow.nba.meta.FlowRouterCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Holds the catalog handles and the resolved context ids; a branch is chosen by comparing the
 * incoming context id against these ids in a fixed order.
 */
public class FlowResourceMaplet implements ResourceMaplet
{
	/**
	 * Catalog singletons taken once in the constructor: fci maps field names to record field ids,
	 * frci finds routers by address, rtci gives type names for display and rcci resolves context
	 * names and their resource types.
	 */
	private FieldCatalog fci = null;
	private FlowRouterCatalog frci = null;
	private ResourceTypeCatalog rtci = null;
	private ResourceContextCatalog rcci = null;
	private MenTypeCatalog mtci = null;

	/**
	 * Context ids filled in by loadResourceContextIds; each stays -1 until loading, and also
	 * afterwards when the catalog has no entry for its name.
	 */
	private static int rcid_Resource = -1;
	private static int rcid_Sip = -1;
	private static int rcid_Dip = -1;
	private static int rcid_Snet = -1;
	private static int rcid_Dnet = -1;
	private static int rcid_Rip = -1;

	private static int rcid_SipP = -1;
	private static int rcid_DipP = -1;

	private static int rcid_SipF = -1;
	private static int rcid_DipF = -1;

	private static int rcid_Sep = -1;
	private static int rcid_Dep = -1;
	private static int rcid_Sepx = -1;
	private static int rcid_Depx = -1;

	private static int rcid_IpLink = -1;
	private static int rcid_SepLink = -1;
	private static int rcid_DepLink = -1;
	private static int rcid_SepLinkF = -1;
	private static int rcid_DepLinkF = -1;

	private static int rcid_BytePerPacket = -1;
	private static int rcid_SFlowKey = -1;
	private static int rcid_DFlowKey = -1;

	/**
	 * Set only after every id has been fetched, so later calls skip the catalog lookups.
	 */
	private boolean cnxtidsloaded = false;

	public FlowResourceMaplet()
	{
		this.fci = FieldCatalog.getInstance();
		this.frci = FlowRouterCatalog.getInstance();
		this.rtci = ResourceTypeCatalog.getInstance();
		this.rcci = ResourceContextCatalog.getInstance();
		this.mtci = MenTypeCatalog.getInstance();
	}

	/**
	 * Resolves each context name once through rcci and stores the id; the flag check makes repeat
	 * calls return at once.
	 */
	private void loadResourceContextIds()
	{
		if(cnxtidsloaded)
		{
			return;
		}
		// A null from getId becomes -1. For example, a catalog that lacks "SepLinkF" leaves
		// rcid_SepLinkF at -1, so no real context id selects that branch.
		Integer cnxtid = rcci.getId("Resource");
		this.rcid_Resource = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Sip");
		this.rcid_Sip = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Dip");
		this.rcid_Dip = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Snet");
		this.rcid_Snet = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Dnet");
		this.rcid_Dnet = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Rip");
		this.rcid_Rip = (cnxtid == null ? -1 : cnxtid.intValue());

		cnxtid = rcci.getId("SipP");
		this.rcid_SipP = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("DipP");
		this.rcid_DipP = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("SipF");
		this.rcid_SipF = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("DipF");
		this.rcid_DipF = (cnxtid == null ? -1 : cnxtid.intValue());

		cnxtid = rcci.getId("Sep");
		this.rcid_Sep = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Dep");
		this.rcid_Dep = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Sepx");
		this.rcid_Sepx = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("Depx");
		this.rcid_Depx = (cnxtid == null ? -1 : cnxtid.intValue());

		cnxtid = rcci.getId("IpLink");
		this.rcid_IpLink = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("SepLink");
		this.rcid_SepLink = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("DepLink");
		this.rcid_DepLink = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("SepLinkF");
		this.rcid_SepLinkF = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("DepLinkF");
		this.rcid_DepLinkF = (cnxtid == null ? -1 : cnxtid.intValue());

		cnxtid = rcci.getId("BytePerPacket");
		this.rcid_BytePerPacket = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("SFlowKey");
		this.rcid_SFlowKey = (cnxtid == null ? -1 : cnxtid.intValue());
		cnxtid = rcci.getId("DFlowKey");
		this.rcid_DFlowKey = (cnxtid == null ? -1 : cnxtid.intValue());

		cnxtidsloaded = true;
	}

	/**
	 * Entry point for the engine. It takes a Record or an Event and the context id, and returns
	 * the matching resources or null.
	 */
	public Resource[] mapResourceList(Streamizable data, Integer rcnxt, NbaSession session)
	{
		// Any null argument yields null rather than an exception, so callers must treat null as no
		// resource.
		if(data == null || rcnxt == null || session == null)
		{
			return null;
		}
		// Ids must be loaded before dispatch, because every branch below compares against them;
		// without this call all of them would still be -1.
		if(cnxtidsloaded == false)
		{
			loadResourceContextIds();
		}
		// Records and events take different overloads; the int unboxing happens here because the
		// null check above already excluded a null rcnxt.
		if(data instanceof Record)
		{
			return mapResourceList(((Record)data), rcnxt.intValue(), session);
		}
		else if(data instanceof Event)
		{
			return mapResourceList(((Event)data), rcnxt.intValue(), session);
		}
		// Any other Streamizable maps to nothing.
		return null;
	}

	/**
	 * Events carry their own resource, so only the generic "Resource" context answers; any other
	 * context gives null.
	 */
	private Resource[] mapResourceList(Event data, int rcnxt, NbaSession session)
	{
		if(rcnxt == this.rcid_Resource)
		{
			// The event is cast to GenEvent to reach its resource, so a different Event subtype
			// would throw ClassCastException here.
			return (new Resource[] {((GenEvent)data).getResource()});
		}
		return null;
	}

	/**
	 * Builds a resource from record fields for the given context. The context's resource type
	 * comes first, then a per-context key, cache lookup and display name.
	 */
	private Resource[] mapResourceList(Record data, int rcnxt, NbaSession session)
	{
		// The store decides whether resources are cached, and its cache is consulted before a new
		// resource is registered.
		NbaStore nbastore = session.getStore();
		ResourceCache rsccache = nbastore.getResourceCache();
		Integer rtype = null;
		try
		{
			// The resource type belongs to the context; any exception while resolving it, or a
			// null type, ends the mapping with null.
			rtype = (rcci.get(new Integer(rcnxt))).getType();
			if(rtype == null)
			{
				return null;
			}
		}
		catch(Exception ex)
		{
			return null;
		}
		// Source-address context: the key is the raw address alone, 4 bytes for IPv4 or 16 for
		// IPv6.
		if(rcnxt == this.rcid_Sip)
		{
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			// The IPv6 field is checked first, and the IPv4 field is read only when it is absent,
			// so a record carrying both is keyed by its IPv6 address.
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			if(sip == null)
			{
				return null;
			}

			BigInteger bigid = new BigInteger(sip.getAddress());
			newrsc.setBigId(bigid);
			// Type and id are set before the lookup, since they are what the cache can match on. A
			// hit returns the earlier resource unchanged; a miss adds the new one. With caching
			// off, nothing is added to the store.
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Dip)
		{
			// Destination-address context, built the same way from the DIP or DIPV6 field.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			if(dip == null)
			{
				return null;
			}

			BigInteger bigid = new BigInteger(dip.getAddress());
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Snet)
		{
			// Source-network context: the key is the network address only, so two records with the
			// same network but different masks map to one resource.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress snet = null;
			Byte mask = null;
			StringBuffer rname = new StringBuffer();

			// The mask field follows the address family chosen here, SMSK for IPv4 and SMSKV6 for
			// IPv6.
			Object snetv6 = data.get(fci.getId("SNETV6"));
			if (snetv6 == null)
			{
				snet = (Inet4Address) data.get(fci.getId("SNET"));
				mask = (Byte) data.get(fci.getId("SMSK"));
			}
			else
			{
				snet = (Inet6Address)snetv6;
				mask = (Byte) data.get(fci.getId("SMSKV6"));
			}

			if(snet == null)
			{
				return null;
			}

			BigInteger bigid = new BigInteger(snet.getAddress());
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			rname.append(rtci.getName(rtype) + ": " + snet.getHostAddress());

			if (mask != null)
			{
				rname.append("/"+mask);
			}
			newrsc.setName(rname.toString());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Dnet)
		{
			// Destination-network context, mirroring the source-network branch with DNET, DMSK and
			// their IPv6 forms.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dnet = null;
			Byte mask = null;
			StringBuffer rname = new StringBuffer();

			Object dnetv6 = data.get(fci.getId("DNETV6"));
			if (dnetv6 == null)
			{
				dnet = (Inet4Address) data.get(fci.getId("DNET"));
				mask = (Byte) data.get(fci.getId("DMSK"));
			}
			else
			{
				dnet = (Inet6Address)dnetv6;
				mask = (Byte) data.get(fci.getId("DMSKV6"));
			}

			if(dnet == null)
			{
				return null;
			}

			BigInteger bigid = new BigInteger(dnet.getAddress());
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			rname.append(rtci.getName(rtype) + ": " + dnet.getHostAddress());
			if (mask != null)
			{
				rname.append("/"+mask);
			}
			newrsc.setName(rname.toString());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Rip)
		{
			// Router context: the key is the router address, and the router catalog only supplies
			// a friendlier display name.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress rip = null;
			FlowRouter f = null;
			Object ripv6 = data.get(fci.getId("RIPV6"));
			if (ripv6 == null)
			{
				rip = (Inet4Address) data.get(fci.getId("RIP"));
				if(rip == null)
				{
					return null;
				}
				// IPv4 routers are looked up by their address widened to a long
				byte[] b4 = rip.getAddress();
				byte b8b[] = {0, 0, 0, 0, b4[0], b4[1], b4[2], b4[3]};
				BigInteger bigrip = new BigInteger(b8b);
				f = this.frci.get(new Long(bigrip.longValue()));
			}
			else
			{
				rip = (Inet6Address)ripv6;
				// IPv6 routers are looked up by an Ipv6 wrapper of the address instead of a long.
				f = this.frci.get(new Ipv6((Inet6Address)rip));
			}
			if(rip == null)
			{
				return null;
			}

			BigInteger bigid = new BigInteger(rip.getAddress());
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			// A known router shows its configured name, and an unknown one falls back to its
			// textual address.
			String rname = (f == null ? rip.getHostAddress() : f.getName());
			newrsc.setName(rtci.getName(rtype) + ": " + rname);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_SipP)
		{
			// Source address plus protocol context: the key is the address bytes followed by one
			// protocol byte, 5 bytes for IPv4.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Short proto = (Short)data.get(fci.getId("PROTOCOL"));

			if(sip == null || proto == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			// Narrowing the Short keeps only the low 8 bits: protocol 6 stays 6, but 256 would
			// become 0 and share a key with protocol 0, while the name still shows the full value.
			keybytelist.add(new Byte(proto.byteValue()));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + proto);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_DipP)
		{
			// Destination address plus protocol context. It works like the source variant, but the
			// type is set after the address lookup, which has no effect on the result.
			Resource newrsc = new Resource();
			InetAddress dip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			newrsc.setType(rtype);

			Short proto = (Short)data.get(fci.getId("PROTOCOL"));
			if(dip == null || proto == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(new Byte(proto.byteValue()));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + proto);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_SipF)
		{
			// Source address plus TCP flags context: the key is the address followed by the single
			// flags byte.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Byte tcpflags = (Byte)data.get(fci.getId("TCPFLAGS"));

			if(sip == null || tcpflags == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			// The flags Byte is added as is, and the name prints it as a signed decimal, so a
			// flags byte with its top bit set shows as a negative number.
			keybytelist.add(tcpflags);

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + tcpflags);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_DipF)
		{
			// Destination address plus TCP flags context, mirroring the source variant.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Byte tcpflags = (Byte)data.get(fci.getId("TCPFLAGS"));

			if(dip == null || tcpflags == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(tcpflags);

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + tcpflags);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Sep)
		{
			// Source endpoint context: the source address followed by the source port, which is
			// requested from NbaUtil.toBytes as 2 bytes.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Integer sport = (Integer)data.get(fci.getId("SPORT"));
			if(sip == null || sport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			keybytelist.add(NbaUtil.toBytes(sport.intValue(), 2));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + sport);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Dep)
		{
			// Destination endpoint context: destination address followed by the destination port
			// as 2 bytes.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Integer dport = (Integer)data.get(fci.getId("DPORT"));
			if(dip == null || dport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(NbaUtil.toBytes(dport.intValue(), 2));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + dport);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Sepx)
		{
			// Source address paired with the destination port, so one resource covers every flow
			// from a host to one service port.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Integer dport = (Integer)data.get(fci.getId("DPORT"));
			if(sip == null || dport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			keybytelist.add(NbaUtil.toBytes(dport.intValue(), 2));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + dport);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_Depx)
		{
			// Destination address paired with the source port, the reverse pairing of the branch
			// above.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Integer sport = (Integer)data.get(fci.getId("SPORT"));
			if(dip == null || sport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(NbaUtil.toBytes(sport.intValue(), 2));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + sport);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_IpLink)
		{
			// Address-pair context: the key holds both addresses, lower one first, so a flow and
			// its reply map to the same resource.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			InetAddress dip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			if(sip == null || dip == null)
			{
				return null;
			}

			// order the two addresses so both directions map to the same link
			BigInteger sipbig = new BigInteger(sip.getAddress());
			BigInteger dipbig = new BigInteger(dip.getAddress());
			int c = sipbig.compareTo(dipbig);
			InetAddress minip = (c < 0 ? sip : dip);
			InetAddress maxip = (c > 0 ? sip : dip);

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(minip.getAddress());
			keybytelist.add(maxip.getAddress());

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			// The name keeps the record's source-then-destination order, so the first flow seen
			// for a pair decides the label of the cached resource.
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + dip.getHostAddress());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_SepLink)
		{
			// Source-endpoint-to-host context: the key is source address, 2-byte source port and
			// destination address in that order, so unlike the pair context the direction matters.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			InetAddress dip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Integer sport = (Integer)data.get(fci.getId("SPORT"));
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			// All three fields must be present; a record missing the port yields null, not a
			// port-less key.
			if(sip == null || dip == null || sport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			keybytelist.add(NbaUtil.toBytes(sport.intValue(), 2));
			keybytelist.add(dip.getAddress());

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + sport + ": " + dip.getHostAddress());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_DepLink)
		{
			// Destination-endpoint-to-host context: destination address, 2-byte destination port,
			// then source address.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			InetAddress sip = null;

			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Integer dport = (Integer)data.get(fci.getId("DPORT"));
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			if(dip == null || sip == null || dport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(NbaUtil.toBytes(dport.intValue(), 2));
			keybytelist.add(sip.getAddress());

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + dport + ": " + sip.getHostAddress());
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_SepLinkF)
		{
			// Like the source-endpoint-to-host context, with the TCP flags byte appended, so each
			// distinct flag combination is its own resource.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress sip = null;
			InetAddress dip = null;
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Integer sport = (Integer)data.get(fci.getId("SPORT"));
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Byte tcpflags = (Byte)data.get(fci.getId("TCPFLAGS"));

			// Records without TCP flags, such as those whose flags field is absent, produce no
			// resource here.
			if(sip == null || dip == null || sport == null || tcpflags == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(sip.getAddress());
			keybytelist.add(NbaUtil.toBytes(sport.intValue(), 2));
			keybytelist.add(dip.getAddress());
			keybytelist.add(tcpflags);

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + sip.getHostAddress() + ": " + sport + ": " + dip.getHostAddress() + ": " + tcpflags);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_DepLinkF)
		{
			// Destination-endpoint-to-host context with the TCP flags byte appended after the
			// source address.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			InetAddress dip = null;
			InetAddress sip = null;
			Object dipv6 = data.get(fci.getId("DIPV6"));
			if (dipv6 == null)
			{
				dip = (Inet4Address) data.get(fci.getId("DIP"));
			}
			else
			{
				dip = (Inet6Address)dipv6;
			}

			Integer dport = (Integer)data.get(fci.getId("DPORT"));
			Object sipv6 = data.get(fci.getId("SIPV6"));
			if (sipv6 == null)
			{
				sip = (Inet4Address) data.get(fci.getId("SIP"));
			}
			else
			{
				sip = (Inet6Address)sipv6;
			}

			Byte tcpflags = (Byte)data.get(fci.getId("TCPFLAGS"));

			if(dip == null || sip == null || dport == null || tcpflags == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(dip.getAddress());
			keybytelist.add(NbaUtil.toBytes(dport.intValue(), 2));
			keybytelist.add(sip.getAddress());
			keybytelist.add(tcpflags);

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + dip.getHostAddress() + ": " + dport + ": " + sip.getHostAddress() + ": " + tcpflags);
			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_BytePerPacket)
		{
			// Bytes-per-packet context: the key is the value itself, so every distinct size is its
			// own resource.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			Long byteperpkt = (Long)data.get(fci.getId("BYTEPERPACKET"));

			if (byteperpkt == null)
			{
				return null;
			}
			// 8 bytes are requested so the key can hold the full long value.
			byte b[] = NbaUtil.toBytes(byteperpkt.longValue(), 8);
			BigInteger bigid = new BigInteger(b);

			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}

			// The name shows the raw value, for example "<type>: 1500".
			newrsc.setName(rtci.getName(rtype) + ": " + byteperpkt);

			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_SFlowKey)
		{
			// Bytes-per-packet and protocol context: 8 bytes of size followed by the narrowed
			// protocol byte.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			Long byteperpkt = (Long)data.get(fci.getId("BYTEPERPACKET"));
			Short proto = (Short)data.get(fci.getId("PROTOCOL"));

			// Both fields are required; either one missing gives null.
			if (byteperpkt == null || proto == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(NbaUtil.toBytes(byteperpkt.longValue(), 8));
			keybytelist.add(new Byte(proto.byteValue()));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}

			newrsc.setName(rtci.getName(rtype) + ": " + byteperpkt + ": " + proto);

			return (new Resource[] {newrsc});
		}

		else if(rcnxt == this.rcid_DFlowKey)
		{
			// Bytes-per-packet, protocol and destination port context: 8 + 1 + 2 bytes, in that
			// order.
			Resource newrsc = new Resource();
			newrsc.setType(rtype);

			Long byteperpkt = (Long)data.get(fci.getId("BYTEPERPACKET"));
			Short proto = (Short)data.get(fci.getId("PROTOCOL"));
			Integer dport = (Integer)data.get(fci.getId("DPORT"));

			if (byteperpkt == null || proto == null || dport == null)
			{
				return null;
			}

			ArrayList keybytelist = new ArrayList();
			keybytelist.add(NbaUtil.toBytes(byteperpkt.longValue(), 8));
			keybytelist.add(new Byte(proto.byteValue()));
			// The port comes last, so records that differ only in destination port still get
			// distinct keys.
			keybytelist.add(NbaUtil.toBytes(dport.intValue(), 2));

			BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
			newrsc.setBigId(bigid);
			if(nbastore.isResourceCacheOn())
			{
				if(rsccache != null)
				{
					Resource prevrsc = rsccache.get(newrsc);
					if(prevrsc != null)
					{
						return (new Resource[] {prevrsc});
					}
				}
				nbastore.add(newrsc);
			}
			newrsc.setName(rtci.getName(rtype) + ": " + byteperpkt + ": " + proto + ": " + dport);

			return (new Resource[] {newrsc});
		}

		// A context id matching none of the branches, including a valid catalog context this class
		// does not handle, yields null.
		return null;
	}
}
