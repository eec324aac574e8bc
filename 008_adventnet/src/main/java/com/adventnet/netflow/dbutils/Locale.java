/*
 * Writes the locale string args[0] into server/default/conf/Locale.txt under the install directory
 * args[1], replacing any earlier content; failures are only printed.
 */
package com.adventnet.netflow.dbutils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Locale
{
	public static void main(String[] args)throws IOException
	{
		try
		{
			String SProps = args[1]+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"Locale.txt";
			BufferedWriter out = new BufferedWriter(new FileWriter(SProps));
			out.write(args[0]);
			System.out.println("The Locale String value for this Build is"+args[0]);
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("error occoured while taking the Locale value");
		}
	} 	
}
