package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.meta.NFMetaTable;
import com.adventnet.netflow.meta.NFTableDef;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 *<p>
 * Represents a writer for a raw table. This interface has to be implemented by
 * all raw/detail writers
 * NFDumperTask class uses this interface to give flow data to the respective writers
 * </p>
 */

public interface NFDataWriter{
	/**
	 * The Java literal holds two characters, a backslash followed by n, not a newline character;
	 * text built with it carries that escape sequence.
	 */
	public static final String LINE_TERMINATOR ="\\n";
	/**
	 * Fields in a written row are separated by a plain comma.
	 */
	public static final String FIELD_TERMINATOR = ",";

	public NFDataWriter newWriterInstance(String groupName,NFTableDef nftd);

	public NFDataWriter getWriterInstance(String strRawSuffix);

	public void removeRIPFromRawInstance(ArrayList ripList);

	public void setDumper(NFDumperTask dumper);

	public NFDumperTask getDumper();

	public void setNFMetaTable(NFMetaTable nfmt);

	public NFMetaTable getNFMetaTable();

	public void updateDB();

	public void clearRawDumpQueue();

	public void setRawDataLoader(RawDataLoader rawDL);

	public RawDataLoader getRawDataLoader();

	public Lock getNFDataWriterLock();

	public NFTableDef getNFTableDef();

	public String getTempFileName();

	public String getCurrTableName();

	public void save(String flowData);

	public void closeTempFileWriters(String id);

	public void initializeRawDump();

	public void setRawMetaEndIdex();
	public void deleteTempFiles();
	public void reInitTempFiles();
	public boolean isRawMetaTable();
	public void initWriterInstance();
	public boolean dropAndCreateTable(String delCreTableName,NFTableDef nftd);
	public void resetRawSplitRowCount();
	public void setWLCwriter();
}
