/*
 * Restores configuration tables from the newest file in the backup directory. main picks that
 * file, and the constructor reads the server type and datasource through ConnectionUtil and opens
 * the log writer. restoreDatabase then extracts the archive, deletes the rows of every table
 * listed in ConfigTblList.conf, reloads each table from its .sql file and removes the extracted
 * .sql files. Deletion and reload share the connection in con, the writer in logout and the static
 * dbServer, so the constructor must run before restoreDatabase. For mysql and mssql, foreign key
 * checks are switched off around both deletion and reload.
 */
package com.adventnet.netflow.dbutils;

import com.adventnet.j2ee.deployment.service.internal.JarExtractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class RestoreBackup
{
		private BufferedWriter  logout = null;
		private static boolean dataRestoreState = false;
		private static String errString = ""; 
		private static  int errorCode = -1;		
		private Connection con = null;
		/**
		 * Replaced in the constructor by ConnectionUtil.getDBServerInfo; the value decides which
		 * constraint statements run during deletion and reload.
		 */
		private static String dbServer = "mssql";
		private String separator = File.separator;

		private String netFlowResLog =System.getProperty("jboss.home.dir")+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+"NFAPRestore.log";
		/**
		 * Holds one table name per line; reload follows this order and deletion walks it
		 * backwards.
		 */
		private static String confFile=System.getProperty("jboss.home.dir")+File.separator+ "troubleshooting"+File.separator+"ConfigTblList.conf";		

		public RestoreBackup()
		{
			try
			{
				// On failure the trace is printed and construction fails, so no restore runs
				// with a default server or without a log file.
				dbServer = ConnectionUtil.getDBServerInfo();
				ConnectionUtil.parseDSFile(dbServer);
				// FileOutputStream replaces any earlier restore log instead of appending to it.
				logout = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(netFlowResLog),"UTF8"));
			}catch(Exception e)
			{
					e.printStackTrace();
					throw new RuntimeException(e);
			}
		}


	public static void main(String args[])throws Exception
	{
		String fileName = getBackUpFileName();
		RestoreBackup rBackUp = new RestoreBackup(); 
		rBackUp.restoreDatabase(fileName);
	}
	
	private static String getBackUpFileName()
	{
		String backUpFileName = "";
		File backUpdir = new File(System.getProperty("jboss.home.dir")+File.separator+"backup");
		
		String[] children = backUpdir.list();
		if (children == null) 
		{
				System.out.println("No such file or directory found");
		} 
		else 
		{
				// the most recently modified entry is taken as the backup file
				for (int i=0; i<children.length; i++) 
				{
					// Only a strictly later lastModified replaces the current choice, so on a tie
					// the entry listed first is kept.
					if(backUpFileName.length() == 0 || new File(backUpdir, children[i]).lastModified() > new File(backUpdir, backUpFileName).lastModified())
						backUpFileName = children[i];
				}
		}
		// If the directory is missing or empty, the name stays empty, and the returned path is the
		// backup directory itself.
		backUpFileName = System.getProperty("jboss.home.dir")+File.separator+"backup"+File.separator+backUpFileName;
		System.out.println("The backup file name is " + backUpFileName);
		return backUpFileName;
	}
		private void restoreDatabase(String backup_file)throws Exception
		{			
			try
			{
				String filepth = System.getProperty("jboss.home.dir") +File.separator+ "applications"+File.separator +"extracted"+File.separator +"NetFlowAnalyzer.eear"+ File.separator +"NetFlowAnalyzer.ear"+File.separator+"NetFlowClient.war"+File.separator+"html"+File.separator+"aboutus.jsp";					
				// This is the same folder that deCompressData extracts into and that
				// restoreTableData reads from.
				String back_dir    = System.getProperty( "user.dir" ) + separator + ".." +separator+"backup";
				
				// Extraction has to come first, because restoreTableData reads the .sql files it
				// produces.
				deCompressData(backup_file);
				con = ConnectionUtil.getConnection();
				
				List tables = getConfigTables();

				System.out.println("\n\nPlease wait ! Deleting table data in Progress..");
				deleteTableData(tables);
				
				System.out.println("\n\nPlease wait ! Restoring in Progress...................");
				restoreTableData(tables);
				
				System.out.println("\n deleting temp files.....");
				
				deleteDir(new File(back_dir));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("Unable to restore database : "+e.getMessage());
				// Any failure is written to the log and the process exits with status 1.
				if(logout!=null)
				{
						logout.write(e.getMessage()+"\n");
						logout.close();
				}
				System.exit(1);
			}
			finally
			{
				if(logout!=null)
					logout.close();
				if(con!=null)
						con.close();
			}
		}

		private void deleteDir(File file)throws Exception
		{
			File[] files = file.listFiles();
			for(int i =0 ; i <  files.length ; i++)
			{
				// Only names with ".sql" after their first character are deleted; other files and
				// subfolders stay.
				if(files[i].getName().indexOf(".sql")>0)
					files[i].delete();
			}
		}
		private void restoreTableData(List tables)throws Exception
		{
			Statement stmt = null;
			
			try
			{
				// With auto-commit off, rows are committed in chunks as each batch is flushed
				// below.
				con.setAutoCommit(false);
				stmt = con.createStatement();
				int size = tables.size();
				if("mysql".equals(dbServer))
				{
					String qry = "set SESSION FOREIGN_KEY_CHECKS = 0"; 
					stmt.execute(qry);
				}
				else if("mssql".equals(dbServer))
				{
					String qry = "exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'";
					stmt.executeUpdate(qry);
				}
				
				String path = System.getProperty("user.dir") + separator + ".." +separator+"backup"+separator;	
				// Progress marks: with 120 tables div is 2, so one "=" prints every second table;
				// below 100 tables div is 1.
				int div = Math.max(1, size/50);
				for(int i = 0 ; i <  size ; i++)
				{
					logout.write("Writting "+tables.get(i)+".sql\n");
					String file = path+tables.get(i)+".sql";
					
					// If the exact-case file is missing, the lower-cased table name is tried.
					if(!(new File(file)).isFile())
					file = path+tables.get(i).toString().toLowerCase()+".sql";
	
					if(!(new File(file)).exists())
					logout.write("Table not found : "+tables.get(i));
					else
					{
						// first line is the insert statement prefix, each following line holds the values
						BufferedReader in = new BufferedReader(new FileReader(file));
						String header = in.readLine();
						if(header == null)
						{
								in.close();
								if((i+1)%div == 0)
									System.out.print("=");
								continue;
						}
						String line = in.readLine();		
						// Only value-line lengths are counted, not the header. With 3000-character
						// lines the count reaches 12000 on the fourth line, so four inserts run in
						// one batch.
						long size_bytes = (line == null) ? 0 : line.length();
						while(line != null)
						{
							stmt.addBatch(header+line);
							if(size_bytes > (10*1024))
							{
									stmt.executeBatch();
									con.commit();
									size_bytes = 0;
							}						
							line = in.readLine();
							if(line != null)
								size_bytes = size_bytes + line.length();
						
						}
						// A count of 0 means the last lines were already flushed, so no empty
						// batch is executed.
						if(size_bytes > 0)
						{
							stmt.executeBatch();
							con.commit();
						}
						in.close();
						if((i+1)%div == 0)
							System.out.print("=");
					}
				}
				if("mysql".equals(dbServer))
				{
					String qry = "set SESSION FOREIGN_KEY_CHECKS = 1";
					stmt.execute(qry);
				}
				else if("mssql".equals(dbServer))
				{
					String qry = "exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'";
					stmt.executeUpdate(qry);
				}
				
				con.commit();
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				if(stmt != null)
					stmt.close();
			}
		}


		/**
		* <p> This method is used to delete the rows of all tables which are configured
		* in ConfigTblList.conf file</p>
		*/
		private void deleteTableData(List tables)throws Exception
		{
			String sql = null;
			String tableName = null;
			Statement stmt = null;
			boolean failed = false;
			try
			{
				con.setAutoCommit(false);
				
				stmt = con.createStatement();
				int size = tables.size();
				if("mysql".equals(dbServer))
				{
					String qry = "set SESSION FOREIGN_KEY_CHECKS = 0"; 
					stmt.execute(qry);
				}
				else if("mssql".equals(dbServer))
				{
					String qry = "exec sp_MSforeachtable 'ALTER TABLE ? NOCHECK CONSTRAINT ALL'";
					stmt.executeUpdate(qry);
				}
				
				int divider = Math.max(1, size/50);
				// Tables are cleared in reverse of the list order.
				for(int i = size-1 ; i >= 0 ; i--)
				{
					if(i % divider == 0)
					 	System.out.print("=");

					 tableName = (String)tables.get(i);
					 sql = "delete from "+tableName;
					 try
					 {
						// A failed delete is logged and the loop moves on; failed only changes the
						// final console message.
						stmt.executeUpdate(sql);
					 }
					 catch(SQLException e)
					 {
						logout.write(e.getMessage()+" : "+sql+"\n");
						failed = true;
					 }
				}
				if("mysql".equals(dbServer))
				{
					String qry = "set SESSION FOREIGN_KEY_CHECKS = 1";
					stmt.execute(qry);
				}
				else if("mssql".equals(dbServer))
				{
					String qry = "exec sp_MSforeachtable 'ALTER TABLE ? CHECK CONSTRAINT ALL'";
					stmt.executeUpdate(qry);
				}
			
				// All deletes are committed together, after constraint checking is switched back
				// on.
				con.commit();
				System.out.println("");
				if(failed)
				{
					System.out.println("Error occured while deletion of all table");
					System.out.println(" data please see the error log");
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				if(stmt != null)
					stmt.close();
			}
		}

		
		/**
			* This method returns all the table name which are configured
			* in the file ConfigTblList.conf
			* @return List
		*/
		private static List getConfigTables()
		{
			StringBuffer buffer = new StringBuffer();
			BufferedReader reader = null; 
			List lst = new LinkedList();
			try
			{
				reader = new BufferedReader(new FileReader(confFile));
				String temp = null;
				while((temp = reader.readLine())!= null)
				{
					// Every line, blank ones included, is taken as a table name.
					lst.add(temp);
				}
			}
			catch(Exception ee)
			{
					// If the file cannot be read, the names read so far are returned, which is an
					// empty list when it could not be opened.
					ee.printStackTrace();
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch(Exception eee){}
			}
			return lst;
		}

		
		/**
		* This method is used to tokenize a given string having
		*"," as delimiter and returns list of tokens
		* @param str
		* @return list of tokens
		*/
		private static List tokenizeString(String str)
		{
			// StringTokenizer skips empty tokens, so "a,,b" gives the two tokens a and b.
			StringTokenizer tokenizer  = new StringTokenizer(str,",");
			int length = tokenizer.countTokens();
			List tokens = new LinkedList();
			
			for(int i = 0 ; i< length ; i++)
			{
					tokens.add(tokenizer.nextElement());
			}
			return tokens;
		}

	private void deCompressData(String filename)throws Exception 
	{
		Date now = new Date();
		now.getTime();
				
		String dest_dir = System.getProperty( "user.dir" ) + separator + ".." +separator+"backup";

		File backupFile = new File(filename);

		System.out.println("Please wait extracting backup file");
		(new File(dest_dir)).mkdir();
		
		// mkdir above creates only the last folder, so the parent of dest_dir must already exist
		// before extraction.
		JarExtractor.extract(backupFile, new File(dest_dir)) ;
	}
}
