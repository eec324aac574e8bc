/*
 * Supplies shared chart color themes. A static block builds one ThemeObject per name in
 * THEME_ARRAY, pairing a light wall color with a darker font color, and stores each in a
 * Hashtable. getInstance looks an instance up by name and falls back to the first theme. Returned
 * objects are shared and their fields public, so a change made through one is seen by every later
 * caller.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.util.Hashtable;

public class ThemeObject
{
	private static ThemeObject themeObj = null;

	public Color wallColor = new Color(194,222,246); 
	public Color fontColor = new Color(10,70,135);

	private static Color[] creamyBlue = new Color[]{new Color(194,222,246),new Color(10,70,135)};
	private static Color[] oliveGreen = new Color[]{new Color(217,226,212),new Color(98,135,86)};
	private static Color[] deepPurple = new Color[]{new Color(219,212,228),new Color(103,85,125)};
	private static Color[] forestGreen = new Color[]{new Color(227,230,213),new Color(119,127,78)};
	private static Color[] ceruleanBlue = new Color[]{new Color(212,223,229),new Color(50,100,128)};

	public static final String[] THEME_ARRAY = new String[]{"CreamyBlue","OliveGreen","DeepPurple","ForestGreen","CeruleanBlue"};
	/**
	 * Rows must stay in THEME_ARRAY's order, because the static block pairs them by index; each
	 * row holds the wall color first and the font color second.
	 */
	private static Color[][] availaThemeColor = new Color[][]{creamyBlue,oliveGreen,deepPurple,forestGreen,ceruleanBlue};

	private static Hashtable themeHash = new Hashtable();
	static 
	{
		Color[] selectedColor = null;
		int themeLen = THEME_ARRAY.length;
		ThemeObject themeObject = null;
		for(int i=0; i<themeLen; i++)
		{
			selectedColor = availaThemeColor[i];
			themeObject = new ThemeObject();
			themeObject.wallColor = selectedColor[0]; 
			themeObject.fontColor = selectedColor[1];
			themeHash.put(THEME_ARRAY[i],themeObject);
		}
	}

	private void ThemeObject() {}

	public static ThemeObject getInstance(String themeName)
	{
		// Hashtable rejects a null key, so a null themeName throws NullPointerException here
		// instead of falling back; an unknown name such as "Red" gets the CreamyBlue instance.
		ThemeObject toReturn = (ThemeObject)themeHash.get(themeName);
		if(toReturn == null)
		{
			toReturn = (ThemeObject)themeHash.get(THEME_ARRAY[0]);
		}
		return toReturn;
	}

	public static ThemeObject getInstance()
	{
		return (ThemeObject)themeHash.get(THEME_ARRAY[0]);
	}
}
