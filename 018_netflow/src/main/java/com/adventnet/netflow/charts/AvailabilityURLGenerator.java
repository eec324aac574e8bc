package com.adventnet.netflow.charts;

import java.util.Map;

import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

public class AvailabilityURLGenerator extends StandardCategoryURLGenerator {
	
	Map linkMap = null;
	/**
	 * Create a new URL generator backed by a map of category index to
	 * a map of series index (as a string) to URL.
	 * 
	 * @param lMap  the category-to-URL-map lookup.
	 */
	public AvailabilityURLGenerator(Map lMap) {
		linkMap = lMap;
	}
	
	/**
	 * Generates a URL for a particular item within a series.
	 * 
	 * @param dataset  the dataset.
	 * @param series  the series index (zero-based).
	 * @param category  the category index (zero-based).
	 *
	 * @return The generated URL, or null if none is mapped.
	 */
	public String generateURL(CategoryDataset dataset, int series, int category) {		
		// The outer map is keyed by the category index boxed as an Integer.
		Map seriesNamesVsUrl = (Map)linkMap.get(new Integer(category));
		String url = null;
		// The inner map is keyed by the series index as a decimal string, so series 2 looks up
		// "2".
		if((seriesNamesVsUrl != null) && ((url = (String)seriesNamesVsUrl.get(series+"")) != null))
		return url;
		
    	return null;
    }
	}
