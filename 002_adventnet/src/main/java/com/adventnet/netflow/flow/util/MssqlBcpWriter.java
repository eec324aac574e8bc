package com.adventnet.netflow.flow.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Builds the MSSQL bulk copy (bcp) commands that load data files into tables, and drains their
 * output. The server, user and password come from the SERVERNAME, instanceName, USER and
 * PASSWORD system properties; with isWinAuthType=true a trusted connection is used instead.
 */
public class MssqlBcpWriter
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final MssqlBcpWriter bcpWriter = new MssqlBcpWriter();

	private MssqlBcpWriter()
	{
	}

	public static MssqlBcpWriter getInstance()
	{
		return bcpWriter;
	}

	/**
	 * A process builder for "bcp db.dbo.table in file". Without a format file the file is read as
	 * characters with fieldTerm between values (',' when null) and rowTerm ending rows (\n when
	 * null). errorLog, when given, receives the rejected rows. keepIdentity keeps the file's values
	 * for identity columns (-E), keepNulls leaves empty values NULL instead of column defaults
	 * (-k).
	 */
	public ProcessBuilder getProcessBuilderForBCP(String filePath, String tableName, String fieldTerm, String rowTerm, String fmtFile, String errorLog, boolean keepIdentity, boolean keepNulls)
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(".." + File.separator + "bin" + File.separator + "bcp.exe");
		cmd.add(NetFlowUtil.dbName + ".dbo." + tableName);
		cmd.add("in");
		cmd.add(filePath);
		String server = System.getProperty("SERVERNAME");
		String instance = System.getProperty("instanceName");
		cmd.add("-S");
		cmd.add((server == null ? "" : server) + (instance == null ? "" : instance));
		if ("true".equals(System.getProperty("isWinAuthType", "false")))
		{
			cmd.add("-T");
		}
		else
		{
			String password = System.getProperty("PASSWORD");
			cmd.add("-U");
			cmd.add(System.getProperty("USER"));
			cmd.add("-P");
			cmd.add(password == null ? "" : password);
		}
		if (fmtFile != null)
		{
			cmd.add("-f");
			cmd.add(fmtFile);
		}
		else
		{
			cmd.add("-c");
			cmd.add("-t");
			cmd.add(fieldTerm == null ? "," : fieldTerm);
			cmd.add("-r");
			cmd.add(rowTerm == null ? "\\n" : rowTerm);
		}
		if (errorLog != null)
		{
			cmd.add("-e");
			cmd.add(errorLog);
		}
		if (keepIdentity)
		{
			cmd.add("-E");
		}
		if (keepNulls)
		{
			cmd.add("-k");
		}
		return new ProcessBuilder(cmd);
	}

	/**
	 * Logs the process's output and error streams on two threads, so it cannot block on a full
	 * pipe while the caller waits for it.
	 */
	public void printProcess(Process process)
	{
		drain(process.getInputStream());
		drain(process.getErrorStream());
	}

	private void drain(final InputStream in)
	{
		Thread t = new Thread("bcp-output")
		{
			public void run()
			{
				try (BufferedReader br = new BufferedReader(new InputStreamReader(in)))
				{
					String line;
					while ((line = br.readLine()) != null)
					{
						nfLogger.finer(line);
					}
				}
				catch (Exception e)
				{
					nfLogger.fine("bcp output: " + e.getMessage());
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
