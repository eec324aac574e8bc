package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Switches the MySQL connections of a datasource file (mysql-ds.xml, whose connection-property
 * elements ConnectionUtil reads characterEncoding from) between English and native-language
 * (Unicode) text, for ChangePropUtil. parseXml must run first; the parsed root and its file name
 * are kept for the write.
 */
public class PropertyCheckUtil
{
	Element rootElement = null;

	String fileName = null;

	private static final String[] UNICODE_PROPS = {"useUnicode", "characterEncoding"};

	private static final String[] UNICODE_VALUES = {"true", "UTF-8"};

	public void parseXml(String filePath)
	{
		try
		{
			fileName = filePath;
			rootElement = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			rootElement = factory.newDocumentBuilder().parse(new File(filePath)).getDocumentElement();
		}
		catch(Exception e)
		{
			System.out.println(" Error reading/parsing file "+filePath);
		}
	}

	/**
	 * "native" gives every datasource of the file (each element holding a connection-url) the
	 * connection properties useUnicode=true and characterEncoding=UTF-8; "english" removes them.
	 * Returns true when the file was rewritten.
	 */
	public boolean changeProperty(String option)
	{
		if(rootElement == null)
		{
			return false;
		}
		boolean isNative = option.equalsIgnoreCase("native");
		NodeList urlList = rootElement.getElementsByTagName("connection-url");
		for(int i=0;i<urlList.getLength();i++)
		{
			Element datasource = (Element)urlList.item(i).getParentNode();
			NodeList propList = datasource.getElementsByTagName("connection-property");
			for(int j=propList.getLength()-1;j>=0;j--)
			{
				Element prop = (Element)propList.item(j);
				for(int k=0;k<UNICODE_PROPS.length;k++)
				{
					if(UNICODE_PROPS[k].equals(prop.getAttribute("name")))
					{
						datasource.removeChild(prop);
					}
				}
			}
			if(isNative)
			{
				for(int k=0;k<UNICODE_PROPS.length;k++)
				{
					Element prop = rootElement.getOwnerDocument().createElement("connection-property");
					prop.setAttribute("name", UNICODE_PROPS[k]);
					prop.setTextContent(UNICODE_VALUES[k]);
					datasource.appendChild(prop);
				}
			}
		}
		return urlList.getLength() > 0 && writeToFile();
	}

	private boolean writeToFile()
	{
		FileWriter writer = null;
		try
		{
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			writer = new FileWriter(new File(fileName));
			trans.transform(new DOMSource(rootElement), new StreamResult(writer));
			writer.flush();
			return true;
		}
		catch(Exception ex)
		{
			System.err.println("Exception while writing file "+ex);
			ex.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if(writer != null)
				{
					writer.close();
				}
			}
			catch(Exception e)
			{
			}
		}
	}
}
