package com.adventnet.netflow.dbutils;

public class ChangePropUtil
{
	private static PropertyCheckUtil pUtil = null;
	/**
	 * args[0] goes to parseXml and args[1] must be english or native. With no arguments, args[0]
	 * throws, and the catch prints the error and exits with status 1.
	 */
	public static void main(String []args) throws Exception
	{
		try
		{
		if(args.length == 1)
		{
			System.out.println("\n USAGE: DBConnProp.bat <english/native>");
			System.exit(1);
		}
		pUtil = new PropertyCheckUtil();
		pUtil.parseXml(args[0]);
		boolean result = false;
		if(!(args[1].equalsIgnoreCase("english") || args[1].equalsIgnoreCase("native")))
		{
			System.out.println("\n Invalid option specified-----USAGE: DBConnProp.bat <english/native>");
			System.exit(1);
		}
		else
			result = pUtil.changeProperty(args[1]);
		if(result)
		{
			System.out.println("\n Mysql startup options have been changed to support "+args[1]);
			System.exit(0);
		}
		else
			System.exit(1);
		}
		catch(Exception e)
		{
			System.out.println("\n Error: " + e);
			System.exit(1);
		}
	}
}
