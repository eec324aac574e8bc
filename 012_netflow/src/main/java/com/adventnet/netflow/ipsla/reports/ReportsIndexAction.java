/*
 * Builds the IPSLA reports index page for a Struts request by reading ReportsIndex.xml from the
 * conf/netflow folder under the server.home system property. It finds the top-level element whose
 * Id matches a report id and turns its groups and their report entries into nested Vectors of
 * Properties, which it stores in the request as "list". Each section entry then gets a
 * "breakEvenCount", which is half the number of reports in all its groups, rounded up. Other
 * helpers fill form option lists, some from fixed arrays and some from the TimeWindow elements of
 * ReportConfig.xml. The XML file is parsed again on every call, and nothing is cached between
 * requests.
 */
package com.adventnet.netflow.ipsla.reports;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportsIndexAction extends Action
 {
   /**
    * Always builds the index for the "IPSLAVoip" section and forwards to "ipslaReportsIndex"; if
    * the XML cannot be read, the page gets an empty list.
    */
   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	 {
	    String urlForward = "ipslaReportsIndex";
		String operation = request.getParameter("operation");
		Vector v  = getIndexLists("IPSLAVoip",request);
		// Must follow getIndexLists, because it writes breakEvenCount into the Properties that
		// call returned.
		getTDCount(v);
		request.setAttribute("list",v);
		return mapping.findForward(urlForward);
	}
   
   /**
    * Expects the shape built by getList in non-tree mode: section Properties, then group
    * Properties, each with a "list" Vector of reports. Example: groups holding 3 and 4 reports
    * give tcount 7 and breakEvenCount "4". An empty Vector does nothing; any exception is printed
    * and ends the loop.
    */
   private void getTDCount(Vector v)
	{
		try
		{
			Enumeration en = v.elements();
			while(en.hasMoreElements())
			{
				Properties prop  = (Properties)en.nextElement();
				Vector vv = (Vector)prop.get("list");
				int tcount=0;
				Enumeration enchild = vv.elements();
				while(enchild.hasMoreElements())
				{
					Properties prop2 = (Properties)enchild.nextElement();
					Vector vvv =  (Vector)prop2.get("list");
					tcount+=vvv.size();
				}
				// Ceiling of half: 6 gives 3, 7 gives 4, 0 gives 0.
				int breakEven = tcount%2 == 0 ? tcount/2 : tcount/2+1;
				prop.setProperty("breakEvenCount",""+breakEven);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Fills the form only when topLists is null or empty, so a form that is already populated
     * keeps its values on repeated calls.
     */
    private void init(DynaValidatorForm reportConfigBean,String userName)
	{
		
		String[] topLists = (String[])reportConfigBean.get("topLists");
		if(topLists == null || topLists.length == 0)
		{
			topLists = new String[]{"10", "25", "50", "100", "1000"};
			
			String[] topListValues = new String[]{"10", "25", "50", "100", "1000"};
			initReportOptions(reportConfigBean,userName);
			Properties p = getTimeWindows(userName);
			reportConfigBean.set("topLists", topLists);
			reportConfigBean.set("topListValues", topListValues);
			// Time window names become the display list, and their Value attributes become the
			// option values, paired by position.
			reportConfigBean.set("timeWindowList", p.get("displayList"));
			reportConfigBean.set("timeWindowListValues", p.get("list"));
			
		}//end of if
	}//end of init
    
    /**
     * Returns Properties whose "list" holds at most one entry, for the first child of the root
     * whose Id matches eleId; its groups are built in tree mode, so reports are flattened into one
     * Vector.
     */
    private Properties getIPSLAReports(HttpServletRequest request,String eleId)
    {
    	Vector ret = new Vector();
    	Properties p1  = new Properties();
    	Properties p = new Properties();
    	p1.put("displayName","Wan Monitors Tab");
    	// The default tab label is replaced only for the "IPSLAVoip" id.
    	if(eleId.equals("IPSLAVoip"))    	
    	p1.put("displayName","IPSLA Tab");
    	HttpSession session = request.getSession();
		// The user name is read from the session under a key equal to the authenticated
		// principal's name.
		String userName = (String)session.getAttribute(request.getUserPrincipal().getName());
		Element root = getReportsElem(userName);
		NodeList list = root.getChildNodes();
		boolean nodeFound = false;
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{  
			if(!nodeFound)
			{
				Node n = list.item(i);
				if(n.getNodeType()==Node.ELEMENT_NODE)
				{
					Element e = (Element)n;
					String id = e.getAttribute("Id");
					if(eleId.equals(id))
					{
						p.setProperty("title","");
						p.put("list",getGroupList(e,request,true));
						ret.add(p);
						nodeFound=true;
					}
				
				}
			}
			
		}
		p1.put("list",ret);
		return p1;
    }//end of method
    
    /**
     * Entity expansion and external general and parameter entities are turned off before parsing;
     * any failure is printed and gives a null result.
     */
    private Element getReportsElem(String userName)
	{
		Element root = null;
		try
		{
			
			String fileName = System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"ReportsIndex.xml";
			File file = new File(fileName);
			//Using factory get an instance of document builder
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// normalize merges adjacent text nodes, so child scans see a single text node between
			// elements.
			doc.getDocumentElement().normalize();
			root = doc.getDocumentElement();
			System.out.println("root element is : " + root.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return root;
	}//end of getReportsElem
    
    public Vector getIndexLists(String reportId,HttpServletRequest request)
    {
    	HttpSession session = request.getSession();
		String userName = (String)session.getAttribute(request.getUserPrincipal().getName());
		Element root = getReportsElem(userName);
		// A null root, meaning the parse failed, becomes an empty Vector rather than an error.
		return root == null ? new Vector() : getList(reportId,root,request,false);
    }
    
	/**
	 * Scans only the direct children of root and stops at the first element whose Id equals eleId,
	 * so later duplicates are ignored and the result has zero or one entry. Text and comment nodes
	 * are skipped.
	 */
	public Vector getList(String eleId,Element root,HttpServletRequest request,boolean isTree)
	{
		Vector ret = new Vector();
		NodeList list = root.getChildNodes();
		boolean nodeFound = false;
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{  
			if(!nodeFound)
			{
				Node n = list.item(i);
				if(n.getNodeType()==Node.ELEMENT_NODE)
				{
					Element e = (Element)n;
					String id = e.getAttribute("Id");
					if(eleId.equals(id))
					{
						Properties p = new Properties();
						p.setProperty("displayName","Title");
						p.put("list",getGroupList(e,request,isTree));
						ret.add(p);
						nodeFound=true;
					}
				
				}
			}
			
		}
		return ret;
	}//end of method getList
	
	/**
	 * In tree mode the report elements of every group are flattened into one Vector; otherwise
	 * there is one Properties per group, each with its own report list.
	 */
	private Vector getGroupList(Element root,HttpServletRequest request,boolean isTree)
	{
		Vector ret = new Vector();
		NodeList list = root.getChildNodes();
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Node n = list.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				Element e = (Element)n;
				if(isTree)
				fillProperties(e,ret);
				else
				{
				Properties p = new Properties();
				// "Title" contains no "$", so replaceString returns it unchanged.
				p.setProperty("title",replaceString("Title",request));
				p.put("list",getLists(e));
				ret.add(p);
				}
			}
		}
		return ret;
	}//end of method
	
	/**
	 * Appends one Properties per child element to v. Absent attributes read as empty strings.
	 */
	private void fillProperties(Element root,Vector v)
	{
		NodeList list = root.getChildNodes();
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Node n = list.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				Element e = (Element)n;
				String selectedNode = e.getAttribute("Id");
				String reportName = e.getAttribute("ReportName");
				// Query parameters are appended straight after the Url attribute, so that
				// attribute must already end in "?" or "&".
				String url = e.getAttribute("Url")+"selectedTab=Reports"+"&selectedNode="+selectedNode
						+"&reportName="+reportName+"&displayName="+e.getAttribute("Name");
				Properties p = new Properties();
				p.setProperty("url",url);
				p.setProperty("image",e.getAttribute("ImageName"));
				p.setProperty("displayName","Name");
				p.setProperty("desc","Description");
				v.add(p);
			}
		}//end of for
	}//end of method
	
	/**
	 * Replaces only the first "${name}" placeholder with the request parameter of that name, or
	 * else the request attribute. If neither exists, the placeholder is dropped. Example: "Top
	 * ${top} Hosts" with no top parameter or attribute gives "Top 10 Hosts".
	 */
	private String replaceString(String str,HttpServletRequest request)
	{
		if(str == null)
			return null;
		int i = str.indexOf("$");
		if(i == -1)
			return str;
		
		// Searches for "}" from just past "${", and the text after it is kept as the tail.
		int j = str.indexOf("}", i+2);
		String remainingStr = str.substring(j+1);
		String s = str.substring(i+2, str.indexOf("}"));
		str = str.substring(0, i);
		
		// "top" alone falls back first to the request attribute and then to "10".
		if(s.equals("top")){
			String top = request.getParameter(s);
			if(top == null)
				top = (String)request.getAttribute("top");
			if(top == null)
				top = "10";
			str = str + top;
		}
		else{
			if (request.getParameter(s)!=null)
			str = str +  request.getParameter(s);
			else if(request.getAttribute(s)!=null)
			str = str + (String)request.getAttribute(s);
		}
		str = str + remainingStr;
		return str;
	}//end of method
	
	/**
	 * Builds the same URL as fillProperties but also records the element Id as "id", which callers
	 * can use to tell entries apart.
	 */
	private Vector getLists(Element root)
	{
		Vector ret = new Vector();
		NodeList list = root.getChildNodes();
		int len = list.getLength();
		for(int i=0;i<len;i++)
		{
			Node n = list.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE)
			{
				Element e = (Element)n;
				String selectedNode = e.getAttribute("Id");
				String reportName = e.getAttribute("ReportName");
				String name =  e.getAttribute("Name");
				String url = e.getAttribute("Url")+"selectedTab=Reports"+"&selectedNode="+selectedNode
						+"&reportName="+reportName+"&displayName="+e.getAttribute("Name");
				Properties p = new Properties();
				p.setProperty("url",url);
				p.setProperty("id",selectedNode);
				p.setProperty("image",e.getAttribute("ImageName"));
				p.setProperty("displayName","display name");
				p.setProperty("desc","Description");
				ret.add(p);
			}
		}
		return ret;
	}//end of method

    /**
     * getElementsByTagName finds TimeWindow elements at any depth in document order. The "list" of
     * values and the "displayList" of names stay parallel by index.
     */
    public static Properties getTimeWindows(String userName)
	{
		ArrayList l = new ArrayList();
		ArrayList displayList = new ArrayList();
		String dir = System.getProperty("server.home")
				+ File.separator + "conf" + File.separator + "netflow"
				+ File.separator + "ReportConfig.xml";
		Element root = null;
		try
		{
			File file = new File(dir);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();
			root = doc.getDocumentElement();
			System.out.println("root element is : " + root.toString());
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

		// When parsing failed, root is null and len is 0, so both lists come back empty.
		NodeList list = root == null ? null : root.getElementsByTagName("TimeWindow");
		int len = list == null ? 0 : list.getLength();
		for (int i = 0; i < len; i++)
		{
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = (Element) n;
				l.add(e.getAttribute("Value"));
				displayList.add(e.getAttribute("Name"));
			}
		}

		Properties p = new Properties();
		p.put("list", l);
		p.put("displayList", displayList);
		return p;

	}// end of method

	public void initReportOptions(DynaValidatorForm form, String userName)
	{
		// Display labels, paired by index with the codes in timeLists, so both arrays must keep
		// the same length and order.
		String timeListValues[] = { "Last 12 Hours", "Last 24 Hours", "Today",
				"Yesterday", "This Week", "Last Week", "This Month",
				"Last 7 Days", "Last 30 Days", "Last Month", "Custom Period" };
		String timeLists[] = { "twelvehours", "twfourhours", "Today",
				"Yesterday", "thisweek", "lastweek", "thismonth",
				"Last_7_Days", "Last_30_Days", "Last_Month", "custom" };
		// Hour codes 0 to 23, paired by index with the labels in hourListValues.
		String[] hourLists = new String[]
		                  { "0", "1", "2", "3", "4", "5", "6", "7","8", "9", "10",
		"11", "12", "13", "14", "15","16", "17", "18", "19", "20", "21",
		"22", "23" };
		String[] hourListValues = new String[]
		                  { "0.00 AM", "1.00 AM", "2.00 AM", "3.00 AM",
		"4.00 AM", "5.00 AM", "6.00 AM", "7.00 AM","8.00 AM", "9.00 AM", "10.00 AM",
		"11.00 AM", "12.00 PM", "13.00 PM", "14.00 PM", "15.00 PM",
		"16.00 PM", "17.00 PM", "18.00 PM", "19.00 PM", "20.00 PM",
		"21.00 PM", "22.00 PM", "23.00 PM" };

		// Codes 0, 1 and 2 map to the labels All, Only Top and Only Bottom.
		String[] showTypeList = new String[] { "0", "1", "2" };
		String[] showTypeValues = new String[]
		                                     { "All", "Only Top", "Only Bottom" };
		
		form.set("timeLists", timeLists);
		form.set("timeListValues", timeListValues);
		form.set("hourLists", hourLists);
		form.set("hourListValues", hourListValues);
		form.set("showTypeList", showTypeList);
		form.set("showTypeValues", showTypeValues);
	}
	
}//end of class
