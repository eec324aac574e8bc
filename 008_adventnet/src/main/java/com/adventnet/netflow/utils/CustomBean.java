/*
 * Holds one report filter criterion: a type string and up to three string values, with getters and
 * a toString for display. For SrcAddr or DstAddr types, the two-argument constructor replaces a
 * host name in value1 with its resolved address and records this in isDNS.
 */
package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;

public class CustomBean 
{



 /**
  * Empty-string defaults apply only to the values a constructor does not assign; a null argument
  * is stored as null.
  */
 String type="";
 String value1 = "";
 String value2 = "";
 String value3 = "";
 boolean isDNS =false;
 boolean include = true;
 
 public CustomBean()
 {
 
 }

 /**
  * Resolution is tried only for type SrcAddr or DstAddr (case-insensitive) with a non-empty value1
  * that contains no ':'. If getIP returns a string different from the input (ignoring case),
  * value1 becomes that address and isDNS becomes true; otherwise value1 is left as entered.
  */
 public CustomBean(String ty,String val1) throws Exception
 {

   type = ty;
   value1 = val1;
   
   if((type!=null) && (type.equalsIgnoreCase("SrcAddr") || type.equalsIgnoreCase("DstAddr")))
   {
	   if((value1!=null) && !(value1.equals("")) && value1.indexOf(":")==-1)
	   {
		String enteredStr =value1;
        ReportDetailsUtil rdu = new ReportDetailsUtil();
	    try
	    {
		    String address  = rdu.getIP(enteredStr); 
	    	if((address!=null) 	&& !address.equalsIgnoreCase(enteredStr)) 
	    	{
		    	value1 = address;
		    	isDNS = true;
	    	}
	    	else
	    	{
		    	value1 = value1;
	    	}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	  } 
   } 
 }

public CustomBean(String ty,String val1,String val2)
 {
   type = ty;	
   value1 = val1;
   value2 = val2;
 }

 public CustomBean(String ty,String val1,String val2,String val3)
 {
   type = ty;
   value1 = val1;
   value2 = val2;
   value3 = val3;
 }
 
public boolean isItDNS()
{
	return isDNS;
}

/**
 * Criteria are built to select matching flows; none of the constructors makes an excluding one.
 */
public boolean isInclude()
{
	return include;
}

 public String getType()
 {
    return type;
 }
 
 public String getValue1()
 {
    return value1;
 }
 
public String getValue2()
{
    return value2;
}
 
public String getValue3()
{
    return value3;
}
 
 
public String toString()
{
return "Type is "+type+" and value1 is "+value1+" and value2 is "+value2+" and value3 is "+value3;
}

}
