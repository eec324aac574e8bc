/*
 * Turns flow records into aggregate events that summarise traffic under the stream's event key.
 * load reads the configuration. getOverlapRange widens a flow's FIRSTON..LASTON window by the
 * configured offsets, and the engine then calls newEvent for a flow that overlaps nothing or merge
 * for one that overlaps existing events. Both paths pass the flow through aggregate, which walks
 * the resolved stream's output fields and updates counters, unique-value maps, IP and network
 * lists, connection sets and min/max values. load must run first, because the cached field ids,
 * category id and offsets are all set there.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.FilterEngine;
import com.adventnet.nba.engine.GenTransformlet;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.RulesSession;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.data.Connection;
import com.adventnet.netflow.nba.data.ConnectionSet;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.data.FlowSDAggEvent;
import com.adventnet.netflow.nba.data.IpList;
import com.adventnet.netflow.nba.data.IpNetList;
import com.adventnet.netflow.nba.data.IpNetMask;
import com.adventnet.netflow.nba.data.Ipv6NetMask;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This Transformlet is responsible for
 * 
 * 1. Initializing itself with configurations supplied through Parameters
 * 
 * 2. For every matching data, constructing and initializing an Aggregate event
 * 
 * 3. If a future data falls into the Time buckets of the already created event,
 * then merge future data into the existing event
 * 
 * 4. In case of merge, merge the two events into single event if needed.
 */

public class FlowSDAggTransformlet extends GenTransformlet{

	/**
	 * Field ids of FIRSTON and LASTON and the Aggregate category id are looked up once in load and
	 * reused for every flow; they stay null until load runs.
	 */
	private Integer firstonfid = null;
	private Integer lastonfid  = null;
	private Integer ctgy	   = null;
	
	private boolean isrsesupdated = false;


	/**
	 * Built lazily by getFilterKey and then reused for every lookup.
	 */
	private FilterKey fkey      = null;
	private RulesSession rses   = null;
	/**
	 * Element [0] is subtracted from a flow's FIRSTON and element [1] is added to its LASTON, both
	 * in milliseconds because they are applied to Timestamp.getTime().
	 */
	private long []msgoffsets   = null;

	@Override
	public void load(){
		super.load();
		this.firstonfid = FieldCatalog.getInstance().getId("FIRSTON");
		this.lastonfid  = FieldCatalog.getInstance().getId("LASTON");
		this.ctgy 	    = DataCtgyCatalog.getInstance().getId("Aggregate");

		ParameterSet paramset = super.getStream().getParameterSet();
		try{
			// MSGOFFSETS is read as two comma-separated longs; for example "5000, 10000" gives
			// {5000, 10000}. A missing parameter, fewer than two values or a non-numeric value
			// lands in the catch below and both offsets become 0, so overlap ranges then equal the
			// flow's own time span.
			Parameter param = paramset.get("MSGOFFSETS");
			String []values    = param.getValue().split(",");
			this.msgoffsets    = new long[]{Long.parseLong(values[0].trim()), Long.parseLong(values[1].trim())};
		}
		catch(Exception ex){
			this.msgoffsets = new long[]{0,0};
			ex.printStackTrace();
		}
		try{

			// A rationalizelet that is not a ProblemRationalizelet makes this cast throw into the
			// catch below. A null one passes the cast and every setter is skipped. Each threshold
			// is pushed only when its parameter exists, so a missing one leaves the
			// rationalizelet's current value untouched.
			ProblemRationalizelet rlet = (ProblemRationalizelet)getStream().getRationalizelet();

			Parameter srchspanparam = paramset.get("MIN_HORZ_SPAN_(SRC)");
			if(rlet != null && srchspanparam != null)
				rlet.setSrcHorzSpan(Integer.parseInt(srchspanparam.getValue()));


			Parameter dsthspanparam = paramset.get("MIN_HORZ_SPAN_(DST)");
			if(rlet != null && dsthspanparam != null)
				rlet.setDstHorzSpan(Integer.parseInt(dsthspanparam.getValue()));

			Parameter srcvspanparam = paramset.get("MIN_VERT_SPAN_(SRC)");
			if(rlet != null &&  srcvspanparam != null)
				rlet.setSrcVertSpan(Integer.parseInt(srcvspanparam.getValue()));


			Parameter dstvspanparam = paramset.get("MIN_VERT_SPAN_(DST)");
			if(rlet != null && dstvspanparam != null)
				rlet.setDstVertSpan(Integer.parseInt(dstvspanparam.getValue()));

			Parameter srcdspanparam = paramset.get("MIN_DIAG_SPAN_(SRC)");
			if(rlet != null && srcdspanparam != null)
				rlet.setSrcDiagSpan(Integer.parseInt(srcdspanparam.getValue()));


			Parameter dstdspanparam = paramset.get("MIN_DIAG_SPAN_(DST)");
			if(rlet != null && dstdspanparam != null)
				rlet.setDstDiagSpan(Integer.parseInt(dstdspanparam.getValue()));


			// Aspect ratio and sparsity are parsed as floats, while spans, flux rates, divergence
			// and convergence are parsed as ints. A value such as "1.5" is accepted here but would
			// throw for a span.
			Parameter srcarparam = paramset.get("MIN_ASPECT_RATIO_(SRC)");
			if(rlet != null && srcarparam != null)
				rlet.setSrcAspectRatio(Float.parseFloat(srcarparam.getValue()));


			Parameter dstarparam = paramset.get("MIN_ASPECT_RATIO_(DST)");
			if(rlet != null && dstarparam != null)
				rlet.setDstAspectRatio(Float.parseFloat(dstarparam.getValue()));

			Parameter srcsparcityparam = paramset.get("MIN_SPARCITY_(SRC)");
			if(rlet != null && srcsparcityparam != null)
				rlet.setSrcSparsity(Float.parseFloat(srcsparcityparam.getValue()));


			Parameter dstsparcityparam = paramset.get("MIN_SPARCITY_(DST)");
			if(rlet != null && dstsparcityparam != null)
				rlet.setDstSparsity(Float.parseFloat(dstsparcityparam.getValue()));

			Parameter srcfluxparam = paramset.get("MIN_FLUX_RATE_(SRC)");
			if(rlet != null && srcfluxparam != null)
				rlet.setSrcFluxRate(Integer.parseInt(srcfluxparam.getValue()));

			Parameter dstfluxparam = paramset.get("MIN_FLUX_RATE_(DST)");
			if(rlet != null && dstfluxparam != null)
				rlet.setDstFluxRate(Integer.parseInt(dstfluxparam.getValue()));

			Parameter divparam = paramset.get("MIN_DIVERGENCE");
			if(rlet != null && divparam  != null)
				rlet.setDivergence(Integer.parseInt((divparam.getValue())));

			Parameter convparam = paramset.get("MIN_CONVERGENCE");
			if(rlet != null && convparam != null)
				rlet.setConvergence(Integer.parseInt((convparam.getValue())));

			// PATTERNSEQUENCE is passed to confHeuristics as raw text, and its format is
			// interpreted there.
			Parameter heuparam  = paramset.get("PATTERNSEQUENCE");
			if(rlet != null && heuparam != null)
				rlet.confHeuristics(heuparam.getValue());

			// Heuristics count as configured only when a ProblemRationalizelet exists,
			// isLowerThresholdConf holds, PATTERNSEQUENCE is present and all fourteen thresholds
			// were supplied: six for the source side, six for the destination side, plus
			// divergence and convergence. A single missing one makes this false even though the
			// others were already applied above.
			boolean isheurconf = rlet != null && isLowerThresholdConf() && heuparam != null ?
					(srchspanparam != null && srcvspanparam != null && srcdspanparam != null && srcarparam != null &&
					 srcsparcityparam != null && srcfluxparam != null &&
					 dsthspanparam != null && dstvspanparam != null && dstdspanparam != null && dstarparam != null &&
					 dstsparcityparam != null && dstfluxparam != null &&
					 divparam != null && convparam != null) : false;


					 super.setHeuristicConf(isheurconf);
		}
		catch(Exception ex){
			// Any exception in the block lands here, including a bad number in a later span
			// parameter. The remaining thresholds then stay unset, so heuristics are marked as
			// not configured.
			super.setHeuristicConf(false);
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the filter key once from the constant 2 and this stream's id, caches it in fkey and
	 * returns the same instance on later calls.
	 */
	private FilterKey getFilterKey(){
		if(this.fkey != null)
			return this.fkey;

		this.fkey 	= new FilterKey(new Integer(2), super.getStream().getId());
		return this.fkey;
	}

	/**
	 * Asks the shared FilterEngine which filters under this stream's key match the tuple. A null
	 * tuple returns null without consulting the engine.
	 */
	public Integer[] lookupDiscardFilters(Tuple d){
		if(d == null)
			return null;

		return FilterEngine.getInstance().lookup(d, getFilterKey());
	}

	/**
	 * Computes the time window in which an existing event counts as overlapping this flow; only
	 * message type 0 is handled and other types return null. For example, FIRSTON 100000 ms,
	 * LASTON 160000 ms and offsets {5000, 10000} give the range 95000..170000.
	 */
	@Override
	public LongRange getOverlapRange(Streamizable data, int msgtype){
		if(data == null || msgtype != 0)
			return null;

		LongRange olaprange = new LongRange();

		// Both timestamps are read without a null check, so records reaching this point must carry
		// FIRSTON and LASTON.
		Timestamp firston = (Timestamp)data.get(this.firstonfid);
		Timestamp laston  = (Timestamp)data.get(this.lastonfid);

		olaprange.setStart(firston.getTime() - this.msgoffsets[0]);
		olaprange.setEnd(laston.getTime() + this.msgoffsets[1]);

		return olaprange;
	}


	/**
	 * Returns null for every input, so data routed here produces no event.
	 */
	@Override
	public FlowSDAggEvent[] ignore(Streamizable data, int msgtype, NbaSession sess){
		return null;
	}

	/**
	 * Builds a fresh aggregate event for a type-0 flow and returns null if any argument is null or
	 * the type differs. Timeouts, span, severity, problem, kind, offender and target field ids and
	 * location depth are copied from the base transformlet's configuration, so every event from
	 * this stream shares them.
	 */
	@Override
	public FlowSDAggEvent[] newEvent(Streamizable data, int msgtype, EventKey ekey, NbaSession sess){
		if(data == null || msgtype != 0 || ekey == null || sess == null)
			return null;

		FlowSDAggEvent aggE = new FlowSDAggEvent();

		aggE.setEventKey(ekey);
		aggE.setCtgy(this.ctgy);
		aggE.setActiveTO(super.getActiveTO());
		aggE.setInActiveTO(super.getInActiveTO());
		aggE.setSpanOut(super.getSpanOut());
		aggE.setSeverity(super.getSeverity());

		aggE.setProblem(ProblemCatalog.getInstance().get(super.getProblem()));
		aggE.setKind(super.getKind());

		aggE.setOffenderFieldId(super.getOffenderFieldId());
		aggE.setTargetFieldId(super.getTargetFieldId());

		aggE.setLocationDepth(super.getLocationDepth());


		// Both arrival times start at the creation instant. Later aggregations move lastArrTime
		// forward, and the private merge can pull firstArrTime back to an older event's value.
		aggE.setFirstArrTime(System.currentTimeMillis());
		aggE.setLastArrTime(System.currentTimeMillis());

		// aggregate folds the first flow in. It returns null when the event key's stream cannot be
		// resolved, and that null then becomes the single element of the returned array.
		aggE = aggregate((Flow)data, aggE);

		return new FlowSDAggEvent[]{aggE};
	}

	/**
	 * Handles a type-0 flow that overlaps existing events. A non-null result puts the event now
	 * holding the flow at index 0, followed by any ready events that were taken off the timeline
	 * and queued as pending.
	 */
	@Override
	public FlowSDAggEvent[] merge(Streamizable data, int msgtype, Event olapaggElist[] , NbaSession sess){
		if(data == null || msgtype != 0 || sess == null ||
				olapaggElist == null || olapaggElist.length == 0)
			return null;

		// With exactly one overlap, an event that is not ready absorbs the flow. A ready one is
		// removed from the timeline and pended, and a new event with the same key starts with this
		// flow; the result is [new, old].
		if(olapaggElist.length == 1){  // Simple merge ??
			FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[0];
			if(olapaggE.isReady() == false){  // Event still in stage ?
				olapaggE.setLastArrTime(System.currentTimeMillis());
				olapaggE = aggregate((Flow)data, olapaggE);

				return new FlowSDAggEvent[]{olapaggE};
			}

			sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());  // Remove overlapping event from TimeLine
			sess.getStore().addPendingEvent(olapaggE);						// Add that event into pending events

			// Lets create a new Event with same EventKey used by overlapping ready event
			FlowSDAggEvent elist[] = newEvent(data, msgtype, olapaggE.getEventKey(), sess);
			return new FlowSDAggEvent[]{elist[0], olapaggE};
		}

		// This is a case when one future message has caused merge between 2 or more existent overlapping events
		int notready = 0;
		ArrayList evelist = new ArrayList();

		for(int i= 0; i < olapaggElist.length; i++){
			FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];
			if(olapaggE.isReady() == true){  // Is overlapping event ready ?
				sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());
				sess.getStore().addPendingEvent(olapaggE);
				evelist.add(olapaggE);
			}
			else
				++notready;
		}

		FlowSDAggEvent newaggE  = null;
		// When no overlap is still open, a new event takes the flow, using the event key of the
		// first overlap.
		if(notready == 0){  // All overlapping events are ready -- create a new Event
			FlowSDAggEvent elist[] = newEvent(data, msgtype, olapaggElist[0].getEventKey(), sess);
			newaggE   = elist[0];
		}
		else if(notready == 1) {   // Proceed with 1 existent event aggregation
			// With exactly one open event, the loop finds it and aggregates the flow into it, and
			// that event stays on the timeline.
			for(int i= 0; i < olapaggElist.length; i++){
				FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];
				if(olapaggE.isReady() == false){  // No merging here

					olapaggE.setLastArrTime(System.currentTimeMillis());
					olapaggE = aggregate((Flow)data, olapaggE);

					newaggE = olapaggE;
				}
			}
		}
		else{  // Merge notready events and proceed further
			// The new event is created first so it already carries this flow; each open overlap is
			// then folded into it and removed from the timeline, and a null from merge abandons
			// the whole result. For example, three overlaps with one ready and two open give
			// notready 2: both open events fold into the new one, and the result is [new, ready].
			FlowSDAggEvent elist[] = newEvent(data, msgtype, olapaggElist[0].getEventKey(), sess);
			FlowSDAggEvent aggE    = elist[0];

			for(int i= 0; i < olapaggElist.length; i++){
				FlowSDAggEvent olapaggE = (FlowSDAggEvent)olapaggElist[i];
				if(olapaggE.isReady() == false){
					aggE = merge(olapaggE, aggE);

					if(aggE == null)   // Some issue ?
						return null;

					sess.getStore().removeFast(olapaggE, olapaggE.getEventLine());
				}
			}
			newaggE = aggE;
		}

		// Inserting at index 0 places the event that holds the flow ahead of the pended ready
		// events.
		evelist.add(0, newaggE);

		// evelist is a raw list, so its Object[] is copied element by element into a typed
		// FlowSDAggEvent array.
		Object[] elist = evelist.toArray();
		FlowSDAggEvent[] ret = new FlowSDAggEvent[elist.length];
		System.arraycopy(elist, 0, ret, 0, elist.length);

		return ret;
	}

	/**
	 * Merge olapaggE into newaggE
	 * @param olapaggE   - Information to be merged into new event
	 * @param newaggE    - Newly created event (new event sequence)
	 */
	private FlowSDAggEvent merge(FlowSDAggEvent olapaggE, FlowSDAggEvent newaggE){

		// firstArrTime keeps the earlier of the two events and lastArrTime keeps the later; -1 on
		// the target is treated as unset and replaced outright.
		if (newaggE.getFirstArrTime() == -1) {
			newaggE.setFirstArrTime(olapaggE.getFirstArrTime());
		} else if (newaggE.getFirstArrTime() > olapaggE.getFirstArrTime()) {
			newaggE.setFirstArrTime(olapaggE.getFirstArrTime());
		}
		if (newaggE.getLastArrTime() == -1) {
			newaggE.setLastArrTime(olapaggE.getLastArrTime());
		} else if (newaggE.getLastArrTime() < olapaggE.getLastArrTime()) {
			newaggE.setLastArrTime(olapaggE.getLastArrTime());
		}


		// StartOn and EndOn widen to cover both spans; for example [200, 300] merged with [150,
		// 250] gives [150, 300]. A null value on the target takes the other event's value.
		if(newaggE.getStartOn() == null)
			newaggE.setStartOn(olapaggE.getStartOn());
		else if(newaggE.getStartOn() > olapaggE.getStartOn())
			newaggE.setStartOn(olapaggE.getStartOn());


		if(newaggE.getEndOn() == null)
			newaggE.setEndOn(olapaggE.getEndOn());
		else if(newaggE.getEndOn() < olapaggE.getEndOn())
			newaggE.setEndOn(olapaggE.getEndOn());

		// Start_on can be greater than end_on; swap them
		if( newaggE.getStartOn() > newaggE.getEndOn() ){
			Long min = newaggE.getEndOn();
			Long max = newaggE.getStartOn();
			
			newaggE.setStartOn( min );
			newaggE.setEndOn( max );
		}
		
		// Fields are combined according to their data type in the catalogs. Fields whose type
		// matches none of the branches below keep the target's value, and an unresolvable stream
		// returns null.
		Stream strm = StreamCatalog.getInstance().getResolvedStream(newaggE.getEventKey().getStream());

		if(strm == null)  // Some issue !
			return null;

		Integer ofidlist[] = strm.getFieldList();
		FieldCatalog fci   = FieldCatalog.getInstance();
		DataTypeCatalog dtci = DataTypeCatalog.getInstance();

		for(int i= 0; i < ofidlist.length; i++){
			Integer dtype = fci.get(ofidlist[i]).getType();

			// XLong counters are added together; for example octets of 1000 and 2500 give 3500. A
			// missing target counter is first created with new XLong() and attached to the event.
			if(dtype.equals(dtci.getId("XLong"))){

				XLong xl = (XLong)newaggE.get(ofidlist[i]);
				if(xl == null){
					xl = new XLong();
					newaggE.add(ofidlist[i], xl);
				}

				XLong olapxl = (XLong)olapaggE.get(ofidlist[i]);
				if(olapxl != null)
					xl.setlong(xl.getlong() + olapxl.getlong());
			}
			else if(dtype.equals(dtci.getId("TreeMap"))){

				// aggregate stores each value as its own key, so putAll forms the union of both
				// events' values and duplicates collapse.
				TreeMap values = (TreeMap)newaggE.get(ofidlist[i]);
				if(values == null){
					values = new TreeMap();
					newaggE.add(ofidlist[i], values);
				}

				TreeMap olapvalues = (TreeMap)olapaggE.get(ofidlist[i]);
				if(olapvalues != null)
					values.putAll(olapvalues);
			}
			else if(dtype.equals(dtci.getId("MinMax"))){

				// Both extremes of the other event are fed through set, so the target's MinMax
				// sees the other event's smallest and largest values.
				MinMax minmax = (MinMax)newaggE.get(ofidlist[i]);
				if(minmax == null){
					minmax = new MinMax();
					newaggE.add(ofidlist[i], minmax);
				}

				MinMax olapminmax = (MinMax)olapaggE.get(ofidlist[i]);
				if(olapminmax != null){
					minmax.set(olapminmax.getMin());	
					minmax.set(olapminmax.getMax());
				}
			}

			else if(dtype.equals(dtci.getId("ConnectionSet"))){
				// Each connection of the other event is added individually; a null set or a null
				// list adds nothing.
				ConnectionSet cset = (ConnectionSet)newaggE.get(ofidlist[i]);
				if(cset == null){
					cset = new ConnectionSet();
					newaggE.add(ofidlist[i], cset);
				}
				ConnectionSet olapcset = (ConnectionSet)olapaggE.get(ofidlist[i]);
				Connection connlist[] = olapcset == null ? null : olapcset.getConnectionList();

				if(connlist != null){
					for(int j= 0; j < connlist.length; j++)
						cset.add(connlist[j]);
				}
			}

			else if(dtype.equals(dtci.getId("IpList"))){

				// IPv4 entries are Long values and IPv6 entries are Ipv6 objects, the same forms
				// aggregate stores; null slots in either array are skipped.
				IpList iplist = (IpList)newaggE.get(ofidlist[i]);
				if(iplist == null){
					iplist = new IpList();
					newaggE.add(ofidlist[i], iplist);
				}

				IpList olapiplist = (IpList)olapaggE.get(ofidlist[i]);
				Object ipv4list[] = olapiplist.getIpv4List();
				if(ipv4list != null){
					for(int j= 0; j < ipv4list.length; j++)
						if(ipv4list[j] != null)
							iplist.add((Long)ipv4list[j]);
				}

				Object ipv6list[] = olapiplist.getIpv6List();
				if(ipv6list != null){
					for(int j= 0; j < ipv6list.length; j++)
						if(ipv6list[j] != null)
							iplist.add((Ipv6)ipv6list[j]);
				}
			}

			else if(dtype.equals(dtci.getId("IpNetList"))){

				// Each network is re-added from its network address and mask, with IPv4 and IPv6
				// entries handled in separate passes.
				IpNetList netlist = (IpNetList)newaggE.get(ofidlist[i]);
				if(netlist == null){
					netlist = new IpNetList();
					newaggE.add(ofidlist[i], netlist);
				}

				IpNetList olapnetlist = (IpNetList)olapaggE.get(ofidlist[i]);
				Object ipv4list[] = olapnetlist.getIpv4List();
				if(ipv4list != null){
					for(int j= 0; j < ipv4list.length; j++)
						if(ipv4list[j] != null){
							IpNetMask ipnmask = (IpNetMask)ipv4list[j];
							netlist.add(ipnmask.getNetIp(), ipnmask.getMask());
						}
				}

				Object ipv6list[] = olapnetlist.getIpv6List();
				if(ipv6list != null){
					for(int j= 0; j < ipv6list.length; j++)
						if(ipv6list[j] != null){
							Ipv6NetMask ipnmask = (Ipv6NetMask)ipv6list[j];
							netlist.add(ipnmask.getNetIp(), ipnmask.getMask());
						}
				}
			}

		}

		return newaggE;
	}


	/**
	 * Folds one flow into an event by walking the resolved stream's output fields and switching on
	 * each field's TransformFieldMapper constant. Each case reads its inputs through
	 * getInputFieldList and creates the target container on first use. A missing input skips only
	 * that field, and unknown constants fall to default. The same event is returned, or null when
	 * the stream cannot be resolved.
	 */
	private FlowSDAggEvent aggregate(Flow data, FlowSDAggEvent aggE){
		TransformFieldMapper tfmi = TransformFieldMapper.getInstance();

		Stream strm = StreamCatalog.getInstance().getResolvedStream(aggE.getEventKey().getStream());

		if(strm == null)   // Some issue!
			return null;

		Integer ofidlist[] = strm.getFieldList();
		for(int i= 0; i < ofidlist.length; i++){

			switch(tfmi.getOutputFieldConstant(ofidlist[i])){

			case TransformFieldMapper.STARTON:   // Start on
			{
				// STARTON keeps the earliest FIRSTON seen; for example, an existing 5000 and a
				// flow starting at 4000 give 4000. The swap below keeps StartOn no later than
				// EndOn, whichever of the two fields is processed first.
				Timestamp firston = (Timestamp)data.get(this.firstonfid);
				if(aggE.getStartOn() == null)
					aggE.setStartOn(new Long(firston.getTime()));
				else if(aggE.getStartOn() > firston.getTime())
					aggE.setStartOn(new Long(firston.getTime()));

				// Start_on can be greater than end_on; swap them
				if(aggE.getEndOn() != null && aggE.getStartOn() > aggE.getEndOn())
				{
					Long min = aggE.getEndOn();
					Long max = aggE.getStartOn();
					
					aggE.setStartOn(min);
					aggE.setEndOn(max);
				}
			}
			break;

			case TransformFieldMapper.ENDON:   // End on
			{
				// ENDON keeps the latest LASTON seen, with the same swap guard as STARTON.
				Timestamp laston = (Timestamp)data.get(this.lastonfid);
				if(aggE.getEndOn() == null)
					aggE.setEndOn(new Long(laston.getTime()));
				else if(aggE.getEndOn() < laston.getTime())
					aggE.setEndOn(new Long(laston.getTime()));

				// Start_on can be greater than end_on; swap them
				if(aggE.getStartOn() != null && aggE.getStartOn() > aggE.getEndOn())
				{
					Long min = aggE.getEndOn();
					Long max = aggE.getStartOn();
					
					aggE.setStartOn(min);
					aggE.setEndOn(max);
				}
			}
			break;

			case TransformFieldMapper.LDIST_APP:
			{
				Integer app_fid[]= tfmi.getInputFieldList(TransformFieldMapper.LDIST_APP);
				Integer app = (Integer)data.get(app_fid[0]);
				if(app == null)  // Some issue
					break;

				// Each TreeMap here serves as a set: key and value are the same object, so a
				// repeated value collapses into one entry.
				TreeMap appmap = (TreeMap)aggE.get(ofidlist[i]);
				if(appmap == null){
					appmap = new TreeMap();
					aggE.add(ofidlist[i], appmap);
				}

				appmap.put(app, app);
			}// Add Unique hit-apps
			break;

			case TransformFieldMapper.LDIST_ICMPPORT:
			{
				Integer proto_dport1_fids[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_ICMPPORT);
				// Input [0] is the protocol and [1] the port. Ports are collected only when the
				// protocol is 1 (ICMP) or absent; any other present protocol skips the field.
				Short proto_3 = (Short)data.get(proto_dport1_fids[0]);
				if(proto_3 != null && proto_3.shortValue() != 1)
					break;

				Integer icmport = (Integer)data.get(proto_dport1_fids[1]);
				if(icmport == null)
					break;


				TreeMap icmpportmap = (TreeMap)aggE.get(ofidlist[i]);
				if(icmpportmap == null){
					icmpportmap = new TreeMap();
					aggE.add(ofidlist[i], icmpportmap);
				}

				icmpportmap.put(icmport, icmport);
			}// Add Unique ICMP-dports
			break;

			case TransformFieldMapper.LDIST_TCPFLAGS:
			{
				Integer tcpflags_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TCPFLAGS);
				Byte tcpflags = (Byte)data.get(tcpflags_fid[0]);
				if(tcpflags == null)
					break;

				TreeMap tcpflagsmap = (TreeMap)aggE.get(ofidlist[i]);
				if(tcpflagsmap == null){
					tcpflagsmap = new TreeMap();
					aggE.add(ofidlist[i], tcpflagsmap);
				}

				tcpflagsmap.put(tcpflags, tcpflags);
			}// Add Unique TCP Flags
			break;

			case TransformFieldMapper.LDIST_PROTO:
			{
				Integer proto_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_PROTO);
				Short proto = (Short)data.get(proto_fid[0]);
				if(proto == null)
					break;

				TreeMap protomap = (TreeMap)aggE.get(ofidlist[i]);
				if(protomap == null){
					protomap = new TreeMap();
					aggE.add(ofidlist[i], protomap);
				}

				protomap.put(proto, proto);
			}// Add Unique Protocols
			break;

			case TransformFieldMapper.LDIST_TOS:
			{
				Integer tos_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_TOS);
				Short tos = (Short)data.get(tos_fid[0]);
				if(tos == null)
					break;

				TreeMap tosmap = (TreeMap)aggE.get(ofidlist[i]);
				if(tosmap == null){
					tosmap = new TreeMap();
					aggE.add(ofidlist[i], tosmap);
				}

				tosmap.put(tos, tos);
			}// Add Unique TOS values
			break;
			case TransformFieldMapper.LDIST_RIP:
			{
				// Input [1] is the IPv6 address field and [0] the IPv4 one; an IPv6 value wins
				// when it is present. The list is attached before the inputs are checked, so it
				// can exist but stay empty.
				Integer rip_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_RIP);

				IpList riplist = (IpList)aggE.get(ofidlist[i]);
				if(riplist == null)
				{
					riplist = new IpList();
					aggE.add(ofidlist[i], riplist);
				}
				Object ripobj = data.get(rip_fid[1]);
				if(ripobj == null)   // IPv4
				{
					Inet4Address ripv4 = (Inet4Address)data.get(rip_fid[0]);
					if(ripv4 == null)
						break;

					byte sb4[] = ripv4.getAddress();
					byte sb8[] = new byte[]{0,0,0,0,sb4[0], sb4[1], sb4[2], sb4[3]};

					BigInteger bigrip = new BigInteger(sb8);
					Long riplong		    = new Long(bigrip.longValue());


					riplist.add(riplong);
				}
				else  // IPv6
				{
					Inet6Address ripv6 = (Inet6Address)ripobj;
					Ipv6 rtipv6	   = new Ipv6(ripv6);

					riplist.add(rtipv6);
				}
			}  // unique Router IPs
			break;

			case TransformFieldMapper.SUM_OCTETS:
			{
				Integer octet_fid[] = tfmi.getInputFieldList(TransformFieldMapper.SUM_OCTETS);

				Long octets = (Long)data.get(octet_fid[0]);
				if(octets == null)
					break;

				XLong xl_octets = (XLong)aggE.get(ofidlist[i]);
				if(xl_octets == null){
					xl_octets = new XLong();
					aggE.add(ofidlist[i], xl_octets);
				}

				// The flow's octets are added to the running XLong total; a null octet value skips
				// the field entirely.
				long totaloct = xl_octets.getlong() + octets.longValue();
				xl_octets.setlong(totaloct);
			}// Total octets
			break;

			case TransformFieldMapper.SUM_PACKETS:
			{
				Integer packets_fid[] = tfmi.getInputFieldList(TransformFieldMapper.SUM_PACKETS);

				Long packets = (Long)data.get(packets_fid[0]);
				if(packets == null)
					break;

				XLong xl_pkts = (XLong)aggE.get(ofidlist[i]);
				if(xl_pkts == null){
					xl_pkts = new XLong();
					aggE.add(ofidlist[i], xl_pkts);
				}

				long totalpkts = xl_pkts.getlong() + packets.longValue();
				xl_pkts.setlong(totalpkts);
			}// Total packets
			break;

			// Adds one per flow and needs no input field, so the count equals the number of flows
			// aggregated into this event.
			case TransformFieldMapper.CNT_FLOWS:
			{
				XLong xl_flows = (XLong)aggE.get(ofidlist[i]);
				if(xl_flows == null){
					xl_flows = new XLong();
					aggE.add(ofidlist[i], xl_flows);
				}

				xl_flows.setlong(xl_flows.getlong() + 1L);
			}// Flow count
			break;

			case TransformFieldMapper.LDIST_SIP:
			{
				Integer sip_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_SIP);

				IpList siplist = (IpList)aggE.get(ofidlist[i]);
				if(siplist == null)
				{
					siplist = new IpList();
					aggE.add(ofidlist[i], siplist);
				}
				// Source IPs use the same layout and encoding as router IPs: an IPv6 object when
				// input [1] is set, otherwise the IPv4 address as a long.
				Object sipobj = data.get(sip_fid[1]);
				if(sipobj == null)   // IPv4
				{
					Inet4Address sipv4 = (Inet4Address)data.get(sip_fid[0]);
					if(sipv4 == null)
						break;

					byte sb4[] = sipv4.getAddress();
					byte sb8[] = new byte[]{0,0,0,0,sb4[0], sb4[1], sb4[2], sb4[3]};

					BigInteger bigsip = new BigInteger(sb8);
					Long siplong		    = new Long(bigsip.longValue());


					siplist.add(siplong);
				}
				else  // IPv6
				{
					Inet6Address sipv6 = (Inet6Address)sipobj;
					Ipv6 srcipv6	   = new Ipv6(sipv6);

					siplist.add(srcipv6);
				}
			}  // unique Source IPs
			break;

			case TransformFieldMapper.LDIST_DIP:
			{
				Integer dip_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_DIP);

				IpList diplist = (IpList)aggE.get(ofidlist[i]);
				if(diplist == null)
				{
					diplist = new IpList();
					aggE.add(ofidlist[i], diplist);
				}
				Object dipobj = data.get(dip_fid[1]);
				if(dipobj == null)   // IPv4
				{
					Inet4Address dipv4 = (Inet4Address)data.get(dip_fid[0]);
					if(dipv4 == null)
						break;

					byte sb4[] = dipv4.getAddress();
					byte sb8[] = new byte[]{0,0,0,0,sb4[0], sb4[1], sb4[2], sb4[3]};

					BigInteger bigdip = new BigInteger(sb8);
					Long diplong		    = new Long(bigdip.longValue());


					diplist.add(diplong);
				}
				else  // IPv6
				{
					Inet6Address dipv6 = (Inet6Address)dipobj;
					Ipv6 dstipv6	   = new Ipv6(dipv6);

					diplist.add(dstipv6);
				}
			}  // unique Destination IPs
			break;

			case TransformFieldMapper.LDIST_SNET:
			{
				// The input layout is [0] IPv4 network, [1] its mask, [2] IPv6 network and [3] its
				// mask. A missing address or mask skips the field, after the list has already been
				// attached.
				Integer snetmask_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_SNET);
				IpNetList snetlist     = (IpNetList)aggE.get(ofidlist[i]);

				if(snetlist == null)
				{
					snetlist = new IpNetList();
					aggE.add(ofidlist[i], snetlist);
				}

				Object snetobj       = data.get(snetmask_fid[2]);
				if(snetobj == null)   // IPv4
				{
					Inet4Address snet4 = (Inet4Address)data.get(snetmask_fid[0]);
					Byte smask4        = (Byte)data.get(snetmask_fid[1]);

					if(snet4 == null || smask4 == null)
						break;

					snetlist.add(snet4, smask4);
				}
				else
				{
					Inet6Address snet6 = (Inet6Address)snetobj;
					Byte smask6 = (Byte)data.get(snetmask_fid[3]);

					if(snet6 == null || smask6 == null)
						break;

					snetlist.add(snet6, smask6);
				}
			}// Unique Source Networks
			break;

			case TransformFieldMapper.LDIST_DNET:
			{
				// Destination networks use the same four-field layout and rules as source
				// networks.
				Integer dnetmask_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_DNET);
				IpNetList dnetlist     = (IpNetList)aggE.get(ofidlist[i]);

				if(dnetlist == null)
				{
					dnetlist = new IpNetList();
					aggE.add(ofidlist[i], dnetlist);
				}

				Object dnetobj       = data.get(dnetmask_fid[2]);
				if(dnetobj == null)   // IPv4
				{
					Inet4Address dnet4 = (Inet4Address) data.get(dnetmask_fid[0]);
					Byte dmask4        = (Byte) data.get(dnetmask_fid[1]);

					if(dnet4 == null || dmask4 == null)
						break;

					dnetlist.add(dnet4, dmask4);
				}
				else
				{
					Inet6Address dnet6 = (Inet6Address)dnetobj;
					Byte dmask6        = (Byte) data.get(dnetmask_fid[3]);

					if(dnet6 == null || dmask6 == null)
						break;

					dnetlist.add(dnet6, dmask6);
				}
			}// Unique Destination Networks
			break;

			case TransformFieldMapper.LDIST_SPORT:
			{
				// Only input [1], the port, is read, so source ports are collected for every
				// protocol, unlike ICMP ports.
				Integer proto_sport_fids[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_SPORT);
				Integer sport = (Integer)data.get(proto_sport_fids[1]);
				if(sport == null)  // No Src.ports
					break;

				TreeMap sportmap = (TreeMap)aggE.get(ofidlist[i]);
				if(sportmap == null){
					sportmap = new TreeMap();
					aggE.add(ofidlist[i], sportmap);
				}

				sportmap.put(sport, sport);
			}// Unique Src Ports
			break;

			case TransformFieldMapper.LDIST_DPORT:
			{
				// Destination ports are collected whatever the protocol is, and only a null port
				// skips the field.
				Integer proto_dport_fids[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_DPORT);
				Short proto_2 = (Short)data.get(proto_dport_fids[0]);
				Integer dport = (Integer)data.get(proto_dport_fids[1]);
				if(dport == null)  // No Dst.ports
					break;

				TreeMap dportmap = (TreeMap)aggE.get(ofidlist[i]);
				if(dportmap == null){
					dportmap = new TreeMap();
					aggE.add(ofidlist[i], dportmap);
				}

				dportmap.put(dport, dport);

			}// Unique Dst Ports
			break;

			case TransformFieldMapper.LDIST_IN_INTF:
			{
				Integer iintf_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_IN_INTF);
				Integer iintf = (Integer)data.get(iintf_fid[0]);
				if(iintf == null)   // No inputintf !! some issue
					break;

				TreeMap iintfmap = (TreeMap)aggE.get(ofidlist[i]);
				if(iintfmap == null){
					iintfmap = new TreeMap();
					aggE.add(ofidlist[i], iintfmap);
				}

				iintfmap.put(iintf, iintf);
			}// Unique InIntf(s)
			break;

			case TransformFieldMapper.LDIST_OUT_INTF:
			{
				Integer ointf_fid[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_OUT_INTF);
				Integer ointf = (Integer)data.get(ointf_fid[0]);
				if(ointf == null)   // No outputintf !! some issue
					break;

				TreeMap ointfmap = (TreeMap)aggE.get(ofidlist[i]);
				if(ointfmap == null){
					ointfmap = new TreeMap();
					aggE.add(ofidlist[i], ointfmap);
				}

				ointfmap.put(ointf, ointf);
			}// Unique OutIntf(s)
			break;

			case TransformFieldMapper.LDIST_CONN:
			{
				// The input layout is [0] IPv4 source, [1] IPv4 destination, [2] IPv6 source, [3]
				// IPv6 destination, [4] source port, [5] destination port and [6] protocol. For
				// each end the IPv6 address is preferred, and the IPv4 one is read only when IPv6
				// is absent.
				Integer conn_fids[] = tfmi.getInputFieldList(TransformFieldMapper.LDIST_CONN);
				Inet6Address conn_sipv6 = (Inet6Address)data.get(conn_fids[2]);
				Inet6Address conn_dipv6 = (Inet6Address)data.get(conn_fids[3]);

				Inet4Address conn_sip = null;
				Inet4Address conn_dip = null;

				if(conn_sipv6 == null)
					conn_sip = (Inet4Address)data.get(conn_fids[0]);
				if(conn_dipv6 == null)
					conn_dip = (Inet4Address)data.get(conn_fids[1]);

				Integer conn_sport = (Integer)data.get(conn_fids[4]);
				Integer conn_dport = (Integer)data.get(conn_fids[5]);
				Short conn_proto   = (Short)data.get(conn_fids[6]);

				// A connection is recorded only when both ends, both ports and the protocol are
				// all present.
				if((conn_sip == null && conn_sipv6 == null) ||
						(conn_dip == null && conn_dipv6 == null) ||
						conn_sport == null || conn_dport == null || conn_proto == null)
					break;

				// For protocol 1 (ICMP) both ports are set to 0 before the Connection is built, so
				// ICMP flows between the same hosts carry identical port values.
				if(conn_proto.shortValue() == 1){
					conn_sport = new Integer(0);
					conn_dport = new Integer(0);
				}

				Connection conn = new Connection(conn_sip, conn_dip, conn_sipv6, conn_dipv6,
						conn_sport, conn_dport, conn_proto);

				ConnectionSet connset = (ConnectionSet)aggE.get(ofidlist[i]);
				if(connset == null){
					connset = new ConnectionSet();
					aggE.add(ofidlist[i], connset);
				}

				connset.add(conn);
			}// Unique Connections
			break;

			case TransformFieldMapper.MINMAX_BYTEPERPKT:
			{
				// Bytes per packet uses integer division; for example, 1500 octets over 4 packets
				// gives 375. A null octet value, or a null or zero packet count, skips the field,
				// which avoids division by zero.
				Integer byteperpkt_fid[] = tfmi.getInputFieldList(TransformFieldMapper.MINMAX_BYTEPERPKT);

				Long bpp_octets = (Long)data.get(byteperpkt_fid[0]);
				if(bpp_octets == null)
					break;

				Long bpp_pkts	= (Long)data.get(byteperpkt_fid[1]);
				if(bpp_pkts != null && bpp_pkts.longValue() > 0){
					long byteperpkt = bpp_octets.longValue() / bpp_pkts.longValue();

					MinMax minmax = (MinMax)aggE.get(ofidlist[i]);
					if(minmax == null){
						minmax = new MinMax();
						aggE.add(ofidlist[i], minmax);
					}

					minmax.set(new Long(byteperpkt));
				}
			}// Calculate Byte Per Pkts
			break;

			default:
				break;

			}// Switch
		} // For


		return aggE;
	}
}
