/*
 * Turns an HTTP URI string field of a V9 or IPFIX flow into text through Util.parseHttpURIStats,
 * called with null as its second argument; the index and uid overloads return null.
 */
package com.adventnet.netflow.meta;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.utils.Util;

public class HttpUriStringizer implements NFDataFormatizer
{

		private String name = null;

		public void setName(String name) {

			this.name = name;
		}

		public String getName() {

			return name;
		}

		public String getValue(int index, Flow flowObj) {
			return null;
		}

		/**
		 * A null array returns the group id as is; otherwise element 2 selects the field, e.g. {a,
		 * b, 40} reads getStringData(40) and hands it to the parser.
		 */
		public String getValue(int[] basicTypes,String gid, V9_Flow flowObj) {
			return basicTypes == null ? gid : Util.parseHttpURIStats(flowObj.getStringData(basicTypes[2]),null);

		}
		public String getValue(int[] basicTypes,String gid, IPFIX_Flow flowObj) {
                        return basicTypes == null ? gid : Util.parseHttpURIStats(flowObj.getStringData(basicTypes[2]),null);

                }
		public String getValue(long uid, V9_Flow flowObj) {
			return null;
		}
		public String getValue(long uid, IPFIX_Flow flowObj) {
                        return null;
                }

}
