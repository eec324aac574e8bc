package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads data files written by the writers into their tables, one after another, on its own
 * thread. A file holds one row per line, values separated by ','; the literal text "null" is
 * stored as NULL. A file is deleted once it has been loaded, or when its load fails.
 */
public class RawDataLoader implements Runnable
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static final int BATCH_SIZE = 1000;

	private final LinkedBlockingQueue<String[]> fileQueue = new LinkedBlockingQueue<String[]>();
	private final String name;
	private Thread thread = null;

	public RawDataLoader(String name)
	{
		this.name = name;
	}

	/**
	 * Queues a file for loading into tableName. columnList is the bracketed list of the columns
	 * the values go to, e.g. " (A,B,C) ".
	 */
	public void addRawFile(String tableName, String filePath, String columnList)
	{
		fileQueue.offer(new String[] {tableName, filePath, columnList});
		start();
	}

	/**
	 * Drops the files waiting to be loaded, deleting them.
	 */
	public void clearRawFileQueue()
	{
		String[] item;
		while ((item = fileQueue.poll()) != null)
		{
			deleteFile(item[1]);
		}
	}

	public void deleteFile(String filePath)
	{
		File f = new File(filePath);
		if (f.exists() && !f.delete())
		{
			nfLogger.warning(name + ": cannot delete " + filePath);
		}
	}

	private synchronized void start()
	{
		if (thread == null)
		{
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run()
	{
		while (true)
		{
			String[] item;
			try
			{
				item = fileQueue.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				int rows = loadFile(item[0], item[1], item[2]);
				nfLogger.finer(name + ": " + rows + " rows of " + item[1] + " loaded into " + item[0]);
			}
			catch (Exception ex)
			{
				nfLogger.log(Level.SEVERE, name + ": loading " + item[1] + " into " + item[0] + " failed", ex);
			}
			finally
			{
				deleteFile(item[1]);
			}
		}
	}

	private int loadFile(String tableName, String filePath, String columnList) throws Exception
	{
		String cols = columnList.trim();
		if (cols.startsWith("("))
		{
			cols = cols.substring(1);
		}
		if (cols.endsWith(")"))
		{
			cols = cols.substring(0, cols.length() - 1);
		}
		int colCount = cols.split(",").length;
		StringBuilder sql = new StringBuilder("insert into ").append(tableName).append(" (").append(cols).append(") values (");
		for (int i = 0; i < colCount; i++)
		{
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")");
		boolean postgres = "postgres".equalsIgnoreCase(System.getProperty("dbType"));
		int rows = 0;
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement(sql.toString());
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8)))
		{
			String line;
			int batch = 0;
			while ((line = br.readLine()) != null)
			{
				if (line.trim().length() == 0)
				{
					continue;
				}
				String[] vals = line.split(",", -1);
				for (int i = 0; i < colCount; i++)
				{
					String v = (i < vals.length) ? vals[i].trim() : null;
					if (v == null || "null".equalsIgnoreCase(v))
					{
						ps.setNull(i + 1, Types.NULL);
					}
					else if (postgres)
					{
						// sent untyped, so the server reads it as the column's type
						ps.setObject(i + 1, v, Types.OTHER);
					}
					else
					{
						ps.setString(i + 1, v);
					}
				}
				ps.addBatch();
				rows++;
				if (++batch == BATCH_SIZE)
				{
					ps.executeBatch();
					batch = 0;
				}
			}
			if (batch > 0)
			{
				ps.executeBatch();
			}
		}
		return rows;
	}
}
