/*
 * Receives flow-export UDP datagrams on one or more ports through a single NIO selector and feeds
 * them to worker threads that route each datagram by its leading version field. Class loading
 * reads the properties, opens the selector, binds a non-blocking channel per configured port and
 * empties the tmp directory. start() runs one reader thread as the producer: it selects on the
 * channels, copies each datagram into a DatagramPacket and adds it through enQ to the shared
 * ConcurrentLinkedQueue. collector_thread worker threads run deQ, wait on the queue's monitor and
 * decode packets in checkPacket. Other threads add or remove ports by queuing Runnables through
 * callLater, and the reader thread runs them before its next select.
 */
package com.adventnet.netflow.flow.collector;

import com.adventnet.netflow.flow.packets.FlowPacket;
import com.adventnet.netflow.flow.packets.V5_Packet;
import com.adventnet.netflow.flow.packets.V7_Packet;
import com.adventnet.netflow.flow.packets.V9_Packet;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Packet;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.RouterFilter;
import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.sflow.SFPacket;
import com.adventnet.netflow.sflow.SFUtil;
import com.adventnet.netflow.utils.DoneException;
import com.adventnet.netflow.utils.ServiceThread;
import com.adventnet.netflow.utils.Util;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

public class Collector
{

	/**
	 * Null means the channels bind to the wildcard address; the reader thread's title then shows
	 * "any".
	 */
	public static InetAddress localHost;
	public static String NETFLOW_LISTENER_PORT;
	public static int receiveBufferSize;
	/**
	 * Indexed by version minus one, so versions 1 to MAX_VERION map to slots 0 to 9; checkPacket
	 * rejects a version whose slot is false.
	 */
	public static boolean[] isVersionEnabled;
	public static int max_queue_length;
	public static int collector_thread;
	static final int MAX_VERION = 10;

	private static Logger nfLogger = null;

	// queue of packets waiting to be de-multiplexed
	ConcurrentLinkedQueue data_queue;

	/**
	 * One selector holds every listening channel. Keys are registered and cancelled only from the
	 * reader thread, through callLater, except during class loading and in closeChannels.
	 */
	private static Selector selector;

	// a new instance of aggregator to carray out aggregation at run time
	Aggregate aggregator;

	/**
	 * Only the reader thread increments queued; processed is incremented by several workers, so
	 * checkPacket updates it under the data_queue lock.
	 */
	long queued = 0L;
	long processed = 0L;
	static int stat_interval;

	TRHandler topRecHandler = null;

	//when this is true we need to add a channel to a key or close the channel
	static volatile boolean addOrRemove;
	boolean isDemo = false;
	/**
	 * In demo mode, holds the IPv4 address given to each replayed packet; its last byte advances
	 * once per simulated router.
	 */
	byte[] adds = new byte[4];
	byte noOfRout = 0;

	/**
	 * The logger must exist before loadNetFlowProperties logs. That call opens the selector and
	 * binds the channels directly, without going through callLater.
	 */
	static
	{
		nfLogger = Logger.getLogger("com.adventnet.netflow");
		nfLogger.info("NetFlow Logger created.");
		loadNetFlowProperties();

		// Delete files from server/default/tmp

		File f = new File(System.getProperty("server.home") + File.separator + "tmp");
		// Only direct entries are deleted; File.delete fails on a directory that still has
		// contents, so such subdirectories stay.
		if (f.exists())
		{
			System.out.println("Few files exist in tmp");
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				files[i].delete();
			}
		}
		else
		{
			System.out.println("Creating tmp directory");
			f.mkdir();
		}
		addOrRemove = false;
		packetCount = 0;
		rFilter = RouterFilter.getSingletonInstance();
		task4Selector = new ArrayList();
	}

	public Collector()
	{
		// Creating new instance of Aggregate
		aggregator = new Aggregate();
		data_queue = new ConcurrentLinkedQueue();

		topRecHandler = TRHandler.getHandlerInstance();
		
		final String isDEDemo = System.getProperty("isDEDemo");
		if("true".equalsIgnoreCase(isDEDemo)){
			isDemo = true;
			String srcIPAddress = System.getProperty("srcIPAddress");
			noOfRout = Byte.parseByte(System.getProperty("noOfRouters"));
			String[] srcIP = srcIPAddress.split("\\.");
			for(int i=0;i<srcIP.length;i++){
				adds[i] = Byte.parseByte(srcIP[i]);
			}
		}
	}

	public void start()
	{
		// The reader is a daemon at maximum priority, so it keeps draining socket buffers ahead of
		// the workers.
		ServiceThread rdr = new ServiceThread(this, "Reader at" + (localHost == null ? "any" : ("" + localHost)) + ":" + NETFLOW_LISTENER_PORT, "Reader")
		{
			public void exec() throws Throwable
			{
				((Collector) o).reader();
			}
		};
		rdr.setPriority(Thread.MAX_PRIORITY);
		rdr.setDaemon(true);
		rdr.start();

		ServiceThread[] cols = new ServiceThread[collector_thread];
		for (int i = 0; i < collector_thread; i++)
		{
			final String title = new String("Collector #" + (i + 1));
			class CollThread extends ServiceThread
			{
				public CollThread(Object o, String Message, String Title)
				{
					super(o, Message, Title);
				}
				public void exec()
				{
					((Collector) o).deQ();
				}
			}
			ServiceThread col = new CollThread(this, title, title);
			cols[i] = col;
			col.start();
		}
		// start() blocks the calling thread in join until every worker thread has ended.
		try
		{
			for (int i = 0; i < collector_thread; i++)
			cols[i].join();
		}
		catch (InterruptedException e)
		{
			nfLogger.severe("InterruptedException in main thread exit");
		}
	}

	boolean flowRecd = false;

	public void reader() throws Throwable
	{
		DatagramChannel channel = null;
		try
		{

			//Reader acts as producer

			long counter = 0L;

			DatagramPacket p = null;
			while (true)
			{
				SocketAddress debugsa = null;
				try
				{
					// run pending port additions/removals on the selector thread
					if (addOrRemove)
					{
						addOrRemovePorts();
					}

					// select() also returns, with 0, after callLater's wakeup; the loop then goes
					// around and runs the pending tasks.
					if (selector.select() > 0)
					{
						// The return value of select says how many channels are ready
						Set readyKeys = selector.selectedKeys();

						Iterator i = readyKeys.iterator();
						while (i.hasNext())
						{
							SelectionKey key = (SelectionKey) i.next();

							// Each key carries its own 2048-byte direct buffer, reused for every
							// receive. DatagramChannel.receive silently discards the part of a
							// datagram that does not fit.
							ByteBuffer buf = (ByteBuffer) key.attachment();
							buf.clear();

							// Removing the key from the selected set lets the next select report
							// it again when more data arrives.
							i.remove();

							channel = (DatagramChannel) key.channel();
							SocketAddress inetsa = channel.receive(buf);
							// Kept outside the inner loop so the IllegalArgumentException handler
							// below can log the last source address.
							debugsa = inetsa;
							buf.flip();

							int bufsize = buf.limit();

							// Copying the data out lets the attached buffer be reused at once
							// while this packet waits in the queue.
							byte[] bytarr = new byte[bufsize];
							buf.get(bytarr);
							p = new DatagramPacket(bytarr, bufsize, inetsa);

							enQ(p);
						}

					}//end of if for ready keys

				}
				catch (IOException exc)
				{
					nfLogger.info("Reader Thread  - socket read error: " + exc.getMessage());
					exc.printStackTrace();
					// For errors other than interruption, details of the last packet built are
					// logged. p is still null before the first packet, which the inner catch
					// absorbs.
					if (exc.getMessage().indexOf("Interrupted") == -1)
					{
						try
						{
							nfLogger.info("Checking if socket bound is still bound -  " + channel.isConnected());
							nfLogger.info("The junk packet: From Address -  " + p.getAddress());
							nfLogger.info("Junk packet: length is  " + p.getLength());
							nfLogger.info("Junk packet: Offset is " + p.getOffset());
							nfLogger.info("Junk packet: get port is  " + p.getPort());
						}
						catch (Exception e)
						{
							nfLogger.warning("There was an exception in junk packet parsing " + e.getMessage());
						}
					}
				}
				catch (IllegalArgumentException ex)
				{
					/*
					 * Log details of the failing source address and keep reading.
					 */
					nfLogger.info(ex.getMessage());
					try
					{
						nfLogger.info("debugsa = " + debugsa);
						if (debugsa != null)
						{
							nfLogger.info("Instance of " + debugsa.getClass().getName());
							nfLogger.info("isunresolved=" + ((InetSocketAddress) debugsa).isUnresolved());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} //end of outer while loop
		} //end of try block
		finally
		{
			// The loop has no normal exit, so this runs only when a throwable other than those
			// caught above escapes.
			nfLogger.warning("CRITICAL: Reader exception, trying to abort collector module ");
		}

	}

	static private RouterFilter rFilter;
	/**
	 *  function to enqueue the recieved flow in the queue and notify the waiting threads.
	 *
	 *@param  p  Packet recieved. 
	 */
	void enQ(DatagramPacket p)
	{
		String routerIP = null;
		if (p == null)
		return;
		routerIP = p.getAddress().getHostAddress();
		if (rFilter.isAnyRouterFiltered())
		{
			if (rFilter.allowPacketFromRouter(routerIP) == false)
			{
				return;
			}
		}
		packetCount++;
		if (!flowRecd)
		{
			NetFlowUtil.flowResetTime = System.currentTimeMillis();
			System.out.println(" Received the first flow ...");
			flowRecd = true;
		}
		;

		// The offer happens outside the lock, but the notify takes the lock. A worker checks
		// isEmpty and waits while holding that same lock, so a packet added after its poll is
		// never missed.
		data_queue.offer(p);

		queued++;
		if (p == null)

		{
			synchronized (data_queue)
			{
				data_queue.notifyAll();
			}
		}
		else
		{
			synchronized (data_queue)
			{
				data_queue.notify();
			}
		}
	}

	/**
	 *  fucntion to de-multiplex the packet recieved according to its version and to notify the aggregator about thr version that is to be aggregated.
	 */
	void deQ()
	{
		boolean no_data = true;
		while (true)
		{
			Object p = null;
			if ((p = data_queue.poll()) != null)
			no_data = false;
			if (no_data) // Wait for more data
			{
				synchronized (data_queue)
				{
					try
					{
						// The queue is rechecked under the lock because the reader may have added
						// a packet between the poll and this point; waiting without the check
						// could sleep past that packet.
						if (data_queue.isEmpty())
						data_queue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				// After a wakeup, an interrupt or a spurious return, the loop simply polls again.
				continue;
			}

			no_data = true;

			if (p == null)
			nfLogger.severe("Datagram Packet was null.");

			try
			{
				if(isDemo){
					handleDemoPacket((DatagramPacket) p);
				}else{	
					checkPacket((DatagramPacket) p);
				}
			}
			catch (DoneException e)
			{
				// A DoneException for one packet is logged and stored in the error bag, and the
				// worker goes on with the next packet.
				nfLogger.severe(" Error in processing packet " + e);
				NetFlowUtil.getInstance().addToErrorBag(e.toString());
			}
		}
	}
	
	private void handleDemoPacket(DatagramPacket pack){
		try{
			for(byte i = 1;i<= noOfRout;i++){
				DatagramPacket packet = pack;
				synchronized (adds)
				{
					adds[3]++;
					packet.setAddress(InetAddress.getByAddress(adds));
				}
				checkPacket(packet);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}

	private void checkPacket(DatagramPacket p) throws DoneException
	{
		byte[] buff = p.getData();
		int len = p.getLength();
		String addr = p.getAddress().getHostAddress();
		synchronized (data_queue)
		{
			processed++;
		}

		// At least two bytes are needed to read the version field.
		if (len < 2){
			nfLogger.severe(addr + " is sending too short packets");
			throw new DoneException(addr);
		}

		// NetFlow v5, v7 and v9 and IPFIX (10) start with a 16-bit version. sFlow starts with a
		// 32-bit version whose upper two bytes are zero, so a first field of 0 is routed to sFlow.
		short version = (short) Util.to_number(buff, 0, 2);
		// SFlow check
		if(version == 0){
			// This is for sflow packet
			handleSFlowPacket(p);
			return;
		}
		// Only versions 1 to 10 reach the lookup, which keeps version-1 inside isVersionEnabled.
		// For example, version 5 checks slot 4.
		if ((version > MAX_VERION) || (version <= 0)){
			nfLogger.severe(addr + " is sending packets containing unsupported NetFlow version ");
			throw new DoneException(addr);
		}

		FlowPacket packet = null;

		if (isVersionEnabled[version-1] == false){
			nfLogger.severe(addr + " is sending packets containing unsupported NetFlow version V" + version);
			throw new DoneException(addr);
		}

		// With the table set in loadNetFlowProperties, the enabled versions 5, 7, 9 and 10 each
		// have a case, so the default branch is reached only if that table changes.
		switch (version)
		{
			case 5:
				packet = new V5_Packet(addr, buff, len, topRecHandler, 24, 48);
				break;
			case 7:
				packet = new V7_Packet(addr, buff, len, topRecHandler, 24, 52);
				break;
			case 9: packet = new V9_Packet(addr, buff, len, topRecHandler);
					break;
			case 10:
				packet = new IPFIX_Packet(addr, buff, len, topRecHandler);
				break;
			default: nfLogger.severe("Collector - BUG: Version problem, version=" + version);
				return;
		}
	}

	/*  Processes an sFlow datagram.
	 */
	private void handleSFlowPacket(DatagramPacket p)
	{
		byte[] data = p.getData();
		String addr = p.getAddress().getHostAddress();
		try
		{
			int version = (int) SFUtil.to_number(data, 0, 4);
			if (version > 0)
			{
			nfLogger.fine("startDatagram =================================\n");
			SFPacket packet = new SFPacket(p.getData(), p.getAddress(), p.getLength(), p.getOffset());
			// Set before process_rawdata so the decoded samples are written to the database.
			packet.storeindb = true;
			packet.process_rawdata();
			nfLogger.fine("endDatagram =================================\n");   
			}
			else
			{
				nfLogger.severe(addr + " is sending too short packets. May be not an sflow packet.");
				return;
			}

		}
		catch (Exception ex)
		{
			nfLogger.severe(" Error in processing packet " + ex);
		}
	}

	/**
	 * The selector is opened even when no properties load; every other field and channel is set up
	 * only when the property map is non-empty.
	 */
	private static void loadNetFlowProperties()
	{
		nfLogger.info("Loading application properties ...");
		HashMap propHash = NetFlowUtil.loadNetFlowProperties();
		try{
			selector = Selector.open();
		}catch(Exception e){
			e.printStackTrace();
		}
		if (propHash.size() > 0)
		{
			NETFLOW_LISTENER_PORT = NetFlowUtil.NETFLOW_LISTENER_PORT;

			System.out.println("Ports to be listened-" + NetFlowUtil.NETFLOW_LISTENER_PORT);
			String ports = NETFLOW_LISTENER_PORT;

			String[] portList = ports.split(",");

			String local = (String) propHash.get("NET_BIND_HOST");
			// "any", or a host that does not resolve, leaves localHost null, which binds to all
			// local addresses.
			if (local.equals("any"))
			localHost = null;
			else
			{
				try
				{
					localHost = InetAddress.getByName(local);
				}
				catch (UnknownHostException e)
				{
					localHost = null;
				}
				if (localHost == null)
				{
				}
			}

			//now populate the array of version wise enable variable here too

			isVersionEnabled = new boolean[MAX_VERION];
			isVersionEnabled[0] = false;
			isVersionEnabled[1] = false;
			isVersionEnabled[2] = false;
			isVersionEnabled[3] = false;
			isVersionEnabled[4] = true;
			isVersionEnabled[5] = false;
			isVersionEnabled[6] = true;
			isVersionEnabled[7] = false;
			isVersionEnabled[8] = true;
			isVersionEnabled[9] = true;
			//populate the global variables

			receiveBufferSize = ((Long) propHash.get("BUFFER_SIZE")).intValue();

			max_queue_length = ((Integer) propHash.get("MAX_QUEUE_LENGTH")).intValue();
			collector_thread = ((Integer) propHash.get("COLLECTOR_THREAD")).intValue();
			stat_interval = ((Integer) propHash.get("STATISTICS_INTERVAL")).intValue();

			if (collector_thread < 1)
			nfLogger.severe(" Collector Thread value - " + collector_thread + "- must be greater than one");

			// The port property is a comma-separated list; for example, "9996,2055" produces two
			// registered channels.
			registerNewChannelsNow(portList);
		}
	}

	public static int packetCount;

	/**
	 * Defers the work to the reader thread, so the new channels are registered at its next loop.
	 */
	public static void registerNewChannels(final String[] ports){
		callLater(new Runnable(){
			public void run(){
				registerNewChannelsNow(ports);
			}
		});
	}

	/**
	 * Null entries are skipped. Each channel must be non-blocking before it can register with a
	 * selector. An IOException closes that channel and, through the outer catch, stops
	 * registration of the remaining ports.
	 */
	private static void registerNewChannelsNow(String[] ports){
		try{
			for(int i=0;i<ports.length;i++){
				if(ports[i]!=null){
					int nfport = Integer.parseInt(ports[i]);

					DatagramChannel channel = DatagramChannel.open();
					try{

					channel.configureBlocking(false);

	//----------------------
	//bind the socket to the port to receive on
	//----------------------
					InetSocketAddress isa = new InetSocketAddress(localHost,nfport);

					channel.socket().bind(isa);

					channel.socket().setReceiveBufferSize(receiveBufferSize);
					SelectionKey readKey = channel.register(selector,SelectionKey.OP_READ);

					// The buffer attached here is the one the reader clears and fills for each
					// datagram on this channel.
					ByteBuffer buf = ByteBuffer.allocateDirect(2048);

					readKey.attach(buf);
					}catch(IOException e){
						channel.close();
						throw e;
					}
				}
			}

		}
		catch (IOException exc)
		{
			exc.printStackTrace();
			nfLogger.info(" Reader - socket create error: " + localHost + " - " + exc.getMessage());
		}
	}

	/**
	 * Matches keys by local port. The first matching key is cancelled and its channel closed, and
	 * the search then moves on to the next requested port.
	 */
	public static void removeChannels(final String[] ports){
		callLater(new Runnable(){
			public void run(){
				try {
					System.out.println("Inside remove channels");
					DatagramChannel dChannel = null;

					for(int i=0;i<ports.length;i++){
						if(ports[i]!= null){

							Set selKeySet = selector.keys();

							int removeport = Integer.parseInt(ports[i]);

							System.out.println("port to be removed ="+ports[i]);

							for(Iterator j = selKeySet.iterator();j.hasNext();){
								SelectionKey k = (SelectionKey)j.next();

								dChannel = (DatagramChannel)k.channel();

								int portno = dChannel.socket().getLocalPort();
								System.out.println("ports in selector = "+portno);
								if(portno == removeport){
									System.out.println("port found"+portno);

									k.cancel();

									dChannel.disconnect();

									synchronized(dChannel){
										dChannel.close();
										dChannel = null;
									}
									break;
								}
							}
						}
					}
				}catch(Exception ex){
					nfLogger.info(" Error removing ports"+ex.getMessage());
				}
			}
		});
	}

	/**
	 * Pending selector tasks, guarded by their own monitor; callLater appends to it and
	 * addOrRemovePorts drains it.
	 */
	static ArrayList task4Selector;

	/**
	 * The task is added before the wakeup, so the select that returns already sees both the flag
	 * and the task.
	 */
	private static void callLater(Runnable runn){
		System.out.println("Inside calllater;");
		synchronized(task4Selector){
			addOrRemove = true;
			task4Selector.add(runn);
		}
		selector.wakeup();
	}

	/**
	 * Runs the tasks in the order they were queued, then clears the list. If a task throws, the
	 * remaining tasks are skipped and the list and flag stay set, so the whole list runs again on
	 * the next loop.
	 */
	private static void addOrRemovePorts(){
		try{
			synchronized(task4Selector){
				for(int i=0;i<task4Selector.size();i++){
					System.out.println("Executing task "+i);
					Runnable task = (Runnable)task4Selector.get(i);
					task.run();
				}
				task4Selector.clear();
				addOrRemove = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Acts directly from the calling thread rather than through callLater. IOExceptions from
	 * closing channels or the selector are ignored.
	 */
	public static void closeChannels(){
		System.out.println("Closing channels");
		Set keyset = selector.keys();
		Iterator iter = keyset.iterator();
		while(iter.hasNext()){
			SelectionKey selkey = (SelectionKey)iter.next();

			try{

				selkey.channel().close();
			}catch(IOException e){

			}
		}

		try{
			selector.close();
		}catch(IOException e){

		}
	}

}
