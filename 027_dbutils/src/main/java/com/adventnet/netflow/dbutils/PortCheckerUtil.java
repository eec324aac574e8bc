/*
 * Reads and rewrites port bindings in an XML file of service-config elements, each holding binding
 * children with a port attribute, and tests whether a port can be bound locally. parseXml must run
 * first: it stores the path and the parsed root element. getPort reads that tree, changePort edits
 * it, and writeToFile saves the whole tree back to the same path. getInstance hands out one shared
 * instance, and callers may also create their own.
 */
package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortCheckerUtil
{
	Element rootElement = null;

	String fileName = null;

	private static PortCheckerUtil pcUtil = null;

	private boolean writeFailed = false;

	
	public static PortCheckerUtil getInstance()
	{
		if(pcUtil == null)
		{
			pcUtil = new PortCheckerUtil();
		}
		return pcUtil;
	}

	/**
	 * fileName is set even if parsing fails, and rootElement is then null, so getPort returns -1.
	 */
	public void parseXml(String filePath)
	{
		try
		{
			
			fileName = filePath;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the bindings file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = null;
			Document document = null;
			File portFile = new File(filePath);
			builder = factory.newDocumentBuilder();
			document = builder.parse(portFile);
			rootElement = document.getDocumentElement();
		}
		catch(Exception e)
		{
			rootElement = null;
			System.out.println(" Error reading/parsing file "+filePath);
		}
	}

	/**
	 * Matches the name attribute ignoring case, takes the first match and reads the port of its
	 * first binding; "8080" returns 8080. Returns -1 when nothing was parsed or no name matches.
	 */
	public int getPort(String serviceName)
	{
		if(rootElement == null)
			return -1;
		NodeList nlist = rootElement.getElementsByTagName("service-config");
		for(int j=0;j<nlist.getLength();j++)
		{
			Node nl = nlist.item(j);
			String nodeName = ((Element)nl).getAttribute("name");
			if(nodeName.equalsIgnoreCase(serviceName))
			{
				NodeList portList = ((Element)nl).getElementsByTagName("binding");
				Element portElement = (Element) portList.item(0);
				String portValue = portElement.getAttribute("port");
				return Integer.parseInt(portValue);
			}
		}
		return -1;
	}

	/**
	 * Needs a successful parseXml first, because rootElement is used directly. Keys must match
	 * name attributes exactly, case included. Each matched service gets the port of its first
	 * binding replaced. Returns true only if some service changed and the file write then
	 * succeeded; with no match the file is left alone and false is returned.
	 */
	public boolean changePort(Properties p)
	{
		boolean result = false;
		NodeList nlist = rootElement.getElementsByTagName("service-config");
		for(int j=0;j<nlist.getLength();j++)
		{
			Node nl = nlist.item(j);
			String nodeName = ((Element)nl).getAttribute("name");
			if(p.getProperty(nodeName) != null)
			{
				NodeList portList = ((Element)nl).getElementsByTagName("binding");
				Element portElement = (Element) portList.item(0);
				String oldPortValue = portElement.getAttribute("port");

				String newWebPort = p.getProperty(nodeName);
				if(newWebPort != null)
				{
					portElement.setAttribute("port",newWebPort);
					result = true;
				}
			}
		}
		if(result)
		{
			writeToFile();
			result = !writeFailed;
		}
		return result;
	}

	/**
	 * Opens a ServerSocket for TCP or a DatagramSocket for UDP on the port and closes it at once.
	 * Any failure, such as the port being in use, reports false.
	 */
	public boolean checkPortAvailability(int portNum,boolean tcp)
	{
		if(portNum < 0)
		  return false;
		try
		{
			if(tcp)
			{
				ServerSocket sock = new ServerSocket(portNum);
				sock.close();
			}
			else
			{
				DatagramSocket ds = new DatagramSocket(portNum);
				ds.close();
			}
		}
		catch(Exception ex)
		{
			System.out.println("Port " + portNum +	" occupied");
			return false;
		}
		return true;
	}


	private void writeToFile()
	{
		// Cleared first so a failure from an earlier write does not carry into this call's result
		// in changePort.
		writeFailed = false;
		try
		{
			TransformerFactory fac = TransformerFactory.newInstance();
			Transformer trans = fac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource domSource = new DOMSource( rootElement );
			FileWriter writer = new FileWriter(new File(fileName));
			try
			{
			StreamResult streamResult = new StreamResult( writer );
			trans.transform(domSource, streamResult);
			writer.flush();
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception ex)
		{
			writeFailed = true;
			System.err.println("Exception while writing file "+ex);
			ex.printStackTrace();
		}
	}
		   
}
