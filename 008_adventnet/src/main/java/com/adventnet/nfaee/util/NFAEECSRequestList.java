/*
 * Reads one XML configuration file of Page entries into two static lookup maps that share the same
 * request context keys. One map holds ThreadLocalRequestInfo objects and the other holds
 * CollectorCombo objects. getInstance creates the single instance, and its constructor builds both
 * maps and calls loadMemory. loadMemory walks each Page and has the private loaders turn its
 * ThreadLocal and CollCombo elements into value objects stored under one key. requestFileFromCS
 * and the getters only work after getInstance has run, because the maps start out null.
 */
package com.adventnet.nfaee.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFAEECSRequestList
{
	/**
	 * Written only in pairs by loadThreadLocalList, so a key present here is also present in
	 * collComboInfo.
	 */
	private static HashMap threadLocalInfo=null;
	private static HashMap collComboInfo=null;
	private static NFAEECSRequestList clasList = null;

	public static synchronized NFAEECSRequestList getInstance()
	{
		if (clasList == null)
		{
			clasList = new NFAEECSRequestList();
		}
		return clasList;
	}

	public NFAEECSRequestList()
	{
		try
		{
			
			threadLocalInfo=new HashMap();
			collComboInfo=new HashMap();
			loadMemory();
		}
		catch(IllegalArgumentException ex)
		{
			// On an IllegalArgumentException the cached root is dropped and the file is parsed
			// once more. A second failure, or any other exception, is only printed, and the
			// entries stored before it stay in place.
			rootElement=null;
			try
			{
				loadMemory();
			}
			catch(Exception exe)
			{
				exe.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static boolean requestFileFromCS(String className)
	{
		// True only for an exact stored key: either a bare ContextPath, or a ContextPath followed
		// directly by a Param name and value.
		return threadLocalInfo.containsKey(className);
	}

	private static Element getRootElement() throws Exception
	{
		// Returns the cached root when there is one, so the file is read again only after the
		// constructor resets rootElement.
		if(rootElement!=null)
		{
			return rootElement;
		}
		FileInputStream fileStream=null;
		try
		{
			// SERVER_CONF_DIR already ends with a separator, so the path runs conf directory, then
			// NFAEE, then CSRequestorList.xml.
			StringBuilder filePath=new StringBuilder(NFAEEConstants.SERVER_CONF_DIR);
			filePath.append("NFAEE");
			filePath.append(File.separator);
			filePath.append("CSRequestorList.xml");
			fileStream=new FileInputStream(filePath.toString());
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off before the document is
			// parsed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document document=builder.parse(fileStream);
			rootElement=document.getDocumentElement();
			return rootElement;
		}
		finally{
		 if(fileStream!=null)
		 {
			// Runs on both success and failure, so the stream is closed even when parsing throws.
			fileStream.close();
		 }
		}
	}
	
	public void loadMemory() throws Exception
	{
		Element root=getRootElement();  
		// getElementsByTagName matches all descendants in document order, so nested Page elements
		// are visited as well.
		NodeList pageElements = root.getElementsByTagName("Page");
		Element page=null;
		Element accountDisplay=null;
		NodeList partialList=null;
		for(int i=0;i<pageElements.getLength();i++)
		{
			page=(Element)pageElements.item(i);
			String contextPath=page.getAttribute("ContextPath");
			partialList=page.getElementsByTagName("SelectDisplay");
			if(partialList.getLength()>0)
			{
				// one entry per SelectDisplay, keyed by context path plus its first param name and value
				for(int count=0;count<partialList.getLength();count++)
				{
					Element param=(Element)partialList.item(count);
					NodeList paramList=param.getElementsByTagName("Param");
					// Only the first Param forms the key: ContextPath "/a", Name "t" and Value "x"
					// give the key "/atx". A SelectDisplay with no Param throws
					// NullPointerException here.
					Element paramEle=(Element)paramList.item(0);
					String qParam=paramEle.getAttribute("Name");
					String qValue=paramEle.getAttribute("Value");
					loadThreadLocalList(contextPath+qParam+qValue,loadThreadLocalInfo(param),loadCollCombo(param));
				}
			} 
			else
			{
				// Keyed by ContextPath alone, so a later Page with the same path overwrites the
				// earlier pair. The loaders search the whole Page subtree and take the first
				// ThreadLocal and CollCombo they find.
				loadThreadLocalList(contextPath,loadThreadLocalInfo(page),loadCollCombo(page));
			}
		}
	}
	
	private static void loadThreadLocalList(String contextPath,ThreadLocalRequestInfo info,CollectorCombo collComb)
	{
		threadLocalInfo.put(contextPath,info);
		collComboInfo.put(contextPath,collComb);
	}
	
	private static CollectorCombo loadCollCombo(Element page)
	{
		NodeList collList=page.getElementsByTagName("CollCombo");
		Element colllist=(Element)collList.item(0);
		// If CollCombo, or any element read through getNodeValue, is missing, this step fails with
		// NullPointerException.
		String showOnlyAllColl=getNodeValue("ShowOnlyAllCollector",colllist);
		// ShowOnlyAllCollector equal to "true" in any letter case ends the method early, and the
		// other settings are not read.
		if("true".equalsIgnoreCase(showOnlyAllColl))
			return new CollectorCombo(true);
		else
		{
			String showAllColl=getNodeValue("ShowAllCollector",colllist);
			String disabled=getNodeValue("Disabled",colllist);
			NodeList readOnlyNode=colllist.getElementsByTagName("ReadOnlyList");
			HashMap readOnlyChk=null;
			if(readOnlyNode.getLength()>0)
			{
				Element queryParam=(Element)readOnlyNode.item(0);
				NodeList queryParamList=queryParam.getElementsByTagName("QueryParam");
				readOnlyChk=new HashMap();
				for(int k=0;k<queryParamList.getLength();k++)
				{
					Element param=(Element)queryParamList.item(k);
					String paramName=param.getAttribute("Name");
					String paramValue=param.getAttribute("Value");
					// Pattern.quote makes the comma literal, so "1,2" becomes {"1","2"} and an
					// empty Value becomes one empty string.
					String val[]=paramValue.split(Pattern.quote(","));
					readOnlyChk.put(paramName,val);
				}
			}
			// Boolean.parseBoolean is true only for "true" in any case. readOnlyChk stays null
			// when there is no ReadOnlyList.
			return new CollectorCombo(Boolean.parseBoolean(showAllColl),Boolean.parseBoolean(disabled),readOnlyChk);
		}
	}
	
	private static ThreadLocalRequestInfo loadThreadLocalInfo(Element page)
	{
		NodeList tdlList=page.getElementsByTagName("ThreadLocal");
		String setTdLocal=getNodeValue("SetThreadLocal",(Element)tdlList.item(0));
		// The Params under every Parameter element go into one map, and a repeated Name keeps its
		// last value.
		NodeList tdlParam=((Element)tdlList.item(0)).getElementsByTagName("Parameter");
		ThreadLocalRequestInfo info=null;
		if(tdlParam.getLength()>0)
		{
			HashMap paramsMap=new HashMap();
			
			for(int j=0;j<tdlParam.getLength();j++)
			{
				Element parameters=(Element)tdlParam.item(j);
				NodeList paramList=parameters.getElementsByTagName("Param");
				for(int k=0;k<paramList.getLength();k++)
				{
					Element param=(Element)paramList.item(k);
					String paramName=param.getAttribute("Name");
					String paramValue=param.getAttribute("Value");
					paramsMap.put(paramName,paramValue);
				}
			}
			info=new ThreadLocalRequestInfo(Boolean.parseBoolean(setTdLocal),paramsMap);
		}
		else
			info=new ThreadLocalRequestInfo(Boolean.parseBoolean(setTdLocal),null);
		return info;
	}

	private static String getNodeValue(String nodeName,Element node)
	{
		NodeList elementsList=node.getElementsByTagName(nodeName);
		// Returns the text of the first matching descendant, including any text from its nested
		// elements. It requires at least one match.
		return elementsList.item(0).getTextContent();
	}

	public ThreadLocalRequestInfo getThreadLocalInfo(String context)
	{
		// Returns null for a key that loadMemory never stored.
		return (ThreadLocalRequestInfo)threadLocalInfo.get(context);
	}

	public CollectorCombo getCollectorCombo(String context)
	{
		return (CollectorCombo)collComboInfo.get(context);
	}
	/**
	 * The cached parsed root, shared by every load and reset to null by the constructor to force a
	 * fresh parse.
	 */
	private static Element rootElement=null;
}
