package com.adventnet.netflow.flow.packets;

import java.util.Vector;

/**
 * One decoded export packet. The collector builds one per datagram; AbstractFlowPacket gives the
 * defaults, and a version that aggregates returns its vectors here (null means none).
 */
public interface FlowPacket
{
	public void process_raw();

	public Vector getSrcASVector();

	public Vector getDstASVector();

	public Vector getASMatrixVector();

	public Vector getSrcNodeVector();

	public Vector getDstNodeVector();

	public Vector getHostMatrixVector();

	public Vector getSrcInterfaceVector();

	public Vector getDstInterfaceVector();

	public Vector getInterfaceMatrixVector();

	public Vector getSrcPrefixVector();

	public Vector getDstPrefixVector();

	public Vector getPrefixMatrixVector();

	public Vector getProtocolVector();
}
