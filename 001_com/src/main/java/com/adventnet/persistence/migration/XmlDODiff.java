/*
 * Builds an XML copy of chosen tables as they stand in the database and diffs it against a conf
 * file on disk. Class loading runs init once, which fetches the ConfFileDOHandler singleton and
 * makes sure the DOHandler folder exists. diffXml reads each listed table through that handler and
 * merges them into one DataObject. It writes that object to a temp XML named like the actual file,
 * picking a writer variant from the UVH flags. It then hands both files, the module and the conf
 * file's row to XML2DOUpdater.diffXml. Both static fields are set only in init and are read by
 * every later call.
 */
package com.adventnet.persistence.migration;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.calvodex.opmanager.server.dohandler.ConfFileDOHandler;
import com.calvodex.opmanager.server.dohandler.DOHandlerDetails;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Writes the current DB data of the given tables to a temporary XML file
 * in the DOHandler folder and diffs it against the actual conf file
 * through <code>XML2DOUpdater</code>.
 * </p>
 */

public class XmlDODiff {

    private static final Logger  LOGGER = Logger.getLogger(XmlDODiff.class.getName());

    /**
     * Set to CONF_DIR with "DOHandler" appended and no separator added, so the result depends on
     * how CONF_DIR ends.
     */
    private static String doHandlerDir = null;
    
    private static ConfFileDOHandler confFileDOHandler = null;
     

    /**
     * static block to initialize the handler and the DOHandler folder.
     */
    static {
      // Runs once at class load, so the handler and folder are ready before any diffXml call.
      init();
    }
    
    /**
     * Creates the DOHandler folder if it does not exist.
     * 
     */
    private static void init() {

       confFileDOHandler = ConfFileDOHandler.getInstance();
       
       doHandlerDir = FileConstants.CONF_DIR + "DOHandler";
      File doHandlerFolder = new File(doHandlerDir);
      // mkdir creates only the last folder level, so CONF_DIR itself must already exist.
      if(!doHandlerFolder.exists()){
        doHandlerFolder.mkdir(); 
      }
    }

    public static void diffXml(DOHandlerDetails doHandlerDetails, List tablesInXml) throws Exception{

      // The temp copy reuses the actual file's name, so diffing the same file again overwrites the
      // earlier temp copy.
      String doFileName = new File(doHandlerDetails.getActualFilePath()).getName();
      String tempDOFilePath = doHandlerDir + File.separator + doFileName;
      DataObject tableDOs = getTableDOs(doHandlerDetails, tablesInXml);

      // Checks whether the XML from getFile() has a UVHValues table; together with isHasUVH this
      // picks the writer below.
      boolean hasUVHPattern = Xml2DoConverter.transform(doHandlerDetails.getFile().toURI().toURL()).getTableNames().contains("UVHValues");


      LOGGER.log(Level.INFO, "hasUVH :: " + doHandlerDetails.isHasUVH() + "   :: hasUVHPattern :: "+ hasUVHPattern);
      // Three cases: UVH with the pattern writes using the pattern-to-value map for this fileId;
      // UVH without the pattern writes with the flag only; otherwise a plain write. A file with
      // the pattern but isHasUVH false takes the plain path.
      if(doHandlerDetails.isHasUVH()){

         if(hasUVHPattern){
           LOGGER.log(Level.INFO, "xml dodiff :: 1 :: has uvh and pattern ");
           Do2XmlConverter.transform(tableDOs, tempDOFilePath, true, Xml2DoConverter.getPatternVsValue(Long.valueOf(doHandlerDetails.getFileId())), true);
         }else{
           LOGGER.log(Level.INFO, "xml dodiff :: 2 :: has uvh but no pattern");
           Do2XmlConverter.transform(tableDOs, tempDOFilePath, true);
         }
       }else{
         LOGGER.log(Level.INFO, "xml dodiff :: 3 :: no uvh and pattern");
         Do2XmlConverter.transform(tableDOs, tempDOFilePath);
       }      

      Row confFileRow = confFileDOHandler.getConfFileRow(doHandlerDetails.getFileId());
      LOGGER.log(Level.INFO, "xml dodiff :: confFileRow :: " + confFileRow);
      // The diff needs the conf file's row, so a missing row is raised as an exception naming the
      // file URL rather than skipped.
      if(confFileRow != null){
       XML2DOUpdater.diffXml(new File(doHandlerDetails.getActualFilePath()), new File(tempDOFilePath), doHandlerDetails.getModule(), null, null, confFileRow);
      }else{
        throw new Exception("XMLDODiff :: ConfFile row is null for ["+doHandlerDetails.getFileUrl()+"]");
      }

    }
    
    /**
     * Merges each table's selection into one writable object. Entries go through String.valueOf,
     * so a null entry becomes "null". An empty list gives an empty DataObject.
     */
    private static DataObject getTableDOs(DOHandlerDetails doHandlerDetails, List tables) throws DataAccessException{
    LOGGER.log(Level.INFO, "getTableDOs() :: tables :: "+tables);
      DataObject dObj = new WritableDataObject();
      for(Object table : tables){
         dObj.merge(confFileDOHandler.selectTable(String.valueOf(table)));         
      }
     return dObj;
    }
}
