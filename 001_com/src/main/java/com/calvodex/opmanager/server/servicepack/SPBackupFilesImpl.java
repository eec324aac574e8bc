/*
 * Backs up the files that a patch descriptor lists for one context. The XML at infPath is parsed
 * and the context's file groups are looked up by contextName. Each group is then copied from
 * rootDir into backupDest through SPHandler. call() returns 0 on success and -1 on any failure,
 * printing the error rather than throwing it.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.tools.update.FileGroup;
import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.XmlParser;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Callable;

public class SPBackupFilesImpl implements Callable<Integer>
{
	String infPath = null;
	String backupDest = null;
	String rootDir = null;
	String contextName = null;
	SPHandler sp = new SPHandler();

	public SPBackupFilesImpl(String infPath, String backupDest, String rootDir, String contextName)
	{
		this.infPath = infPath;
		this.backupDest = backupDest;
		this.rootDir = rootDir;
		this.contextName = contextName;
	}

	@Override
	public Integer call()throws Exception
	{
		try
		{
			XmlParser xmlParser = new XmlParser(infPath);
			xmlParser.getXmlData().getPatchVersion();
			// Any exception from parsing or from this lookup lands in the catch below and yields
			// -1.
			UpdateData updateData = (UpdateData) xmlParser.getXmlData().getContextTable().get(contextName);
			Vector fileGrpVector = updateData.getContextVector();
			boolean status = backupFiles(fileGrpVector, backupDest, rootDir);
			if(status)
			{
				return 0;
			}
			return -1;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
	}
	private boolean backupFiles(Vector fileGrpVector, String dirName, String dirToUnzip)
	{
		try
		{
			File destDir = new File(dirName);
			if (!destDir.exists())
			{
				// Missing parent directories are created as well.
				destDir.mkdirs();
			}
			int size = fileGrpVector.size();
			// An exception in any group ends the loop, so later groups are not backed up and false
			// is returned.
			for(int i=0;i<size;i++)
			{
				FileGroup filgrp = (FileGroup)fileGrpVector.elementAt(i);
				Vector fgJarNames = filgrp.getJarNameVector();
				Vector fgFileNames = filgrp.getFileNameVector();
				int fgJarSize = fgJarNames.size();
				// A group with no jar names has its file names copied directly; otherwise the jar
				// copy receives both lists, with names resolved against dirToUnzip.
				if(fgJarSize==0)
				{
					int fgFileSize = fgFileNames.size();
					sp.recursivelyFilesCopy(fgFileSize,fgFileNames,dirToUnzip,destDir);
				}
				else
				{
					int jarSize = fgJarNames.size();
					sp.recursivelyJarsCopy(jarSize,fgJarNames,fgFileNames,dirToUnzip,destDir);
				}
			}
			return true;
		}
		catch(Exception ex)
		{
			SPLogger.printErr(1, "Exception occured while backup files ::: ", ex);
			return false;
		}
	}
}
