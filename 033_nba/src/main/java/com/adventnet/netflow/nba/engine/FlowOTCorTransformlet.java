/*
 * Correlates aggregated flow events of three message types (0, 1 and 2, matched to the REQ, TRESP
 * and ORESP settings) into one correlation event per event key. load reads the category id and a
 * pair of time offsets for each message type. The engine then uses getOverlapRange to widen an
 * incoming event's span and find overlapping correlation events. newEvent or merge then starts,
 * extends or retires those events, and aggregate folds the incoming fields into the chosen event.
 * Every other method reads the offset arrays and category that load sets, so load has to run
 * first.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.GenTransformlet;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.data.FlowOTCorEvent;
import com.adventnet.netflow.nba.data.FlowSDAggEvent;

import java.util.ArrayList;
import java.util.TreeMap;

public class FlowOTCorTransformlet
extends GenTransformlet
{

    /**
     * Category id that load looks up under the name "Correlate"; newEvent stamps it on each
     * correlation event it builds.
     */
    private Integer ctgy = null;
    /**
     * Pair {before, after} used to widen the span of a msgtype 0 event; it stays null until load
     * runs.
     */
    private long[] reqoffsets = null;
    /**
     * Pair {before, after} used by getOverlapRange for every msgtype other than 0 and 2, which
     * includes 1.
     */
    private long[] trespoffsets = null;
    /**
     * Pair {before, after} used by getOverlapRange for msgtype 2.
     */
    private long[] orespoffsets = null;

    // *** Override from super ***
    public void load()
    {

	super.load();
	// The category id is resolved once here rather than once per event.
	this.ctgy = DataCtgyCatalog.getInstance().getId("Correlate");

	ParameterSet paramset = super.getStream().getParameterSet();

	// Each parameter is parsed in its own try block, so a bad value resets only that pair to zero
	// and leaves the other two intact.
	try
	{
	    Parameter param    = paramset.get("REQOFFSETS");
	    // Expects the form "before,after"; for example "300, 60" becomes {300, 60}, and the trim
	    // allows spaces. Only the first two entries are read. A single value, non-numeric text or
	    // any other exception falls through to the zero default.
	    String[] values = param.getValue().split(",");
	    this.reqoffsets = new long[]{Long.parseLong(values[0].trim()), Long.parseLong(values[1].trim())};
	}
	catch(Exception ex)
	{
	    // Zero offsets make the overlap range equal the event's own start and end.
	    this.reqoffsets     = new long[]{0,0};
	}
	try
	{
	    Parameter param    = paramset.get("TRESPOFFSETS");
	    String[] values = param.getValue().split(",");
	    this.trespoffsets = new long[]{Long.parseLong(values[0].trim()), Long.parseLong(values[1].trim())};
	}
	catch(Exception ex)
	{
	    this.trespoffsets   = new long[]{0,0};
	}
	try
	{
	    Parameter param    = paramset.get("ORESPOFFSETS");
	    String[] values = param.getValue().split(",");
	    this.orespoffsets = new long[]{Long.parseLong(values[0].trim()), Long.parseLong(values[1].trim())};
	}
	catch(Exception ex)
	{
	    this.orespoffsets   = new long[]{0,0};
	}
    }


    //#COMMON#
    public Integer[] lookupDiscardFilters(Tuple data)
    {
	// No discard filters apply to this transformlet.
	return null;
    }


    //#COMMON#
    public LongRange getOverlapRange(Streamizable data, int msgtype)
    {
	// A msgtype of -1 means no usable type, so no range is built.
	if( (data == null) || (msgtype == -1) )
	{
	    return null;
	}

	LongRange olaprange = new LongRange();
	
	Long starton = ((Event)data).getStartOn();
	Long endon   = ((Event)data).getEndOn();

	// 0 selects reqoffsets, 2 selects orespoffsets, and anything else selects trespoffsets. For
	// example, with starton 1000, endon 2000 and offsets {50, 100}, the range is 950 to 2100.
	long[] offsets = (msgtype == 0)?this.reqoffsets:((msgtype==2)?this.orespoffsets:this.trespoffsets);
	olaprange.setStart(starton-offsets[0]);
	olaprange.setEnd(endon+offsets[1]);

	return olaprange;
    }



    //#COMMON#
    public FlowOTCorEvent[] ignore(Streamizable data, int msgtype, NbaSession sess)
    {
	// Nothing is emitted for ignored data.
	return null;
    }


    //#COMMON#
    public FlowOTCorEvent[] newEvent(Streamizable data, int msgtype, EventKey ekey, NbaSession sess)
    {
	// Any missing input, or msgtype -1, yields no event.
	if( (data == null) || (ekey == null) || (sess == null) || (msgtype == -1) )
	{
	    return null;
	}

	//create a new FlowOTCorEvent using ekey (the eventkey generated)
	//aggregate the incoming aggevent
	//return it as array

	FlowOTCorEvent corrE = new FlowOTCorEvent();

	corrE.setEventKey(ekey);
	corrE.setCtgy(this.ctgy);
	// Timeouts, span, severity, problem and kind come from the transformlet's own configuration,
	// so every correlation event from this instance shares them.
	corrE.setActiveTO(super.getActiveTO());
	corrE.setInActiveTO(super.getInActiveTO());
	corrE.setSpanOut(super.getSpanOut());
	corrE.setSeverity(super.getSeverity());
	corrE.setProblem(ProblemCatalog.getInstance().get(super.getProblem()));
	corrE.setKind(super.getKind());
	// Both arrival times start at the same instant; only the not-ready paths in merge advance the
	// last arrival time later.
	corrE.setFirstArrTime(System.currentTimeMillis());
	corrE.setLastArrTime(System.currentTimeMillis());

	// The incoming aggregate is filed as a child under its msgtype before aggregate copies its
	// field values into the new event.
	corrE.addChildEvent((FlowSDAggEvent)data, msgtype);
	corrE = aggregate((FlowSDAggEvent)data, corrE, msgtype); 	

	return new FlowOTCorEvent[]{corrE};		
    }


    //#COMMON#
    public FlowOTCorEvent[] merge(Streamizable data, int msgtype, Event[] olapcorrElist, NbaSession sess)
    {	
	// An empty or null overlap list returns null, so new correlation events come only from
	// newEvent or from the ready paths below.
	if(    (data == null) 
		|| (olapcorrElist == null) 
		|| (olapcorrElist.length == 0) 
		|| (sess == null) 
		|| (msgtype == -1) 
	  )
	{
	    return null;
	}

	//a single not-ready event aggregates the data and null is returned
	//ready events are moved to pending; a request then starts a new event
	if(olapcorrElist.length == 1)
	{	    
	    // With one overlap, that single event decides the outcome.
	    FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[0];

	    // A not-ready event absorbs the data in place, and null tells the caller that no new event
	    // was produced.
	    if(!olapcorrE.isReady())
	    {		
		olapcorrE.setLastArrTime(System.currentTimeMillis());
		aggregate((FlowSDAggEvent)data, olapcorrE, msgtype);

		return null;
	    }
	    else
	    {
		// A ready event is taken out of the active store by its event line and queued as pending.
		sess.getStore().removeFast(olapcorrE, olapcorrE.getEventLine());
		sess.getStore().addPendingEvent(olapcorrE);
		// Only a msgtype 0 message opens a fresh event, reusing the retired event's key. A msgtype
		// 1 or 2 that meets a ready event is not folded anywhere.
		return (msgtype != 0) ? null : newEvent(data,msgtype,olapcorrE.getEventKey(),sess);
	    }
	}
	else
	{
	    // Counts overlapping events that are still open; the ready ones are retired inside the
	    // same loop.
	    int notready = 0;

	    //move the ready events to pending, count the rest
	    for(int i = 0; i < olapcorrElist.length; i++)
	    {
		FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[i];	    

		if(olapcorrE.isReady())
		{
		    sess.getStore().removeFast(olapcorrE, olapcorrE.getEventLine());
		    sess.getStore().addPendingEvent(olapcorrE);
		}
		else
		{
		    notready++;
		}
	    }

	    // When every overlap was ready, a msgtype 0 message starts a new event keyed like the
	    // first element of the list.
	    if(notready == 0)
	    {
		return (msgtype != 0) ? null : newEvent(data,msgtype,olapcorrElist[0].getEventKey(),sess);
	    }
	    else if(notready == 1)
	    {
		// With exactly one open event left, the loop finds it and folds the data into it. The
		// break stops the search after that one match.
		for(int i = 0; i < olapcorrElist.length; i++)
		{
		    FlowOTCorEvent olapcorrE = (FlowOTCorEvent)olapcorrElist[i];
		    if(!olapcorrE.isReady())
		    {			
			olapcorrE.setLastArrTime(System.currentTimeMillis());
			aggregate((FlowSDAggEvent)data, olapcorrE, msgtype);

			break;
		    }
		}

		return null;
	    }
	    else
	    {
		// With two or more open events, the data goes into none of them. The ready ones have still
		// been moved to pending by the loop above.
		return null;
	    }
	}
    }


    /**
     * Folds olapcorrE into newcorrE and returns newcorrE. It takes the earliest first arrival and
     * start, and the latest last arrival and end. It appends the child lists for types 0 to 2 and
     * combines each output field by its data type.
     */
    private FlowOTCorEvent merge(FlowOTCorEvent olapcorrE, FlowOTCorEvent newcorrE)
    {
	// -1 marks an unset first arrival, so the other event's value is taken as it is.
	if(newcorrE.getFirstArrTime() == -1)
	{
	    newcorrE.setFirstArrTime(olapcorrE.getFirstArrTime());
	}
	else if(newcorrE.getFirstArrTime() > olapcorrE.getFirstArrTime())
	{
	    newcorrE.setFirstArrTime(olapcorrE.getFirstArrTime());
	}
	
	if(newcorrE.getLastArrTime() == -1)
	{
	    newcorrE.setLastArrTime(olapcorrE.getLastArrTime());
	}
	else if(newcorrE.getLastArrTime() < olapcorrE.getLastArrTime())
	{
	    newcorrE.setLastArrTime(olapcorrE.getLastArrTime());
	}

	// A null start counts as unset; otherwise the smaller of the two starts is kept.
	if(newcorrE.getStartOn() == null)
	{
	    newcorrE.setStartOn(olapcorrE.getStartOn());
	}
	else if(newcorrE.getStartOn() > olapcorrE.getStartOn())
	{
	    newcorrE.setStartOn(olapcorrE.getStartOn());
	}
	
	if(newcorrE.getEndOn() == null)
	{
	    newcorrE.setEndOn(olapcorrE.getEndOn());
	}
	else if(newcorrE.getEndOn() < olapcorrE.getEndOn())
	{
	    newcorrE.setEndOn(olapcorrE.getEndOn());;
	}
	
	// If the combined start lies after the combined end, the two are swapped so the span stays
	// ordered.
	if(newcorrE.getStartOn() > newcorrE.getEndOn())
	{
	    Long min = newcorrE.getEndOn();
	    Long max = newcorrE.getStartOn();
	    newcorrE.setStartOn(min);
	    newcorrE.setEndOn(max);
	}
	    
	// Child lists for message types 0, 1 and 2 are created if absent, so the addAll calls below
	// always have a target.
	ArrayList newreqElist = newcorrE.getChildEventList(0);
	if(newreqElist == null)
	{
	    newreqElist = new ArrayList();
	    newcorrE.setChildEventList(newreqElist,0);
	}
	ArrayList newtrespElist = newcorrE.getChildEventList(1);
	if(newtrespElist == null)
	{
	    newtrespElist = new ArrayList();
	    newcorrE.setChildEventList(newtrespElist,1);
	}
	ArrayList neworespElist = newcorrE.getChildEventList(2);
	if(neworespElist == null)
	{
	    neworespElist = new ArrayList();
	    newcorrE.setChildEventList(neworespElist,2);
	}

	ArrayList olapreqElist = olapcorrE.getChildEventList(0);
	ArrayList olaptrespElist = olapcorrE.getChildEventList(1);
	ArrayList olaporespElist = olapcorrE.getChildEventList(2);

	// The other event's children are appended as they are; duplicates are not removed.
	if(olapreqElist != null)
	{
	    newreqElist.addAll(olapreqElist);
	}
	if(olaptrespElist != null)
	{
	    newtrespElist.addAll(olaptrespElist);
	}
	if(olaporespElist != null)
	{
	    neworespElist.addAll(olaporespElist);
	}
	
	// The output field list comes from the stream resolved from the new event's key, so both
	// events are combined over that stream's fields.
	Stream strm = StreamCatalog.getInstance().getResolvedStream(newcorrE.getEventKey().getStream());
	Integer[] ofidlist = strm.getFieldList();

	FieldCatalog fci = FieldCatalog.getInstance();
	DataTypeCatalog dtci = DataTypeCatalog.getInstance();


        for(int i = 0; i < ofidlist.length; i++)    //output fields
	{
	    // Only XLong, TreeMap and MinMax fields are combined; a field of any other type is left as
	    // newcorrE holds it.
	    Integer dtype = fci.get(ofidlist[i]).getType();

	    //add all values from old corr e, to this corr e
	    //expecting only the following three data types

	    if(dtype.equals(dtci.getId("XLong")))
	    {
		// XLong values are summed. For example, 1200 and 800 give 2000, and a missing value on
		// either side counts as nothing added.
		XLong newxl = (XLong)newcorrE.get(ofidlist[i]);
		if(newxl == null)
		{
		    newxl = new XLong();
		    newcorrE.add(ofidlist[i], newxl);
		}
		XLong olapxl = (XLong)olapcorrE.get(ofidlist[i]);
		if(olapxl != null)
		{
		    newxl.setlong(  newxl.getlong() + olapxl.getlong()  );
		}
	    }
	    else if(dtype.equals(dtci.getId("TreeMap")))
	    {
		// TreeMap entries are copied with putAll, so when a key exists on both sides the other
		// event's value replaces newcorrE's value rather than being added to it.
		TreeMap newmap = (TreeMap)newcorrE.get(ofidlist[i]);
		if(newmap == null)
		{
		    newmap = new TreeMap();
		    newcorrE.add(ofidlist[i], newmap);
		}
		TreeMap olapmap = (TreeMap)olapcorrE.get(ofidlist[i]);
		if(olapmap != null)
		{
		    newmap.putAll(olapmap);
		}
	    }
	    else if(dtype.equals(dtci.getId("MinMax")))
	    {
		// The other event's min and max are each passed through set on newcorrE's MinMax, which is
		// created if absent.
		MinMax minmax = (MinMax)newcorrE.get(ofidlist[i]);
		if(minmax == null)
		{
		    minmax = new MinMax();
		    newcorrE.add(ofidlist[i], minmax);
		}
		MinMax olapminmax = (MinMax)olapcorrE.get(ofidlist[i]);
		if(olapminmax != null)
		{
		    minmax.set(olapminmax.getMin());
		    minmax.set(olapminmax.getMax());		    
		}
	    }
	}

	return newcorrE;
    }


    /**
     * Updates corrE in place from one aggregate and returns the same object. newEvent keeps the
     * returned value, while merge relies on the in-place change. What each output field receives
     * depends on its mapped constant and, for counters and direction-aware maps, on msgtype.
     */
    private FlowOTCorEvent aggregate(FlowSDAggEvent data, FlowOTCorEvent corrE, int msgtype)
    {
	TransformFieldMapper tfmi = TransformFieldMapper.getInstance();
	Stream strm = StreamCatalog.getInstance().getResolvedStream(corrE.getEventKey().getStream());
	Integer[] ofidlist = strm.getFieldList();

        for(int i = 0; i < ofidlist.length; i++)    //output fields
	{
	    // The switch has no default, so output fields with any other constant are left unchanged.
	    switch(tfmi.getOutputFieldConstant(ofidlist[i]))
	    {
	    case TransformFieldMapper.STARTON:
		{
		    // The earlier of the current and incoming start is kept. For example, a current start
		    // of 5000 and an incoming 4000 give 4000.
		    Long starton = data.getStartOn();
		    if(corrE.getStartOn() == null)
		    {
			corrE.setStartOn(starton);
		    }
		    else if(corrE.getStartOn() > starton)
		    {
			corrE.setStartOn(starton);
		    }		    

		    // When an end is already set and the start now lies after it, the two values are
		    // swapped.
		    if(corrE.getEndOn() != null)
		    {
			if(corrE.getStartOn() > corrE.getEndOn())
			{
			    Long min = corrE.getEndOn();
			    Long max = corrE.getStartOn();			
			    corrE.setStartOn(min);
			    corrE.setEndOn(max);
			}
		    }
		}
		break;

	    case TransformFieldMapper.ENDON:
		{
		    // Mirrors the STARTON case: the later end wins, then the same swap keeps start at or
		    // before end.
		    Long endon = data.getEndOn();
		    if(corrE.getEndOn() == null)
		    {
			corrE.setEndOn(endon);
		    }
		    else if(corrE.getEndOn() < endon)
		    {
			corrE.setEndOn(endon);
		    }

		    if(corrE.getStartOn() != null)
		    {
			if(corrE.getStartOn() > corrE.getEndOn())
			{
			    Long min = corrE.getEndOn();
			    Long max = corrE.getStartOn();			
			    corrE.setStartOn(min);
			    corrE.setEndOn(max);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_APP:
		{
		    // Distribution maps are read from the aggregate under the same field id as the output
		    // and merged with putAll. A key already present takes the incoming value; counts are
		    // not added.
		    TreeMap corr_appmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_appmap == null)
		    {
			corr_appmap = new TreeMap();
			corrE.add(ofidlist[i], corr_appmap);
		    }
		    TreeMap agg_appmap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_appmap != null)
		    {
			corr_appmap.putAll(agg_appmap);
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_ICMPPORT:
		{
		    TreeMap corr_iportmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_iportmap == null)
		    {
			corr_iportmap = new TreeMap();
			corrE.add(ofidlist[i], corr_iportmap);
		    }
		    TreeMap agg_iportmap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_iportmap != null)
		    {
			corr_iportmap.putAll(agg_iportmap);
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TCPFLAGS:
		{
		    TreeMap corr_tcpmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_tcpmap == null)
		    {
			corr_tcpmap = new TreeMap();
			corrE.add(ofidlist[i], corr_tcpmap);
		    }
		    TreeMap agg_tcpmap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_tcpmap != null)
		    {
			corr_tcpmap.putAll(agg_tcpmap);
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_PROTO:
		{
		    TreeMap corr_protomap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_protomap == null)
		    {
			corr_protomap = new TreeMap();
			corrE.add(ofidlist[i], corr_protomap);
		    }
		    TreeMap agg_protomap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_protomap != null)
		    {
			corr_protomap.putAll(agg_protomap);
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TOS:
		{
		    TreeMap corr_tosmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_tosmap == null)
		    {
			corr_tosmap = new TreeMap();
			corrE.add(ofidlist[i], corr_tosmap);
		    }
		    TreeMap agg_tosmap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_tosmap != null)
		    {
			corr_tosmap.putAll(agg_tosmap);
		    }
		}
		break;


	    case TransformFieldMapper.LDIST_RIP:
		{
		    TreeMap corr_ripmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(corr_ripmap == null)
		    {
			corr_ripmap = new TreeMap();
			corrE.add(ofidlist[i], corr_ripmap);
		    }
		    TreeMap agg_ripmap = (TreeMap)data.get(ofidlist[i]);
		    if(agg_ripmap != null)
		    {
			corr_ripmap.putAll(agg_ripmap);
		    }
		}
		break;
		
	    case TransformFieldMapper.REQ_SUM_OCTETS:
		{
		    // Counter fields are type-specific: REQ counters change only for msgtype 0, TRESP
		    // counters only for 1 and ORESP counters only for 2.
		    if(msgtype != 0)
		    {
			break;
		    }
		    //long type		
		    Integer[] octfid_req = tfmi.getInputFieldList(TransformFieldMapper.REQ_SUM_OCTETS);
		    // The input field is the first id the mapper lists for this constant. If the aggregate
		    // lacks it, the output field is neither created nor changed.
		    XLong aggreq_oct = (XLong)data.get(octfid_req[0]);
		    if(aggreq_oct == null)
		    {
			break;
		    }
		    XLong corrreq_oct = (XLong)corrE.get(ofidlist[i]);
		    if(corrreq_oct == null)
		    {
			corrreq_oct = new XLong();
			corrE.add(ofidlist[i], corrreq_oct);
		    }
		    // Running total; for example, 1500 already held plus 500 incoming makes 2000.
		    long totreqocts = aggreq_oct.getlong() + corrreq_oct.getlong();
		    corrreq_oct.setlong(totreqocts);
		}
		break;		

	    case TransformFieldMapper.REQ_SUM_PACKETS:
		{
		    if(msgtype != 0)
		    {
			break;
		    }
		    //long type	
		    Integer[] pktfid_req = tfmi.getInputFieldList(TransformFieldMapper.REQ_SUM_PACKETS);
		    XLong aggreq_pkt = (XLong)data.get(pktfid_req[0]);
		    if(aggreq_pkt == null)
		    {
			break;
		    }
		    XLong corrreq_pkt = (XLong)corrE.get(ofidlist[i]);
		    if(corrreq_pkt == null)
		    {
			corrreq_pkt = new XLong();
			corrE.add(ofidlist[i], corrreq_pkt);
		    }
		    long totreqpkts = aggreq_pkt.getlong() + corrreq_pkt.getlong();
		    corrreq_pkt.setlong(totreqpkts);
		}
		break;		

	    case TransformFieldMapper.REQ_CNT_FLOWS:
		{
		    if(msgtype != 0)
		    {
			break;
		    }
		    //long type	
		    Integer[] cntfid_req = tfmi.getInputFieldList(TransformFieldMapper.REQ_CNT_FLOWS);
		    XLong aggreq_flows = (XLong)data.get(cntfid_req[0]);
		    if(aggreq_flows == null)
		    {
			break;
		    }
		    XLong corrreq_flows = (XLong)corrE.get(ofidlist[i]);
		    if(corrreq_flows == null)
		    {
			corrreq_flows = new XLong();
			corrE.add(ofidlist[i], corrreq_flows);
		    }
		    long totreqflows = aggreq_flows.getlong() + corrreq_flows.getlong();
		    corrreq_flows.setlong(totreqflows);
		}
		break;

	    case TransformFieldMapper.TRESP_SUM_OCTETS:
		{
		    if(msgtype != 1)
		    {
			break;
		    }
		    //long type	
		    Integer[] octfid_tresp = tfmi.getInputFieldList(TransformFieldMapper.TRESP_SUM_OCTETS);
		    // Same pattern as the REQ counters, gated on msgtype 1.
		    XLong aggtresp_oct = (XLong)data.get(octfid_tresp[0]);
		    if(aggtresp_oct == null)
		    {
			break;
		    }
		    XLong cortresp_oct = (XLong)corrE.get(ofidlist[i]);
		    if(cortresp_oct == null)
		    {
			cortresp_oct = new XLong();
			corrE.add(ofidlist[i], cortresp_oct);
		    }
		    long tottrespoct = aggtresp_oct.getlong() + cortresp_oct.getlong();
		    cortresp_oct.setlong(tottrespoct);
		}
		break;
		
	    case TransformFieldMapper.TRESP_SUM_PACKETS:
		{
		    if(msgtype != 1)
		    {
			break;
		    }
		    //long type	
		    Integer[] pktfid_tresp = tfmi.getInputFieldList(TransformFieldMapper.TRESP_SUM_PACKETS);
		    XLong aggtresp_pkt = (XLong)data.get(pktfid_tresp[0]);
		    if(aggtresp_pkt == null)
		    {
			break;
		    }
		    XLong cortresp_pkt = (XLong)corrE.get(ofidlist[i]);
		    if(cortresp_pkt == null)
		    {
			cortresp_pkt = new XLong();
			corrE.add(ofidlist[i], cortresp_pkt);
		    }
		    long tottrespkts = aggtresp_pkt.getlong() + cortresp_pkt.getlong();
		    cortresp_pkt.setlong(tottrespkts);		    
		}
		break;
		
	    case TransformFieldMapper.TRESP_CNT_FLOWS:
		{
		    if(msgtype != 1)
		    {
			break;
		    }
		    //long type	
		    Integer[] cntfid_tresp = tfmi.getInputFieldList(TransformFieldMapper.TRESP_CNT_FLOWS);
		    XLong aggtresp_flows = (XLong)data.get(cntfid_tresp[0]);
		    if(aggtresp_flows == null)
		    {
			break;
		    }
		    XLong cortresp_flows = (XLong)corrE.get(ofidlist[i]);
		    if(cortresp_flows == null)
		    {
			cortresp_flows = new XLong();
			corrE.add(ofidlist[i], cortresp_flows);
		    }
		    long tottrespflows = aggtresp_flows.getlong() + cortresp_flows.getlong();
		    cortresp_flows.setlong(tottrespflows);
		}
		break;

	    case TransformFieldMapper.ORESP_SUM_OCTETS:
		{
		    if(msgtype != 2)
		    {
			break;
		    }
		    //long type	
		    Integer[] octfid_oresp = tfmi.getInputFieldList(TransformFieldMapper.ORESP_SUM_OCTETS);
		    // Same pattern again, gated on msgtype 2.
		    XLong aggoresp_oct = (XLong)data.get(octfid_oresp[0]);
		    if(aggoresp_oct == null)
		    {
			break;
		    }
		    XLong cororesp_oct = (XLong)corrE.get(ofidlist[i]);
		    if(cororesp_oct == null)
		    {
			cororesp_oct = new XLong();
			corrE.add(ofidlist[i], cororesp_oct);
		    }
		    long totorespoct = aggoresp_oct.getlong() + cororesp_oct.getlong();
		    cororesp_oct.setlong(totorespoct);
		}
		break;

	    case TransformFieldMapper.ORESP_SUM_PACKETS:
		{
		    if(msgtype != 2)
		    {
			break;
		    }
		    //long type	
		    Integer[] pktfid_oresp = tfmi.getInputFieldList(TransformFieldMapper.ORESP_SUM_PACKETS);
		    XLong aggoresp_pkt = (XLong)data.get(pktfid_oresp[0]);
		    if(aggoresp_pkt == null)
		    {
			break;
		    }
		    XLong cororesp_pkt = (XLong)corrE.get(ofidlist[i]);
		    if(cororesp_pkt == null)
		    {
			cororesp_pkt = new XLong();
			corrE.add(ofidlist[i], cororesp_pkt);
		    }
		    long totorespkts = aggoresp_pkt.getlong() + cororesp_pkt.getlong();
		    cororesp_pkt.setlong(totorespkts);		    
		}
		break;
		
	    case TransformFieldMapper.ORESP_CNT_FLOWS:
		{
		    if(msgtype != 2)
		    {
			break;
		    }
		    //long type	
		    Integer[] cntfid_oresp = tfmi.getInputFieldList(TransformFieldMapper.ORESP_CNT_FLOWS);
		    XLong aggoresp_flows = (XLong)data.get(cntfid_oresp[0]);
		    if(aggoresp_flows == null)
		    {
			break;
		    }
		    XLong cororesp_flows = (XLong)corrE.get(ofidlist[i]);
		    if(cororesp_flows == null)
		    {
			cororesp_flows = new XLong();
			corrE.add(ofidlist[i], cororesp_flows);
		    }
		    long totorespflows = aggoresp_flows.getlong() + cororesp_flows.getlong();
		    cororesp_flows.setlong(totorespflows);
		}
		break;

	    case TransformFieldMapper.LDIST_OIP:
		{
		    // Direction-aware map: msgtype 0 or 2 copies from the first input field, and msgtype 1
		    // copies from the second. Any other msgtype still creates the empty output map but
		    // adds nothing.
		    Integer[] sip_dip_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_OIP);
		    TreeMap oipmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(oipmap == null)
		    {
			oipmap = new TreeMap();
			corrE.add(ofidlist[i], oipmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap sipmap = (TreeMap)data.get(sip_dip_fids[0]);
			if(sipmap != null)
			{
			    oipmap.putAll(sipmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap dipmap = (TreeMap)data.get(sip_dip_fids[1]);
			if(dipmap != null)
			{
			    oipmap.putAll(dipmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TIP:
		{
		    // The input order here is the reverse of LDIST_OIP. For msgtype 0 or 2 the first
		    // entry, dip, feeds the map, and for msgtype 1 the second entry, sip, does.
		    Integer[] dip_sip_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TIP);
		    TreeMap tipmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(tipmap == null)
		    {
			tipmap = new TreeMap();
			corrE.add(ofidlist[i], tipmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap dipmap = (TreeMap)data.get(dip_sip_fids[0]);
			if(dipmap != null)
			{
			    tipmap.putAll(dipmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap sipmap = (TreeMap)data.get(dip_sip_fids[1]);
			if(sipmap != null)
			{
			    tipmap.putAll(sipmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_ONET:
		{
		    // Same index rule as the IP maps: index 0 for msgtype 0 or 2, index 1 for msgtype 1.
		    Integer[] snet_dnet_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_ONET);
		    TreeMap onetmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(onetmap == null)
		    {
			onetmap = new TreeMap();
			corrE.add(ofidlist[i], onetmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap snetmap = (TreeMap)data.get(snet_dnet_fids[0]);
			if(snetmap != null)
			{
			    onetmap.putAll(snetmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap dnetmap = (TreeMap)data.get(snet_dnet_fids[1]);
			if(dnetmap != null)
			{
			    onetmap.putAll(dnetmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TNET:
		{
		    Integer[] dnet_snet_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TNET);
		    TreeMap tnetmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(tnetmap == null)
		    {
			tnetmap = new TreeMap();
			corrE.add(ofidlist[i], tnetmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap dnetmap = (TreeMap)data.get(dnet_snet_fids[0]);
			if(dnetmap != null)
			{
			    tnetmap.putAll(dnetmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap snetmap = (TreeMap)data.get(dnet_snet_fids[1]);
			if(snetmap != null)
			{
			    tnetmap.putAll(snetmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_OPORT:
		{
		    // Port maps follow the same index rule as the IP and net maps, with LDIST_TPORT
		    // listing its inputs in the reverse order.
		    Integer[] sport_dport_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_OPORT);
		    TreeMap oportmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(oportmap == null)
		    {
			oportmap = new TreeMap();
			corrE.add(ofidlist[i], oportmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap sportmap = (TreeMap)data.get(sport_dport_fids[0]);
			if(sportmap != null)
			{
			    oportmap.putAll(sportmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap dportmap = (TreeMap)data.get(sport_dport_fids[1]);
			if(dportmap != null)
			{
			    oportmap.putAll(dportmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TPORT:
		{
		    Integer[] dport_sport_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TPORT);
		    TreeMap tportmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(tportmap == null)
		    {
			tportmap = new TreeMap();
			corrE.add(ofidlist[i], tportmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap dportmap = (TreeMap)data.get(dport_sport_fids[0]);
			if(dportmap != null)
			{
			    tportmap.putAll(dportmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap sportmap = (TreeMap)data.get(dport_sport_fids[1]);
			if(sportmap != null)
			{
			    tportmap.putAll(sportmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_OGN_INTF:
		{
		    // Interface maps use the same rule: the first listed input for msgtype 0 or 2, the
		    // second for msgtype 1.
		    Integer[] iintf_ointf_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_OGN_INTF);
		    TreeMap ognintfmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(ognintfmap == null)
		    {
			ognintfmap = new TreeMap();
			corrE.add(ofidlist[i], ognintfmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap iintfmap = (TreeMap)data.get(iintf_ointf_fids[0]);
			if(iintfmap != null)
			{
			    ognintfmap.putAll(iintfmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap ointfmap = (TreeMap)data.get(iintf_ointf_fids[1]);
			if(ointfmap != null)
			{
			    ognintfmap.putAll(ointfmap);
			}
		    }
		}
		break;

	    case TransformFieldMapper.LDIST_TGT_INTF:
		{
		    Integer[] ointf_iintf_fids = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TGT_INTF);
		    TreeMap tgtintfmap = (TreeMap)corrE.get(ofidlist[i]);
		    if(tgtintfmap == null)
		    {
			tgtintfmap = new TreeMap();
			corrE.add(ofidlist[i], tgtintfmap);
		    }

		    if( (msgtype == 0) || (msgtype == 2) )
		    {
			TreeMap ointfmap = (TreeMap)data.get(ointf_iintf_fids[0]);
			if(ointfmap != null)
			{
			    tgtintfmap.putAll(ointfmap);
			}
		    }
		    else if(msgtype == 1)
		    {
			TreeMap iintfmap = (TreeMap)data.get(ointf_iintf_fids[1]);
			if(iintfmap != null)
			{
			    tgtintfmap.putAll(iintfmap);
			}
		    }
		}
		break;
		
	    case TransformFieldMapper.MINMAX_BYTEPERPKT:
		{
		    //Minmax type
		    MinMax aggEminmax = (MinMax)data.get(ofidlist[i]);
		    // Without an incoming MinMax, the event's MinMax is not created.
		    if(aggEminmax == null)
		    {
			break;
		    }
		    MinMax corrEminmax = (MinMax)corrE.get(ofidlist[i]);
		    if(corrEminmax == null)
		    {
			corrEminmax = new MinMax();
			corrE.add(ofidlist[i], corrEminmax);
		    }		    
		    // The aggregate's min and max are each fed to the event's MinMax through set.
		    corrEminmax.set(aggEminmax.getMin());
		    corrEminmax.set(aggEminmax.getMax());
		}
		break;
	    };
	}

	// The same instance that was passed in is returned, so callers may ignore the return value.
	return corrE;
    }

}
