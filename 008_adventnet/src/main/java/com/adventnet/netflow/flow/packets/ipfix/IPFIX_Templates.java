/*
 * Parses IPFIX template sets from raw packets and keeps each template's field layout in one shared
 * table, so data records can be decoded later. addTemplate walks a set and turns each field
 * specifier into a pair of an internal field code and a byte length. It stores that array under a
 * key built from the router address, the source ID and the template ID. getTemplate and
 * getTemplates read the table back. Parsing a set also removes the router from the packet error
 * list kept by NetFlowUtil.
 */
package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.Util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Logger;

public class IPFIX_Templates {
	/**
	 * Created on the first getInstance call; the constructor stays public, so separate tables can
	 * also exist.
	 */
	public static IPFIX_Templates tempinst = null;
	/**
	 * Maps routerIP_sourceID_templateID to an Integer[fieldcount][2] array of {field code, field
	 * length}; a later template with the same key replaces the earlier one.
	 */
	Hashtable ipfixTemplateHash = null;
	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public IPFIX_Templates()
	{
		ipfixTemplateHash = new Hashtable();
	}
	public synchronized static IPFIX_Templates getInstance()
	{
		if(tempinst == null)
		{
			tempinst = new IPFIX_Templates();
		}
		return tempinst;
	}

	/**
	 * Returns null when nothing is stored under the key, so callers must check before decoding
	 * data records.
	 */
	public Integer[][] getTemplate(String tempID)
	{
		if(ipfixTemplateHash.containsKey(tempID))
		{
			return (Integer[][])ipfixTemplateHash.get(tempID);
		}

		return (Integer[][])null;
	}

	/**
	 * Returns the live table itself, so changes made through it affect every later lookup.
	 */
	public Hashtable getTemplates()
	{
		return ipfixTemplateHash;
	}
	
	/**
	 * bufloc must point at the 4-byte set header, whose last two bytes give the set length
	 * including that header; returns the number of templates stored, or 0 for a null or too-short
	 * buffer.
	 */
	public int addTemplate(String routerIP ,long sourceID,byte[] buf ,int bufloc)
	{
		if(buf == null || bufloc < 0 || bufloc + 4 > buf.length)
		{
			return 0;
		}
		int templatelength = (int)Util.to_number(buf,bufloc+2,2);
		int datasets = 0;
		int setEnd = bufloc + templatelength;
		if(setEnd > buf.length)
		{
			setEnd = buf.length;
		}
		bufloc = bufloc+4;
		int fieldcount;
		Integer[][] arr;
		String tempid;
		nfLogger.finest("debugging templatelength = "+templatelength);
		
		// j counts bytes used within the set, starting after the header, and stops at the declared
		// length; the bounds checks below use the clipped setEnd instead.
		for(int j = 4;j<templatelength;)
		{
			nfLogger.finest("Bufloc = " + bufloc);
			nfLogger.finest("debugging templatelength inside outer for = "+j);
			if(bufloc + 4 > setEnd)
			{
				break;
			}
			Integer actualtempid = new Integer((int)Util.to_number(buf,bufloc,2));
			tempid = routerIP+"_"+sourceID+"_" + actualtempid;
			fieldcount = (int)Util.to_number(buf,bufloc+2,2);
			// For example, a template with 3 fields takes 4 + 3*4 = 16 bytes; enterprise numbers
			// add 4 more each, counted field by field below.
			int templatLength = fieldcount*4+4;	//template is 4 bytes and each field 4 bytes
			// A template that would run past the set end stops parsing, and templates already
			// stored from this set are kept.
			if(bufloc + templatLength > setEnd)
			{
				break;
			}
			j = j + templatLength;
			nfLogger.finest("templateid="+tempid+" fieldcount ="+fieldcount);
			
			bufloc = bufloc+4;
			arr = new Integer[fieldcount][2];
			boolean fieldsComplete = true;
			
			for(int i = 0;i<fieldcount;i++)
			{
				nfLogger.finest("debugging fieldcount inside for = "+i);
				if(bufloc + 4 > setEnd)
				{
					fieldsComplete = false;
					break;
				}
				int fieldno = (int)Util.to_number(buf,bufloc,2);
				Integer fieldlen = new Integer((int)Util.to_number(buf,bufloc+2,2));
				
				nfLogger.finest("templateid= "+tempid+"fieldno="+fieldno+" fieldlen="+fieldlen+"bufloc="+bufloc);
				
				// Each case stores the internal code for this field number with its declared
				// length; numbers without a case get code 0.
				switch(fieldno)
				{
				case 1:
				case 23:
				case 40:
				case 85:
					arr[i][0] = new Integer(8);
					arr[i][1] = fieldlen;
					break;
				case 2:
				case 24:
				case 41:
				case 86:
					arr[i][0] = new Integer(11);
					arr[i][1] = fieldlen;
					break;
				case 4:
					arr[i][0] = new Integer(5);
					arr[i][1] = fieldlen;
					break;
				case 5:
				case 55:
					arr[i][0] = new Integer(17);
					arr[i][1] = fieldlen;
					break;
				case 6:
					arr[i][0] = new Integer(18);
					arr[i][1] = fieldlen;
					break;
				case 7:
					arr[i][0] = new Integer(6);
					arr[i][1] = fieldlen;
					break;
				case 8:
					arr[i][0] = new Integer(1);
					arr[i][1] = fieldlen;
					break;
				case 9:
					arr[i][0] = new Integer(14);
					arr[i][1] = fieldlen;
					break;
				case 10:
					arr[i][0] = new Integer(3);
					arr[i][1] = fieldlen;
					break;
				case 11:
					arr[i][0] = new Integer(7);
					arr[i][1] = fieldlen;
					break;
				case 12:
					arr[i][0] = new Integer(2);
					arr[i][1] = fieldlen;
					break;
				case 13:
					arr[i][0] = new Integer(15);
					arr[i][1] = fieldlen;
					break;
				case 14:
					arr[i][0] = new Integer(4);
					arr[i][1] = fieldlen;
					break;
				case 15:
					arr[i][0] = new Integer(16);
					arr[i][1] = fieldlen;
					break;
				case 16:
					arr[i][0] = new Integer(12);
					arr[i][1] = fieldlen;
					break;
				case 17:
					arr[i][0] = new Integer(13);
					arr[i][1] = fieldlen;
					break;
				case 21:
					arr[i][0] = new Integer(10);
					arr[i][1] = fieldlen;
					break;
				case 22:
					arr[i][0] = new Integer(9);
					arr[i][1] = fieldlen;
					break;
				case 182:
					arr[i][0] = new Integer(6);
					arr[i][1] = fieldlen;
					break;
				case 183:
					arr[i][0] = new Integer(7);
					arr[i][1] = fieldlen;
					break;
					
				//Enterprise specific fields, followed by a 4 byte enterprise number
				case 32896:
					arr[i][0] = new Integer(24);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32897:
					arr[i][0] = new Integer(25);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32898:
					arr[i][0] = new Integer(20);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32899:
				case 32900:
				case 32902:
				case 32903:
				case 32904:
				case 32908:
				case 32909:
				case 32912:
				case 32914:
				case 32915:
				case 32918:
					arr[i][0] = new Integer(0);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32901:
					arr[i][0] = new Integer(26);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32910:
					arr[i][0] = new Integer(21);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32911:
					arr[i][0] = new Integer(22);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32913:
					arr[i][0] = new Integer(23);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32919:
					arr[i][0] = new Integer(19);
					arr[i][1] = fieldlen;
					// Marks this router in NetFlowUtil.appHash whenever one of its templates
					// carries this field.
					NetFlowUtil.appHash.put(routerIP, "true");
					bufloc = bufloc+4;
					j = j + 4;
					break;
				case 32920:
					arr[i][0] = new Integer(27);
					arr[i][1] = fieldlen;
					bufloc = bufloc+4;
					j = j + 4;
					break;
				default:
					arr[i][0] = new Integer(0);
					arr[i][1] = fieldlen;
					
					// Unlisted numbers above 0x7FFF get the same 4-byte skip as the listed
					// enterprise cases, so bufloc and j land on the next field specifier.
					if(fieldno > 0x7FFF)
					{
						bufloc = bufloc+4;
						j = j + 4;
					}

					break;
				}
				bufloc = bufloc + 4;
			}
			// A template cut off mid-field is not stored, and no later templates in the set are
			// read.
			if(!fieldsComplete)
			{
				break;
			}
			ipfixTemplateHash.put(tempid,arr);
			datasets = datasets + 1;
		}

		// The router is dropped from the shared error list after any parse, even one that stored
		// nothing; the list is locked only for the removal.
		LinkedList ipFixErrorBag = NetFlowUtil.getInstance().getV9PacketErrors();

		if(ipFixErrorBag != null) {
			if(ipFixErrorBag.contains(routerIP)) {
				synchronized(ipFixErrorBag) {
					ipFixErrorBag.remove(routerIP);
				}
				System.out.println(routerIP + " removed from v9errorbag");
			}
		}
		return datasets;
	}
}
