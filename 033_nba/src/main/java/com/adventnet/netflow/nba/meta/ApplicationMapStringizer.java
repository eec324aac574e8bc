/*
 * Formats a TreeMap keyed by application ids as a count followed by a bracketed list, naming each
 * id through the ApplicationCatalog singleton and falling back to the number; both numeric
 * conversions always return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class ApplicationMapStringizer implements Formatizer
{
    private ApplicationCatalog aci = null; 
    public ApplicationMapStringizer(){ aci = ApplicationCatalog.getInstance();}
    public Long toLong(String value){ return null;}
    public BigInteger toBigInteger(String value){ return null;}
    public String toString(Object intmap)
    {
       if(intmap == null)
         return null;
       try
       {
         // Only the keys are used and the map's values are ignored; a non-TreeMap argument or
         // non-Integer keys cause a caught cast failure and a null result.
         Object[] values = ((TreeMap)intmap).keySet().toArray();
         if((values == null)||(values.length == 0))
           return null;
         StringBuffer content = new StringBuffer();
         Integer app = null;
         String appname = null;
         // Example: keys 3 and 9, where only 3 is in the catalog as "http", give "2: [http, 9]".
         content.append(values.length+": [");
         for(int i = 0; i < values.length; i++)
         {
           app = (Integer)values[i];
           appname = aci.getName(app);
           if(appname != null)
             content.append(appname); 
           else
             content.append(app.intValue()); 
           if(i != values.length-1)
             content.append(", ");
         }//ends for
         content.append("]");
         return content.toString();
       }//ends try
       catch(Exception ex)
       {
         return null;
       }
    }//ends toString
}
