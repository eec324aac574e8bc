/*
 * Turns a requested firewall change (an address or address group, a service or service group, or a
 * policy rule) into an ordered list of CLI lines, and into a flat property set that records the
 * change locally. updateCommands picks templates from commandsObj by branch and fills their
 * <@name@> placeholders with values that toCliValues has escaped. For service port ranges it hands
 * off to setServiceDetails. getLocalTableData reads the same kind of value map without escaping,
 * and calls getPortDataString for port details. Every command sequence starts with the generalType
 * template and finishes with the end template.
 */
package com.adventnet.fa.server.ruleAdministration;

import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FortiGateRuleAdminUtil {

	private static FortiGateRuleAdminUtil sru = null;
	/**
	 * Builds the shared instance on first use. The method is synchronized, so concurrent first
	 * calls still create only one instance.
	 */
	public static synchronized FortiGateRuleAdminUtil getInstance() {
		if(sru == null) {
			sru = new FortiGateRuleAdminUtil();
		}
		return sru;
	}
	
	/**
	 * Returns a JSONObject whose "commandsList" array holds the filled-in templates in the order
	 * the device should receive them. The key is present only when at least one line was built.
	 * commandsObj must supply every template key the chosen branch reads; otherwise getString
	 * throws and the result is empty.
	 */
	public static JSONObject updateCommands(JSONObject commandsObj, HashMap valueMap, JSONArray typeBasedParamsList, String mode) {
		JSONObject updatedCommandsObj = new JSONObject();
		try {
			StringUtils sUtil = new StringUtils();
			// Only mode "CLI" builds anything. Any other mode returns an empty JSONObject.
			if(mode.equals("CLI")) {
				// The unescaped map is kept because the JSON text in protocolWithPortDetails would
				// no longer parse once backslashes and quotes were escaped.
				HashMap rawValues = valueMap;
				// From here on valueMap is the escaped copy, and the caller's map is left
				// unchanged. Lookups such as type and actionType still compare correctly as long
				// as they contain no backslash, quote, dollar sign or line break.
				valueMap = toCliValues(valueMap);
				JSONArray commandList = new JSONArray();
				String actionType = (String)valueMap.get("actionType");
				String type = (String)valueMap.get("type");
				if("NetworkObject".equals(type)) {//NetworkObject
					String networkType = (String)valueMap.get("networkType");
					if("add".equals(actionType) || "edit".equals(actionType)) {
						// Any networkType other than networkGroup, including a missing one, takes
						// the single-address branch below.
						if("networkGroup".equals(networkType)) {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String addressGroupName = (String)valueMap.get("addressGroupName");
							String nameCommand = commandsObj.getString("name");
							// If the template contains the placeholder and the value is null,
							// replaceAll throws. The catch below then turns the whole call into an
							// empty result.
							nameCommand = nameCommand.replaceAll("<@addressGroupName@>", addressGroupName);
							commandList.put(nameCommand);
							
							
							if(valueMap.containsKey("addressDescription")){
								String addressDescription = (String)valueMap.get("addressDescription");//optional
								String descCommand = commandsObj.getString("description");
								descCommand = descCommand.replaceAll("<@addressDescription@>", addressDescription);
								commandList.put(descCommand);
							}
							
							if(valueMap.containsKey("membersList")){
								String membersList = (String)valueMap.get("membersList");
								StringBuilder memBuilder = new StringBuilder();
								// Each comma-separated member is quoted and followed by a space,
								// so "a,b" becomes "\"a\" \"b\" ", with a trailing space. Blanks
								// around commas are kept inside the quotes.
								String[] memArray = membersList.split(",");
								for(int i=0; i < memArray.length; i++ ) {
									String member = memArray[i];
									memBuilder.append("\"").append(member).append("\"").append(" ");
								}
								String membersListCmd = commandsObj.getString("membersList");
								membersListCmd = membersListCmd.replaceAll("<@membersList@>", memBuilder.toString());
								commandList.put(membersListCmd);
							}
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
						else {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String addressName = (String)valueMap.get("addressName");
							String nameCommand = commandsObj.getString("name");
							nameCommand = nameCommand.replaceAll("<@addressName@>", addressName);
							commandList.put(nameCommand);
							
							if(valueMap.containsKey("addressDescription")){
								String addressDescription = (String)valueMap.get("addressDescription");//optional
								String descCommand = commandsObj.getString("description");
								descCommand = descCommand.replaceAll("<@addressDescription@>", addressDescription);
								commandList.put(descCommand);
							}
							
							// The type template is appended as is, with no placeholder filled,
							// before the type-specific address line.
							String typeCmd = commandsObj.getString("type");
							commandList.put(typeCmd);
							
							// An address line is added only when its values are present. An
							// unrecognised networkType produces only the name, description, type
							// and interface lines.
							if("ipNetMask".equals(networkType)) {
								if(valueMap.containsKey("IpNetMask")){
									String ipNetMaskCmd = commandsObj.getString("ipNetMask");
									String ipNetMask = (String)valueMap.get("IpNetMask");
									ipNetMaskCmd = ipNetMaskCmd.replaceAll("<@IpNetMask@>", ipNetMask);
									commandList.put(ipNetMaskCmd);
								}
							}
							else if("ipRange".equals(networkType)) {
								// Both ends of the range are needed. If either is missing, neither
								// startIP nor endIP is emitted.
								if(valueMap.containsKey("startIP") && valueMap.containsKey("endIP")) {
									String startIP = (String)valueMap.get("startIP");
									String startIPCmd = commandsObj.getString("startIP");
									startIPCmd = startIPCmd.replaceAll("<@startIP@>", startIP);
									commandList.put(startIPCmd);
									
									String endIP = (String)valueMap.get("endIP");
									String endIPCmd = commandsObj.getString("endIP");
									endIPCmd = endIPCmd.replaceAll("<@endIP@>", endIP);
									commandList.put(endIPCmd);
								}	
							}
							else if("fqdnValue".equals(networkType)) {
								if(valueMap.containsKey("fqdnValue")) {
									String fqdnValue = (String)valueMap.get("fqdnValue");
									String fqdnValueCmd = commandsObj.getString("fqdnValue");
									fqdnValueCmd = fqdnValueCmd.replaceAll("<@fqdnValue@>", fqdnValue);
									commandList.put(fqdnValueCmd);
								}
							}
							
							if(valueMap.containsKey("interfaceName")){
								String interfaceName = (String)valueMap.get("interfaceName");//optional
								String interfaceCmd = commandsObj.getString("interface");
								interfaceCmd = interfaceCmd.replaceAll("<@interfaceName@>", interfaceName);
								commandList.put(interfaceCmd);
							}
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
					}
					else if("delete".equals(actionType)){
						if("networkGroup".equals(networkType)) {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String addressGroupName = (String)valueMap.get("addressGroupName");
							String nameCommand = commandsObj.getString("deleteCommand");
							nameCommand = nameCommand.replaceAll("<@addressGroupName@>", addressGroupName);
							commandList.put(nameCommand);
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
						else {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String addressName = (String)valueMap.get("addressName");
							String nameCommand = commandsObj.getString("deleteCommand");
							nameCommand = nameCommand.replaceAll("<@addressName@>", addressName);
							commandList.put(nameCommand);
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
					}
				}
				else if("serviceObject".equals(type)) {//ServiceObject
					//get serviceType
					String serviceType = (String)valueMap.get("serviceType");
					// Only serviceGroup and tcpOrUdpOrSctp are handled. Any other serviceType
					// leaves commandList empty, so no commandsList key is returned.
					if("add".equals(actionType) || "edit".equals(actionType)) {
						//serviceGroup
						if("serviceGroup".equals(serviceType)) {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String serviceGroupName = (String)valueMap.get("serviceGroupName");
							String nameCommand = commandsObj.getString("name");
							nameCommand = nameCommand.replaceAll("<@serviceGroupName@>", serviceGroupName);
							commandList.put(nameCommand);
							
							if(valueMap.containsKey("serviceDescription")){
								String serviceDescription = (String)valueMap.get("serviceDescription");//optional
								String descCommand = commandsObj.getString("description");
								descCommand = descCommand.replaceAll("<@serviceDescription@>", serviceDescription);
								commandList.put(descCommand);
							}
							
							if(valueMap.containsKey("membersList")){
								String membersList = (String)valueMap.get("membersList");
								StringBuilder memBuilder = new StringBuilder();
								String[] memArray = membersList.split(",");
								for(int i=0; i < memArray.length; i++ ) {
									String member = memArray[i];
									memBuilder.append("\"").append(member).append("\"").append(" ");
								}
								
								String membersListCmd = commandsObj.getString("membersList");
								membersListCmd = membersListCmd.replaceAll("<@membersList@>", memBuilder.toString());
								commandList.put(membersListCmd);
							}
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
						//tcpOrUdpOrSctp
						else if("tcpOrUdpOrSctp".equals(serviceType)) {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String serviceName = (String)valueMap.get("serviceName");
							String nameCommand = commandsObj.getString("name");
							nameCommand = nameCommand.replaceAll("<@serviceName@>", serviceName);
							commandList.put(nameCommand);
							
							if(valueMap.containsKey("serviceDescription")){
								String serviceDescription = (String)valueMap.get("serviceDescription");//optional
								String descCommand = commandsObj.getString("description");
								descCommand = descCommand.replaceAll("<@serviceDescription@>", serviceDescription);
								commandList.put(descCommand);
							}
							
							String protocolCmd = commandsObj.getString("protocol");
							commandList.put(protocolCmd);
							
							//tcpPortRange
							//udpPortRange
							//sctpPortRange
							if(valueMap.containsKey("protocolWithPortDetails")) {
								// The port JSON is read from rawValues, and setServiceDetails
								// escapes each port value on its own. The tcp, udp and sctp lines
								// go after the protocol line and before end.
								JSONArray portDetailsArray = new JSONArray((String)rawValues.get("protocolWithPortDetails"));
								setServiceDetails(commandsObj, portDetailsArray, commandList);
							}
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
					}
					else if("delete".equals(actionType)){
						if("serviceGroup".equals(serviceType)) {
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String serviceGroupName = (String)valueMap.get("serviceGroupName");
							String nameCommand = commandsObj.getString("deleteCommand");
							nameCommand = nameCommand.replaceAll("<@serviceGroupName@>", serviceGroupName);
							commandList.put(nameCommand);
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
						else if("tcpOrUdpOrSctp".equals(serviceType)){
							String generalType = commandsObj.getString("generalType");
							commandList.put(generalType);
							
							String serviceName = (String)valueMap.get("serviceName");
							String nameCommand = commandsObj.getString("deleteCommand");
							nameCommand = nameCommand.replaceAll("<@serviceName@>", serviceName);
							commandList.put(nameCommand);
							
							String endCmd = commandsObj.getString("end");
							commandList.put(endCmd);
						}
					}
				}
				else if("ruleObject".equals(type)) {//ruleObject
					if("add".equals(actionType) || "edit".equals(actionType)) {
						
						String generalType = commandsObj.getString("generalType");
						commandList.put(generalType);
						
						String ruleName = (String)valueMap.get("ruleName");
						String nameCommand = commandsObj.getString("name");
						nameCommand = nameCommand.replaceAll("<@ruleName@>", ruleName);
						commandList.put(nameCommand);
						
						if(valueMap.containsKey("ruleDescription")){
							String ruleDescription = (String)valueMap.get("ruleDescription");//optional
							String descCommand = commandsObj.getString("description");
							descCommand = descCommand.replaceAll("<@ruleDescription@>", ruleDescription);
							commandList.put(descCommand);
						}
						//sourceList
						//if sourceList value is any or all then indivitual members not needed
						if(valueMap.containsKey("sourceList") && !("any".equalsIgnoreCase((String)valueMap.get("sourceList"))) && !("all".equalsIgnoreCase((String)valueMap.get("sourceList")))){
							String sourceList = (String)valueMap.get("sourceList");
							StringBuilder memBuilder = new StringBuilder();
							String[] memArray = sourceList.split(",");
							for(int i=0; i < memArray.length; i++ ) {
								String member = memArray[i];
								memBuilder.append("\"").append(member).append("\"").append(" ");
							}
							
							String sourceListCmd = commandsObj.getString("sourceList");
							sourceListCmd = sourceListCmd.replaceAll("<@sourceList@>", memBuilder.toString());
							commandList.put(sourceListCmd);
						}
						//destinationList
						//if destinationList value is any or all then indivitual members not needed
						if(valueMap.containsKey("destinationList") && !("any".equalsIgnoreCase((String)valueMap.get("destinationList"))) && !("all".equalsIgnoreCase((String)valueMap.get("destinationList")))){
							String destinationList = (String)valueMap.get("destinationList");
							StringBuilder memBuilder = new StringBuilder();
							String[] memArray = destinationList.split(",");
							for(int i=0; i < memArray.length; i++ ) {
								String member = memArray[i];
								memBuilder.append("\"").append(member).append("\"").append(" ");
							}
							
							String destinationListCmd = commandsObj.getString("destinationList");
							destinationListCmd = destinationListCmd.replaceAll("<@destinationList@>", memBuilder.toString());
							commandList.put(destinationListCmd);
						}
						//serviceList
						//if serviceList value is any or all then indivitual members not needed
						if(valueMap.containsKey("serviceList") && !("any".equalsIgnoreCase((String)valueMap.get("serviceList"))) && !("all".equalsIgnoreCase((String)valueMap.get("serviceList")))){
							String serviceList = (String)valueMap.get("serviceList");
							StringBuilder memBuilder = new StringBuilder();
							String[] memArray = serviceList.split(",");
							for(int i=0; i < memArray.length; i++ ) {
								String member = memArray[i];
								memBuilder.append("\"").append(member).append("\"").append(" ");
							}
							
							String serviceListCmd = commandsObj.getString("serviceList");
							serviceListCmd = serviceListCmd.replaceAll("<@serviceList@>", memBuilder.toString());
							commandList.put(serviceListCmd);
						}
						//fromZoneList
						if(valueMap.containsKey("fromZoneList") && !("any".equalsIgnoreCase((String)valueMap.get("fromZoneList"))) && !("all".equalsIgnoreCase((String)valueMap.get("fromZoneList")))){
							String fromZoneList = (String)valueMap.get("fromZoneList");//optional
							String fromZoneListCmd = commandsObj.getString("fromZoneList");
							fromZoneListCmd = fromZoneListCmd.replaceAll("<@fromZoneList@>", fromZoneList);
							commandList.put(fromZoneListCmd);
						}
						//toZoneList
						if(valueMap.containsKey("toZoneList") && !("any".equalsIgnoreCase((String)valueMap.get("toZoneList"))) && !("all".equalsIgnoreCase((String)valueMap.get("toZoneList")))){
							String toZoneList = (String)valueMap.get("toZoneList");//optional
							String toZoneListCmd = commandsObj.getString("toZoneList");
							toZoneListCmd = toZoneListCmd.replaceAll("<@toZoneList@>", toZoneList);
							commandList.put(toZoneListCmd);
						}
						
						// The schedule template is added without substitution, and only when
						// creating a rule, not when editing one.
						if("add".equals(actionType)) {
							//schedule
							String scheduleCmd = commandsObj.getString("schedule");
							commandList.put(scheduleCmd);
						}
						
						if(valueMap.containsKey("action")){
							String action = (String)valueMap.get("action");//optional
							String actionCmd = commandsObj.getString("action");
							actionCmd = actionCmd.replaceAll("<@action@>", action);
							commandList.put(actionCmd);
						}
						
						if(valueMap.containsKey("ruleStatus")){
							String ruleStatus = (String)valueMap.get("ruleStatus");//optional
							String ruleStatusCmd = commandsObj.getString("ruleStatus");
							ruleStatusCmd = ruleStatusCmd.replaceAll("<@ruleStatus@>", ruleStatus);
							commandList.put(ruleStatusCmd);
						}
						
						if(valueMap.containsKey("logStatus")){
							String logStatus = (String)valueMap.get("logStatus");//optional
							String logStatusCmd = commandsObj.getString("logStatus");
							logStatusCmd = logStatusCmd.replaceAll("<@logStatus@>", logStatus);
							commandList.put(logStatusCmd);
						}
						
						String endCmd = commandsObj.getString("end");
						commandList.put(endCmd);
					}
					else if("delete".equals(actionType)) {//delete
						String generalType = commandsObj.getString("generalType");
						commandList.put(generalType);
						
						String ruleName = (String)valueMap.get("ruleName");
						String nameCommand = commandsObj.getString("deleteCommand");
						nameCommand = nameCommand.replaceAll("<@ruleName@>", ruleName);
						commandList.put(nameCommand);
						
						String endCmd = commandsObj.getString("end");
						commandList.put(endCmd);
					}
				}
				// An unknown type or actionType falls through every branch, leaving the list empty
				// and the returned object without keys.
				if(commandList.length()>0) {
					updatedCommandsObj.put("commandsList",commandList);
				}
			}				
			
		}
		catch(Exception ex) {
			// The exception is printed and swallowed. Because commandsList is attached only at the
			// very end, any failure returns an empty object rather than a partial list.
			ex.printStackTrace();
		}
		return updatedCommandsObj;
	}
	
	/**
	 * Appends at most one port-range command per protocol, always in the order tcp, udp, sctp,
	 * whatever the input order. Each entry contributes dstPort:srcPort, or dstPort alone when
	 * there is no source port. Entries are space-separated, e.g. tcp 80/1024 and tcp 443 give
	 * "80:1024 443". Entries with an unknown protocol are skipped.
	 */
	public static void setServiceDetails(JSONObject commandsObj, JSONArray portDetailsArray, JSONArray commandList) {
		try {
			StringBuffer tcpDetails = null;
			StringBuffer udpDetails = null;
			StringBuffer sctpDetails = null;
			
			// An exception on any entry, such as a missing key, aborts before the commands are
			// added. In that case none of the three port-range lines are appended, and the
			// exception is thrown to the caller.
			for(int i=0; i< portDetailsArray.length(); i++) {
				JSONObject obj = portDetailsArray.getJSONObject(i);
				String type = obj.getString("protocol");
				// srcPort is optional and becomes null when absent. dstPort is required: getString
				// throws when it is missing, so dstPort below is never null.
				String srcPort = toCliValue(obj.optString("srcPort", null));
				String dstPort = toCliValue(obj.getString("dstPort"));
				if("tcp".equals(type)) {
					// A srcPort that is present but empty still counts, so tcp dst 80 with src ""
					// yields "80:".
					if(srcPort != null && dstPort != null) {
						if(tcpDetails==null) {
							tcpDetails = new StringBuffer();
							tcpDetails.append(dstPort).append(":").append(srcPort);
						}
						else {
							tcpDetails.append(" ").append(dstPort).append(":").append(srcPort);
						}
					}
					//only dst port
					else {
						if(dstPort != null ) {
							if(tcpDetails==null) {
								tcpDetails = new StringBuffer();
								tcpDetails.append(dstPort);
							}
							else {
								tcpDetails.append(" ").append(dstPort);
							}
						}
					}
				} else if("udp".equals(type)) {
					if(srcPort != null && dstPort != null) {
						if(udpDetails==null) {
							udpDetails = new StringBuffer();
							udpDetails.append(dstPort).append(":").append(srcPort);
						}
						else {
							udpDetails.append(" ").append(dstPort).append(":").append(srcPort);
						}
					}
					//only dst port
					else {
						if(dstPort != null ) {
							if(udpDetails==null) {
								udpDetails = new StringBuffer();
								udpDetails.append(dstPort);
							}
							else {
								udpDetails.append(" ").append(dstPort);
							}
						}
					}
				}
				else if("sctp".equals(type)) {
					if(srcPort != null && dstPort != null) {
						if(sctpDetails==null) {
							sctpDetails = new StringBuffer();
							sctpDetails.append(dstPort).append(":").append(srcPort);
						}
						else {
							sctpDetails.append(" ").append(dstPort).append(":").append(srcPort);
						}
					}
					//only dst port
					else {
						if(dstPort != null ) {
							if(sctpDetails==null) {
								sctpDetails = new StringBuffer();
								sctpDetails.append(dstPort);
							}
							else {
								sctpDetails.append(" ").append(dstPort);
							}
						}
					}
				}
				
			}
			
			if(tcpDetails != null) {
				// The port text has already passed through quoteReplacement, so replaceAll inserts
				// it literally instead of treating backslash or dollar sign as group references.
				String tcpPortRangeCmd = commandsObj.getString("tcpPortRange");
				tcpPortRangeCmd = tcpPortRangeCmd.replaceAll("<@portRange@>", tcpDetails.toString());
				commandList.put(tcpPortRangeCmd);
			}
			if(udpDetails != null) {
				String udpPortRangeCmd = commandsObj.getString("udpPortRange");
				udpPortRangeCmd = udpPortRangeCmd.replaceAll("<@portRange@>", udpDetails.toString());
				commandList.put(udpPortRangeCmd);
			}
			if(sctpDetails != null) {
				String sctpPortRangeCmd = commandsObj.getString("sctpPortRange");
				sctpPortRangeCmd = sctpPortRangeCmd.replaceAll("<@portRange@>", sctpDetails.toString());
				commandList.put(sctpPortRangeCmd);
				
			}
		}catch(Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Prepares a value for use as the replacement argument of String.replaceAll when filling a CLI
	 * template. Null passes through as null.
	 */
	private static String toCliValue(String value) {
		if(value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added in front of each quote would be doubled as well. Each run of CR and LF becomes one
		// space, so a value cannot break onto a new command line.
		String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\r\\n]+", " ");
		// quoteReplacement escapes backslash and dollar sign once more, and replaceAll strips that
		// layer off. For example, a"b becomes a\"b, is stored as a\\"b, and is inserted into the
		// template as a\"b.
		return Matcher.quoteReplacement(escaped);
	}
	
	/**
	 * Copies the map into a new HashMap, escaping String values and passing every other value
	 * through unchanged. Because the copy holds quoteReplacement output, its strings are meant
	 * only as replaceAll replacements.
	 */
	private static HashMap toCliValues(HashMap valueMap) {
		HashMap cliValues = new HashMap();
		for(Object key : valueMap.keySet()) {
			Object value = valueMap.get(key);
			cliValues.put(key, value instanceof String ? toCliValue((String)value) : value);
		}
		return cliValues;
	}
		
	/**
	 * Flattens a change into Properties for local storage, using the raw values unescaped. Most
	 * keys are copied only when present in valueMap. The result holds type, changeType and user,
	 * plus object fields for services and networks or rule fields for rules.
	 */
	public static Properties getLocalTableData(HashMap valueMap, String type, String actionType) {
		Properties props = new Properties();
		try {
			/*type -- serviceObject, NetworkObject, ruleObject
			 * changeType -- add, edit, delete
			 * user
			 * objType -- serviceType(serviceGroup, tcpOrUdpOrSctp) or networkType(networkGroup, ipNetMask, ipRange, fqdnValue)
			 * objName -- name of the object
			 * objAddress -- address of the network object
			 * objDetails -- group members or port details
			 * protocol
			 * networkType
			 * srcIface
			 * dstIface
			 * ruleSrc
			 * ruleDst
			 * service
			 * ruleAction
			 * ruleName
*/			props.put("type", type);
			props.put("changeType", actionType);
			// Properties is a Hashtable and rejects null values. A missing user, or a null type or
			// actionType, throws here, and the catch returns whatever was stored before the
			// failure.
			props.put("user", (String)valueMap.get("user"));
			
			if("serviceObject".equals(type)) {
				String objType = null;
				String protocol = null;
				if(valueMap.containsKey("serviceType")) {
					objType = (String)valueMap.get("serviceType");
					props.put("objType", objType);
				}
				if(valueMap.containsKey("serviceGroupName")) {
					props.put("objName", valueMap.get("serviceGroupName"));
					if(valueMap.containsKey("membersList")) {
						props.put("objDetails", valueMap.get("membersList"));
					}
				}
				else {
					// Without a group name, the service name is stored, and the serviceType value,
					// for example tcpOrUdpOrSctp, is also stored as protocol. A missing
					// serviceName throws through the null rule above.
					props.put("objName", valueMap.get("serviceName"));
					if(objType != null) {
						props.put("protocol", objType);
						protocol = objType;
					}
				}
				// portDetails entries use "type" and "value" keys. Their summary replaces any
				// objDetails that came from membersList.
				if(valueMap.containsKey("portDetails")) {
					JSONArray portDetailsArray = new JSONArray((String)valueMap.get("portDetails"));
					String objDetails = getPortDataString(portDetailsArray);
					props.put("objDetails", objDetails);
				}
				return props;
			} else if("NetworkObject".equals(type)) {
				String objType = null;
				if(valueMap.containsKey("networkType")) {
					objType = (String)valueMap.get("networkType");
					props.put("networkType", objType);
					props.put("objType", objType);
				}
				// A present addressGroupName wins over networkType: objType is forced to
				// networkGroup, and no address is recorded.
				if(valueMap.containsKey("addressGroupName")) {
					props.put("objType", "networkGroup");
					props.put("objName", valueMap.get("addressGroupName"));
					if(valueMap.containsKey("membersList")) {
						props.put("objDetails", valueMap.get("membersList"));
					}
					return props;
				}
				else {
					props.put("objName", valueMap.get("addressName"));
					// Deletes record only the name, with no objAddress. An unrecognised
					// networkType also records no address.
					if(objType != null && !"delete".equals(actionType)) {
						props.put("objType", objType); 
						if("ipRange".equals(objType)) {
							String startIP = (String)valueMap.get("startIP");
							String endIP = (String)valueMap.get("endIP");
							// String concatenation does not throw on null, so a missing endIP
							// stores "A-null" instead of failing.
							props.put("objAddress", startIP+"-"+endIP);
							return props;
						}
						else if("ipNetMask".equals(objType)) {
							String IpNetMask = (String)valueMap.get("IpNetMask");
							// Unlike the range case, a missing IpNetMask or fqdnValue is a null
							// put, which throws and ends in the catch below.
							props.put("objAddress", IpNetMask);
							return props;
						}
						else if("fqdnValue".equals(objType)) {
							String fqdnValue = (String)valueMap.get("fqdnValue");
							props.put("objAddress", fqdnValue);
							return props;
						}
					}
				}
				return props;
			} else if ("ruleObject".equals(type)) {
				if(valueMap.containsKey("ruleName")) {
					props.put("ruleName", valueMap.get("ruleName"));
				}
				if(valueMap.containsKey("fromZoneList")) {
					props.put("srcIface", valueMap.get("fromZoneList"));
				}
				if(valueMap.containsKey("toZoneList")) {
					props.put("dstIface", valueMap.get("toZoneList"));
				}
				if(valueMap.containsKey("sourceList")) {
					props.put("ruleSrc", valueMap.get("sourceList"));
				}
				if(valueMap.containsKey("destinationList")) {
					props.put("ruleDst", valueMap.get("destinationList"));
				}
				if(valueMap.containsKey("serviceList")) {
					props.put("service", valueMap.get("serviceList"));
				}
				if(valueMap.containsKey("action")) {
					props.put("ruleAction", valueMap.get("action"));
				}
				return props;
			} else {
				// This is the only path that returns null. Unknown types get null, while failures
				// on known types return a partly filled object.
				return null;
			}
			
		} catch (Exception ex) {
			// The returned props hold only the entries put before the exception.
			ex.printStackTrace();
			return props;
		}
	}
	
	/**
	 * Summarises port entries into readable text. Each entry needs "type" and "value". Entries
	 * whose type is not tcp, udp or sctp are left out.
	 */
	public static String getPortDataString(JSONArray portDetailsArray) {
		// The array's own JSON text is the fallback. It is returned when no entry produced output
		// or when parsing fails part way.
		String portData = portDetailsArray.toString();
		try {
			// convert each entry to "PROTOCOL dstPort=value", joined by " |_| "
			StringBuilder stringBuilder = new StringBuilder();
			
			boolean isLastValue = false;
			
			for(int i=0; i< portDetailsArray.length(); i++) {
				// The separator is left off only after the entry at the last index.
				if(i==portDetailsArray.length()-1) {
					isLastValue = true;
				}
				JSONObject obj = portDetailsArray.getJSONObject(i);
				String type = obj.getString("type");
				String value = obj.getString("value");
				if("tcp".equals(type)) {
					stringBuilder.append("TCP ").append("dstPort=");
					if(value.contains("-")) {
						// Every hyphen becomes " to ", so tcp "80-90" followed by udp "53" gives
						// "TCP dstPort=80 to 90 |_| UDP dstPort=53".
						value = value.replaceAll("-", " to ");
					}
					stringBuilder.append(value);
					
					if(!isLastValue) {
						stringBuilder.append(" |_| ");
					}
				} else if("udp".equals(type)) {
					stringBuilder.append("UDP ").append("dstPort=");
					if(value.contains("-")) {
						value = value.replaceAll("-", " to ");
					}
					stringBuilder.append(value);
					
					if(!isLastValue) {
						stringBuilder.append(" |_| ");
					}
				}
				else if("sctp".equals(type)) {
					stringBuilder.append("SCTP ").append("dstPort=");
					if(value.contains("-")) {
						value = value.replaceAll("-", " to ");
					}
					stringBuilder.append(value);
					if(!isLastValue) {
						stringBuilder.append(" |_| ");
					}
				}
			}
			// An empty array, or one with only unrecognised types, leaves the builder empty, so
			// the JSON text such as "[]" is returned.
			if(!"".equalsIgnoreCase(stringBuilder.toString())) {
				portData = stringBuilder.toString();
			}
		}catch(Exception ex) {
			// A missing key throws before portData is reassigned, so the caller receives the raw
			// JSON text instead of a partial summary.
			ex.printStackTrace();
		}
		return portData;
	}

}
