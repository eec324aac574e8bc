/*
 * Base class for flow packets that gives every aggregation getter a null result and makes
 * process_raw a no-op. Subclasses therefore override only the vectors they actually produce. It
 * also supplies checkRawEnabled, a shared test of whether raw flows should be stored for a router
 * IP.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.RawStrBuilder;

import java.util.Vector;

public abstract class AbstractFlowPacket implements FlowPacket {
	/**
	 * Each packet owns its own builder, created with 500 and never reassigned.
	 */
	public final RawStrBuilder  custStrBuilder = new RawStrBuilder(500);
	public static final int  DEFAULT_AS[] = new int[]{-1,-1};
	public void process_raw() {}
	public Vector getSrcASVector() {
		return null;
	}
	public Vector getDstASVector() {
		return null;
	}
	public Vector getASMatrixVector() {
		return null;
	}
	public Vector getSrcNodeVector() {
		return null;
	}
	public Vector getDstNodeVector() {
		return null;
	}
	public Vector getHostMatrixVector() {
		return null;
	}
	public Vector getSrcInterfaceVector() {
		return null;
	}
	public Vector getDstInterfaceVector() {
		return null;
	}
	public Vector getInterfaceMatrixVector() {
		return null;
	}
	public Vector getSrcPrefixVector() {
		return null;
	}
	public Vector getDstPrefixVector() {
		return null;
	}
	public Vector getPrefixMatrixVector() {
		return null;
	}
	public Vector getProtocolVector() {
		return null;
	}

	public boolean checkRawEnabled(final String rIP)
    {
        // True only when the global storeRawCheck flag is on and raw storage is enabled either for
        // the ID that ipVsId maps the IP to or for the AWS region ID of that IP.
        return (NetFlowUtil.storeRawCheck ) &&
                (NetFlowUtil.isRawEnabled(NetFlowUtil.ipVsId.get(rIP)) || NetFlowUtil.isRawEnabled(AWSRegion.getRegionID(rIP)));
    }

}
