package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

/**
 * This class transforms classified and normalized data (<code>Streamizable</code>) into
 * <code>Event</code>, only when the inside and outside IP categories span some addresses.
 */
public class XDirnSDAggTransformlet extends FlowSDAggTransformlet{

/**
 * Computed once per instance and never refreshed, so later changes to category spans are not seen.
 */
private Long netspan=null;

@Override
public Event[] transform(Streamizable data,EventKey ekey,NbaSession sess)
{
  //Without any inside/outside address span, nothing is transformed.
  if(getNetSpan().longValue() > 0)
  {
    return super.transform(data,ekey,sess);
  }

  // Callers receive null rather than an empty array.
  return null;
}

/**
 * The inside and outside spans are summed, so an inside span of 256 and an outside span of 0 gives
 * 256 and data is transformed.
 */
private Long getNetSpan()
{
  if(netspan != null)
  {
    return netspan;
  }

  Integer insideid=IpCtgyCatalog.getInstance().getId(IpCtgyCatalog.RESERVED,"Inside");
  Integer outsideid=IpCtgyCatalog.getInstance().getId(IpCtgyCatalog.RESERVED,"Outside");
  long inspan=IpCtgyCatalog.getInstance().getSpan(IpCtgyCatalog.RESERVED,insideid,false);
  long outspan=IpCtgyCatalog.getInstance().getSpan(IpCtgyCatalog.RESERVED,outsideid,false);

  netspan=new Long(inspan+outspan);
  return netspan;
}

}
