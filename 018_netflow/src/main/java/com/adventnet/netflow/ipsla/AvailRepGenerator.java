/*
 * Turns a browser's screen size, stored in the HTTP session, into graph dimensions through one
 * lazily created shared instance. getClientScreen reads the ScreenWidth and ScreenHeight session
 * attributes and falls back to 1024 by 768 for any value that is missing or not a number.
 * getGraphDimension maps the width onto one of four graph widths and always returns a height of
 * 200.
 */
package com.adventnet.netflow.ipsla;

import javax.servlet.http.HttpServletRequest;

public class AvailRepGenerator{

	private static AvailRepGenerator avaRep=null;
	public  static AvailRepGenerator getInstance()
	{
		if(avaRep==null){
			avaRep=new AvailRepGenerator();
		}
		return avaRep;
	}
	public int[] getClientScreen(HttpServletRequest request)
	{
       	String screenWidth = (String)request.getSession().getAttribute("ScreenWidth");
		String screenHeight = (String)request.getSession().getAttribute("ScreenHeight");
		int[] screenSize = new int[2];

		// A value such as "1280" parses to 1280; "abc" throws NumberFormatException and the catch
		// sets 1024. A non-String attribute fails the cast above, outside this try.
		try{
			if(screenWidth!=null){
				screenSize[0]=Integer.parseInt(screenWidth);
			}else{
				screenSize[0]=1024;
			}
		}catch(Exception ie){
				screenSize[0]=1024;
		}
		try{
			if(screenHeight!=null){
				screenSize[1]=Integer.parseInt(screenHeight);
			}else{
				screenSize[1]=768;
			}
		}catch(Exception ie){
				screenSize[1]=768;
		}

		return screenSize;
	}
	/**
	 * Only the width element is read. Thresholds: 1600 gives "700", 1280 gives "505", 1000 gives
	 * "395" and 800 gives "300"; exactly 974 already counts as the third band.
	 */
	public String[] getGraphDimension(int[] screenSize)
	{
		String[] graphDim=new String[2];

		if(screenSize[0] >= 1500){
			graphDim[0]="700";
		}
		else if(screenSize[0] >= 1100)
        {
			graphDim[0]="505";
        }
        else if(screenSize[0] >= 974)
        {
			graphDim[0]="395";
        }
        else   // 974- 0
        {
			graphDim[0]="300";
        }
        graphDim[1]="200";
		return graphDim;
	}
}
