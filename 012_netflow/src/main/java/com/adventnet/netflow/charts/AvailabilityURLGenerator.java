/*
 * Supplies chart links by looking up a URL in a nested map, keyed first by the category index and
 * then by the row index as a string. A missing category entry or row entry yields null, so that
 * bar gets no link.
 */
package com.adventnet.netflow.charts;

import java.util.Map;

import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

public class AvailabilityURLGenerator extends StandardCategoryURLGenerator
{

        Map linkMap = null;

        public AvailabilityURLGenerator(Map lMap)
        {
            super();
            this.linkMap = lMap;
        }

     // linkMap: category index -> (row index as string -> url)
     public String generateURL(CategoryDataset dataset, int row, int category){
                Map tempMap = (Map)linkMap.get(new Integer(category));
                String temp = null;
                if(tempMap!=null){
                    temp = (String)tempMap.get(row+"");
                }
                if(temp!=null)
                return temp;
                else
                    return  null;
	}


}
