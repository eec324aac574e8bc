package com.adventnet.netflow.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Class to store the NetFlow table metadata details defined for the table.
 */
public class NFTableDef {

    /**
     * Creates a table definition with the given id and name.
     */
    public NFTableDef(Integer id, String name) {
        // Only id and name are set here; the columns, sub-tables and query templates stay null
        // until they are added or built.
        this.id = id;
        this.name = name;
    }
    /**
     * Table category value to indicate table is a base table.
     */
    public static final int BASE_TABLE = 1;
    /**
     * Table category to indicate table is a sub table.
     */
    public static final int SUB_TABLE = 2;
    /**
     * Table category to indicate table is a base table also with sub tables.
     */
     public static final int BASE_SUB_TABLE = 3;
    /**
     * Logger instance
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Router type IPv4.
     */
     public static final int IPV4_ROUTER = 0;

     /**
     * Router type MEDIANET_ROUTER.
     */
     public static final int MEDIANET_ROUTER = 4;

     /**
     * Router type AVC_ROUTER.
     */
     public static final int AVC_ROUTER = 5;

     /**
     * Router type APPFLOW_ROUTER.
     */
     public static final int APPFLOW_ROUTER = 6;

     /**
     * Router type FNF_ROUTER.
     */
     public static final int FNF_ROUTER = 7;
     
     /**
     * Enable state of the value.
     */
     public static final int ENABLED = 0;


     /**
     * Disabled state of the value.
     */
     public static final int DISABLED = 1;

    /**
     * Unique Identifier for the table
     */
    private Integer id = null;

    /**
     * Name of the table
     */
    private String name = null;
    /**
     * Table name to be persisted in the destination
     */
    private String tblName = null;
    /**
     * Base table name for sub-table
     */
    private String baseTblName = null;
    /**
     * true indicate the table can be used for lookup.
     */
    private boolean islookup = Boolean.FALSE;
    /**
     * true once the create query contains index statements.
     */
    private boolean indexed = Boolean.FALSE;
    /**
     * Table category of flownavigator tables, default value is flowtables
     */
    private int ctgy = SUB_TABLE;
    /**
     * Instance of Formatizer class used on values in the table.
     * default to null.
     */
    private NFDataFormatizer formatizer = null;
    /**
     * Name of the Formatizer class.
     */
    private String fmtname = null;
    /**
     * Updated dataLogger File name
     */
    private String dlogFile = "flow_log";
    /**
     * MetaTable instance for the table(s)
     */
    private NFMetaTable metaTbl = null;
    /**
     * Map for storing the columns of the table by sequence number
     */
    private TreeMap<Integer, NFColumnDef> nfColMap  = null;
    /**
     * ColumnName mapped with the sequence number of the column
     */
    private HashMap<String, Integer> nameIdMap = null;
    /**
     * Column id mapped with the index value of the column
     */
    private TreeMap<Integer, Integer> colIndexMap = null;
    /**
     * Collection of Columns disabled for the table
     */
    private TreeMap<Integer, NFColumnDef> exclColMap = null;
    /**
     * Columns defined for the table.
     */
    private NFColumnDef[] columnList = null;
    /**
     * Columns enabled into the table.
     */
    private NFColumnDef[] tableCols = null;
    /**
     * Formatizers for the selected columns
     */
    private NFDataFormatizer[] fmtList = null;
    /**
     * List of the sub-tables
     */
    private String[] subtblList = null;
    /**
     * Storing the sub-tables 
     */
    private HashMap<String, String> subTblMap = null;
    /**
     * List of the base tables of Sub-tables
     */
    private String[] baseTblList = null;
    /**
     * Columnnames used as key parameters to map the tables
     */
    private String[] matchAllF = null;
    /**
     * Stored and returned as given, in the same way as matchAllF.
     */
    private String[]  matchAnyF = null;
    /**
     * Query Template string of table script
     */
    private String queryTemp = null;
    /**
     * Column clause used for loading data into the MySQL table
     */
    private String insertColMysql = null;
    /**
     * Router type supported by netflow table
     * default value is IPV4_ROUTER
     */
    private int rtype = IPV4_ROUTER;
    /**
     * Enable or Disable the table for storing the data
     */
    private int status = ENABLED;

    /**
     * Last column id handed out by getNextColId.
     */
    private int colcount = 0;
    /**
     * Query Template String for creating table for MSSQL server
     */
    public static final String MSSQL_CREATE_STMT1 = " IF NOT EXISTS (select * from sysobjects where name='";
    /**
     * Follows MSSQL_CREATE_STMT1, the table name and a closing quote.
     */
    public static final String MSSQL_CREATE_STMT2 = " and xtype='U') CREATE TABLE ";
    /**
     * Used by both the PostgreSQL and the MySQL templates.
     */
    public static final String CREATE_IF_NOT_EXIST = " CREATE TABLE IF NOT EXISTS ";
    public static final String CREATE_INDEX_MSSQL = " CREATE NONCLUSTERED INDEX ";
    public static final String DROP_INDEX_PSQL = " DROP INDEX IF EXISTS ";
    public static final String CREATE_INDEX_PSQL = " CREATE INDEX ";
    /**
     * Returns the next column id.
     */
    public int getNextColId() {
        // Uses pre-increment, so ids start at 1; three calls yield 1, 2 and 3, and getMaxColId
        // then returns 3.
        return ++colcount;
    }
    /**
     * Returns the highest id handed out so far without using one up; 0 if none has been issued.
     */
    public int getMaxColId() {
        return colcount;
    }
    /**
     * Sets the id of the table.
     * @param id id of the table.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the id of the table.
     * @return id of the table.
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * Sets the name of the table.
     * @param name name of the table.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name of the table.
     * @return name of the table.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name of the table to be persisted in the database.
     * @param tblName table name of the table.
     */
    public void setTableName(String tblName) {
        this.tblName = tblName;
    }

    /**
     * Returns the table name to be persisted the database.
     * @return name of the table name.
     */
    public String getTableName() {
        return this.tblName;
    }
    /**
     * Returns the MetaTable instance defined for the table
     * @return NFMetaTable
     */
    public NFMetaTable getNFMetaTable() {
        return metaTbl;
    }

    /**
     * Set the MetaTable instance for the table.
     * @param metaTbl NFMetaTable instance
     */
    public void setNFMetaTable(NFMetaTable metaTbl) {
        this.metaTbl = metaTbl;
    }
    /**
     * Sets the category value of the table.
     * @param ctgy category value  of the table.
     */
    public void setCtgy(int ctgy) {
        this.ctgy = ctgy;
    }

    /**
     * Returns the category value of the table.
     * @return int of the category type.
     */
    public int getCtgy() {
        return this.ctgy;
    }

    /**
     * Returns base table name for the sub-table.
     * @return base table name.
     */
    public String getBaseTableName() {
        return baseTblName;
    }

    /**
     * Sets the base table name for the sub-table.
     * @param baseTblName base table name.
     */
    public void setBaseTableName(String baseTblName) {
        this.baseTblName = baseTblName;
    }

    /**
     * Sets the list of base tables for the sub-tables of the table
     * @param baseTblList - list of base tables mapped to the table
     */
    public void setBaseTableList(String[] baseTblList) {
        this.baseTblList = baseTblList;
    }

    /**
     * Returns the list of base tables of the table.
     * @return base tables list.
     */
    public String[] getBaseTableList() {
        return this.baseTblList;
    }

    /**
     * Sets true for the tables - used for lookup.
     * @param islookup - true for lookup tables.
     */
    public void setIsLookUp(boolean islookup) {
        this.islookup = islookup;
    }

    /**
     * Returns true for the tables - used for lookup.
     * @return true , if table support for lookup.
     */
    public boolean isLookUp() {
        return this.islookup;
    }

    /**
     * Returns true for the tables - supported for indexing.
     * @return true , if table support for indexing.
     */
    public boolean hasIndex() {
        return this.indexed;
    }

    /**
     * Sets the status value to Disabled or Enabled.
     * @param status status of the table.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the status of the table. Enabled or Disabled.
     * @return int of the status.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Sets the router type of the table.
     * @param rtype type of the packets map to the table.
     */
    public void setRType(int rtype) {
        this.rtype = rtype;
    }

    /**
     * Returns the router type of the table.
     * @return type of the packets map to the table.
     */
    public int getRType() {
        return this.rtype;
    }
    /**
     * Set the file name to log Flow dataset
     * @param dlogFile datalog file name
     */
    public void setDataLogFile(String dlogFile) {
        this.dlogFile = dlogFile;
    }
    /**
     * Get the datalogger file name
     *@return datalog file name
     */
    public String getDataLogFile() {
        return this.dlogFile;
    }

    /**
     * Returns the Formatizer reference instance for the table.
     * @return Formatizer of the table
     */
    public NFDataFormatizer getFormatizer() {
        return this.formatizer;
    }

    /**
     * Returns the Formatizer name for the table.
     * @return Formatizer name of the table
     */
    public String getFormatizerName() {
        return this.fmtname;
    }

    /**
     * Sets the Formatizer for the table.
     * @param fmtname Formatizer name of the table
     */
    public void setFormatizerName(String fmtname) {
        this.fmtname = fmtname;
        // The formatizer instance is resolved from the catalog here, so going through this setter
        // keeps fmtname and formatizer in step.
        this.formatizer = NFDataFormatCatalog.getInstance().getFormatizer(fmtname);
    }

    /**
     * Returns true if table has to be updated in Routers.
     * @return true if table has to be updated in Routers.
     */
    public boolean isRouterUpdate() {
        // Only non-IPv4 base tables whose meta table counts flows qualify. The meta table is read
        // only when the first two tests pass, and it must be set by then.
        return (this.getRType() != IPV4_ROUTER && this.getCtgy() == BASE_TABLE
                && this.getNFMetaTable().isCountFlows());
    }

    /**
     * Add Sub-table for the Base-table.
     * @param tbllist List of Sub-tables
     */
    public void addSubTable(String[] tbllist) {
        // A null list is ignored; an empty array only creates the map.
        if(tbllist == null) {
            return;
        }
        if(subTblMap == null) {
           subTblMap = new HashMap<String, String>(); 
        }
        for(int i=0;i< tbllist.length;i++) {
            // Names are trimmed and used as both key and value, so duplicate names collapse to one
            // entry.
            String tblname  = tbllist[i].trim();
            subTblMap.put(tblname,tblname);
        }
        subtblList = null;
    }

    public String removeSubTable(String tblName) {
        if(subtblsize() == 0) return null;

        String tbl =  subTblMap.remove(tblName);
        if(tbl != null) {
            subtblList = null;
            subtblList = getSubTableList();
        }
        return tbl;
    }

    /**
     * Returns Sub-tables list defined for Base-table
     * @return List of the Sub-table names
     */
    public String[] getSubTableList() {
        // The array is cached until the sub-tables change, so later calls return the same array instance.
        if(subtblList != null) return subtblList; 

        // Returns null, not an empty array, when there are no sub-tables; toString and
        // showTableConfig test for null.
        if(subtblsize() == 0) {
            return null;
        }
        // The order follows HashMap iteration, not the order in which the names were added.
        Object[] values = subTblMap.values().toArray();
        String[] tbllist = new String[values.length];
        System.arraycopy(values, 0, tbllist, 0, values.length);
        subtblList = tbllist;
        return subtblList;
    }

    /**
     * Returns true if the table has sub-tables to be created.
     * @return true if table contains sub-tables.
     */
    public boolean hasSubTable() {
        // Only a plain BASE_TABLE counts, so BASE_SUB_TABLE returns false here even when it has
        // sub-tables.
        return (this.getCtgy() == BASE_TABLE && subtblsize() != 0);
    }

    /**
     * Returns true if the table is a sub-table.
     * @return true if the table is a sub-table.
     */
    public boolean isSubTable() {
        // Needs both the SUB_TABLE category and a base table name.
        return (this.getCtgy() == SUB_TABLE && this.getBaseTableName() != null);
    }
    /**
     * Returns the number of columns set for the table.
     * @return int of the table size.
     */
    public int size() {
        // Column maps are created on the first addColumnDef, so a null map means no columns.
        return (nfColMap == null) ? 0 : nfColMap.size();
    }

    /**
     * Returns the number of sub-tables set for the table.
     * @return int of the sub-table count.
     */
    public int subtblsize() {
        return (subTblMap == null) ? 0 : subTblMap.size();
    }

    public int indexsize() {
        return (colIndexMap == null) ? 0 : colIndexMap.size();
    }
    /**
     * Sets Columns key parameters used for table mapping.
     * @param matchAllF key parameters used for the table
     */
    public void setMatchAllFields(String[] matchAllF) {
        this.matchAllF = matchAllF;
    }

    /**
     * Return Columns key parameters used for table mapping.
     * @return String[] key parameters used for the table
     */
    public String[] getMatchAllFields() {
        return matchAllF;
    }

    /**
     * Sets Columns key parameters used for table mapping.
     * @param matchAnyF key parameters used for the table
     */
    public void setMatchAnyFields(String[] matchAnyF) {
        this.matchAnyF = matchAnyF;
    }

    /**
     * Return Columns key parameters used for table mapping.
     * @return String[] key parameters used for the table
     */
    public String[] getMatchAnyFields() {
        return matchAnyF;
    }
    
    /**
     * Returns the column of the table with the given name.
     * @param colName column name
     */
    public NFColumnDef getColumn(String colName) {
        try {
            // An unknown name gives a null key, which TreeMap rejects with NullPointerException;
            // the catch prints the trace and the method returns null.
            return (size() == 0) ? null : nfColMap.get( nameIdMap.get(colName) );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the column of the table with the given sequence number.
     * @param cid sequence number of the column
     */
    public NFColumnDef getColumn(Integer cid) {
        // The size check covers maps that were never created.
        return (size() == 0) ? null : nfColMap.get(cid);
    }

    /**
     * Returns the index value configured for the column id, or null.
     * @param cid column id
     */
    private Integer getColumnIndex(Integer cid) {
        // Returns null when no explicit index was given for this column id.
        Object o = (indexsize() == 0) ? null : colIndexMap.get(cid);
        return (o == null) ? null : (Integer) o;
    }

    /**
     * Returns the index value of the column.
     * @param col column
     */
    public int getColumnIndex(NFColumnDef col) {
        // An index given through addColumnDef, keyed by column id, takes precedence over the
        // column's own index; the templates treat -1 as no index.
        Integer index = getColumnIndex(col.getId());
        return (index == null) ? col.getColumnIndex() : index.intValue();
    }

    /**
     * Built once from nfColMap in ascending sequence order, and later calls keep the first
     * snapshot; at least one column must be added first, since nfColMap is null before that.
     */
    public void setColumnList() {
        if(columnList == null) {
            Object[] values = nfColMap.values().toArray();
               NFColumnDef[] collist = new NFColumnDef[values.length];
               System.arraycopy(values, 0, collist, 0, values.length);
            columnList = collist;
        }
    }

    /**
     * Returns the columns defined for the table.
     */
    public NFColumnDef[] getColumnList() {
        return columnList;
    }

    /**
     * Adds column to the columns of the table.
     * @param col column to be added
     */
    public void addColumnDef(Integer seqNo, NFColumnDef col) {
        addColumnDef(seqNo, null, col);
    }

    /**
     * Null columns are ignored. The first column creates all three maps, a reused seqNo replaces
     * the column at that position, and index, when given, is keyed by column id rather than by
     * sequence number.
     */
    public void addColumnDef(Integer seqNo, Integer index, NFColumnDef col) {
        if(col == null ) return;
        if(size() == 0) {
            nameIdMap = new HashMap<String, Integer>();
            nfColMap  = new TreeMap<Integer, NFColumnDef>();
            colIndexMap = new TreeMap<Integer, Integer>();
        } else {
            NFColumnDef prevObj = nfColMap.get(seqNo);
            if(prevObj != null) {
               nameIdMap.remove(prevObj.getName());
            }
        }
        nfColMap.put(seqNo, col);
        // Name lookup goes name to sequence number to column, so getColumn(String) depends on this
        // entry.
        nameIdMap.put(col.getName(),seqNo);
        if(index != null) {
            colIndexMap.put(col.getId(), index);
        }
    }

    /**
     * Moves the column to the disabled columns of the table.
     * @param seqno sequence number of the column
     */
    public void disableColumn(Integer seqno, String dbType) {
        // The column is kept in exclColMap under its seqno, so enableColumn can restore it at the
        // same position.
        if(seqno == null || size()==0) return;
        if(exclColMap == null) exclColMap = new TreeMap<Integer, NFColumnDef>();
        NFColumnDef col = getColumn(seqno);
        if(col != null) {
           exclColMap.put(seqno, col);
           removeColumnDef(col.getName());
           // Rebuilds the enabled-column arrays and the query template for dbType.
           reinit(dbType);
        }
    }

    /**
     * Returns null for a null seqno or when no column has been disabled.
     */
    public NFColumnDef getExclColumn(Integer seqno) {
        if(seqno == null || exclColMap == null || exclColMap.size()==0) return null;
        return exclColMap.get(seqno);
    }

    /**
     * Only a column disabled earlier can be enabled, and other seqnos are ignored; it is restored
     * without an explicit index.
     */
    public void enableColumn(Integer seqno, String dbType) {
        NFColumnDef col = getExclColumn(seqno);
        if(col != null) {
           addColumnDef(seqno,col);
           exclColMap.remove(seqno);
           reinit(dbType);
        }
    }

    /**
     * Removes the column from the columns of the table.
     * @param colname name of the column to be removed
     */
    public void removeColumnDef(String colname) {
        // An unknown or null name leaves the maps unchanged.
        if(colname == null || size()==0) return;
        Integer seqNo = nameIdMap.get(colname);
        NFColumnDef col  = (seqNo == null) ? null : nfColMap.remove(seqNo);
        if(col != null) {
           nameIdMap.remove(col.getName());
        }
    }

    /**
     * Returns the array of the NFColumnDef of the table.
     * @return NFColumnDef[] Array of NFColumnDef vector
     */
    public NFColumnDef[] getTableColumns() {
        return tableCols;
    }

    public NFDataFormatizer[] getColumnFormaters() {
        return fmtList;
    }

    /**
     * Builds tableCols and fmtList in step, so fmtList[i] is the formatizer for tableCols[i];
     * columns with no data type for dbType are left out of both.
     */
    private void setTableColumns(String dbType) {
       NFColumnDef[] cols = getColumnList();
       ArrayList<NFColumnDef> list = new ArrayList<NFColumnDef>();
       ArrayList<NFDataFormatizer> fmtlist = new ArrayList<NFDataFormatizer>();
       NFDataFormatCatalog fmtCtlg = NFDataFormatCatalog.getInstance();
       NFColumnDef col  = null;
       String dType = null;
       String fname = null;
       for( int i=0;i < cols.length; i++ ) {
           col      =  cols[i];
           dType    = cols[i].getDataType(dbType);
           // Columns without a data type for this database are skipped
           if( dType == null || "".equals(dType)) continue;
           String colDefVal = cols[i].getDefValue(dbType);
           if(colDefVal != null && !"".equals(colDefVal)) {
               // A database-specific default replaces the column default; a null or empty one
               // keeps the existing default.
               cols[i].setDefaultValue(colDefVal);
           }
           list.add(col);
           fname    = cols[i].getFormatizerName(dbType);
           fmtlist.add(fmtCtlg.getFormatizer(fname));
       }
       // With no usable columns both arrays keep their earlier values, which are null after
       // clearAll.
       if(list.size() > 0 ) {
           Object[] values = list.toArray();
            NFColumnDef[] collist = new NFColumnDef[values.length];
            System.arraycopy(values, 0, collist, 0, values.length);
            tableCols = collist;
            Object[] fmts = fmtlist.toArray();
            fmtList   = new NFDataFormatizer[fmts.length];
            System.arraycopy(fmts, 0, fmtList, 0, fmts.length);
       }
    }

    /**
     * An unknown dbType leaves queryTemp null.
     */
    private void initTableQuery(String dbType) {
       if(tableCols == null )  setTableColumns(dbType);

       if("MSSQL".equalsIgnoreCase(dbType)) {
            queryTemp = getQryTemplateMssql();
       }else if("PSQL".equalsIgnoreCase(dbType)) {
            queryTemp = getQryTemplatePsql();
       } else if("VW".equalsIgnoreCase(dbType)) {
            queryTemp = getQryTemplateVW();
       } else if("MYSQL".equalsIgnoreCase(dbType)) {
            queryTemp = getQryTemplateMySql();
       }
    }

    /**
     * clearAll must run first: setTableColumns rebuilds tableCols only when called, and every
     * query template returns the cached queryTemp whenever it is non-null, so skipping the reset
     * would keep the old columns and query.
     */
    public void reinit(String dbType) {
        clearAll();
        setColumnList();
        setTableColumns(dbType);
        // The MySQL load clause is built from the fresh tableCols before the query template.
        if("MYSQL".equalsIgnoreCase(dbType)) getMySqlInsertColumns();
        initTableQuery(dbType);
        nfLogger.info(" NFTable Create Query Template DB:"+ dbType + " Query: "+ getCreateTableQuery(dbType));
    }

    /**
     * Clears the table columns, formatizers and query template
     */
    private void clearAll() {
       //Re-initializing the table querys
       tableCols = null;
       fmtList   = null;
       queryTemp = null;
       columnList = null;
       insertColMysql = null;
    }

    /**
     * Returns the create table query for the given database type.
     * @return create table query, or null for an unknown database type.
     */
    public String getCreateTableQuery(String dbType) {
       // When dbType is unknown, the columns may still be built but null is returned.
       if(tableCols == null) setTableColumns(dbType);
       if("MSSQL".equalsIgnoreCase(dbType)) {
            return getQryTemplateMssql();
       }else if("PSQL".equalsIgnoreCase(dbType)) {
            return getQryTemplatePsql();
       } else if("VW".equalsIgnoreCase(dbType)) {
            return getQryTemplateVW();
       } else if("MYSQL".equalsIgnoreCase(dbType)) {
            return getQryTemplateMySql();
       }
       return null;
    }

    /**
     * Returns the create table query for Vectorwise.
     */
    private String getQryTemplateVW() {
        // queryTemp is one cache shared by all four templates, so it holds the query of a single
        // database type at a time; reinit clears it.
        if(queryTemp != null) return queryTemp;
        String tableName = getTableName();
        NFColumnDef[] cols = getTableColumns();
        StringBuilder qry = new StringBuilder(); 
        qry.append(" CREATE TABLE ").append(tableName).append(" (");
        // cols[0] is read before the loop and every later column is prefixed with a comma, e.g. "
        // CREATE TABLE T (a x,b y ) with structure=vectorwise".
        NFColumnDef col = cols[0];
        qry.append(col.getName()).append(" ").append(col.getDataType("VW"));
        for (int i = 1; i < cols.length; i++) {
            col = cols[i];
            qry.append("," + col.getName()).append(" ").append(col.getDataType("VW"));
        }
        qry.append(" ) with structure=vectorwise");
        return (queryTemp = qry.toString()); 
    }

    /**
     * Returns the create table query, with index statements, for MSSQL.
     */
    private String getQryTemplateMssql() {
        if(queryTemp != null) return queryTemp;
        String tableName = getTableName();
        NFColumnDef[] cols = getTableColumns();
        StringBuilder qry = new StringBuilder(); 
        // For table T the two parts give " IF NOT EXISTS (select * from sysobjects where name='T'
        // and xtype='U') CREATE TABLE T (".
        qry.append(MSSQL_CREATE_STMT1).append(tableName).append("'");
        qry.append(MSSQL_CREATE_STMT2).append(tableName).append(" ("); 
        StringBuilder indexqry = new StringBuilder();
        
        NFColumnDef col = cols[0];
        qry.append(col.getName()).append(" ").append(col.getDataType("MSSQL"));
        int cindex = -1;
        boolean hasIndex=false;
        cindex = getColumnIndex(col);
        if(cindex != -1) {
           // Index names carry the column's index value, so index 2 on table T gives "T_IDX2 ON T
           // ([col])".
           indexqry.append(CREATE_INDEX_MSSQL).append(tableName
                    + "_IDX" + cindex).append(" ON " + tableName + " ([" + col.getName() + "])");
           hasIndex = true;
        }
        for (int i = 1; i < cols.length; i++) {
            col = cols[i];
            qry.append("," + col.getName()).append(" ").append(col.getDataType("MSSQL"));
            cindex = getColumnIndex(col);
            if(cindex != -1) {
               indexqry.append(CREATE_INDEX_MSSQL).append(tableName
                    + "_IDX" + cindex).append(" ON " + tableName + " ([" + col.getName() + "])");
               hasIndex = true;
            }
        }
        qry.append(")");
        if(hasIndex) {
            qry.append(indexqry.toString());
            // indexed is set only as a side effect of building the MSSQL, PostgreSQL or MySQL
            // template, so hasIndex reports true only after such a query has been built.
            this.indexed = Boolean.TRUE;
        }
        qry.append(";");
        return (queryTemp = qry.toString()); 
    }

    /**
     * Returns the create table query, with index statements, for PostgreSQL.
     */
    private String getQryTemplatePsql() {
        if(queryTemp != null) return queryTemp;
        NFColumnDef[] cols = getTableColumns();
        String tableName = getTableName();
        StringBuilder qry = new StringBuilder(); 
        StringBuilder indexqry = new StringBuilder(); 
        qry.append(CREATE_IF_NOT_EXIST).append(tableName).append(" (");
        NFColumnDef col = cols[0];
        qry.append(col.getName()).append(" ").append(col.getDataType("PSQL"));
        int cindex = -1;
        boolean hasIndex=false;
        cindex = getColumnIndex(col);
        if(cindex != -1) {
           // Each index statement ends in its own semicolon and follows the closing ");" of the
           // create, e.g. "...(a x,b y); CREATE INDEX T_IDX1 ON T (a);".
           indexqry.append(CREATE_INDEX_PSQL).append(tableName
                    + "_IDX" + cindex).append(" ON " + tableName + " (" + col.getName()+");");
           hasIndex = true;
        }
        for (int i = 1; i < cols.length; i++) {
            col = cols[i];
            qry.append("," + col.getName()).append(" ").append(col.getDataType("PSQL"));
            cindex = getColumnIndex(col);
            if(cindex != -1) {
               indexqry.append(CREATE_INDEX_PSQL).append(tableName
                    + "_IDX" + cindex).append(" ON " + tableName + " (" + col.getName()+");");
               hasIndex = true;
            }
        }
        qry.append(");");
        if(hasIndex) {
            qry.append(indexqry.toString());
            this.indexed = Boolean.TRUE;
        }
        return (queryTemp = qry.toString()); 
    }

    /**
     * Returns the create table query, with index definitions, for MySQL.
     */
    private String getQryTemplateMySql() {
        if(queryTemp != null) return queryTemp;
        NFColumnDef[] cols = getTableColumns();
        String tableName = getTableName();
        StringBuilder qry = new StringBuilder(); 
        qry.append(CREATE_IF_NOT_EXIST).append(tableName).append(" (");
        StringBuilder indexqry = new StringBuilder();
        
        // With columns a and b and an index on a, the result is "(a x,b y,INDEX(a)) TYPE=MyISAM
        // DELAY_KEY_WRITE=1 ;".
        NFColumnDef col = cols[0];
        qry.append(col.getName()).append(" ").append(col.getDataType("MYSQL"));
        int cindex = -1;
        boolean hasIndex=false;
        cindex = getColumnIndex(col);
        if(cindex != -1) {
           indexqry.append(",INDEX("+col.getName()+")");
           hasIndex = true;
        }
        for (int i = 1; i < cols.length; i++) {
            col = cols[i];
            cindex = getColumnIndex(col);
            qry.append("," + col.getName()).append(" ").append(col.getDataType("MYSQL"));
            if(cindex != -1) {
               indexqry.append(",INDEX("+col.getName()+")");
               hasIndex = true;
            }
        }
        if(hasIndex) {
            qry.append(indexqry.toString());
            this.indexed = Boolean.TRUE;
        }
        qry.append(") TYPE=MyISAM DELAY_KEY_WRITE=1 ;");
        return (queryTemp = qry.toString()); 
    }

    /**
     * Returns the line terminator and column clause used to load data into
     * the MySQL table. varbinary columns are read into variables and
     * converted with INETIPV6_PTON.
     */
    public String getMySqlInsertColumns() {
        // Built from tableCols and cached in insertColMysql until reinit; later calls return the
        // cached text.
        if(insertColMysql != null) return insertColMysql;
        NFColumnDef[] cols = getTableColumns();
        StringBuffer ipV6Col = new StringBuffer();
        String osName = System.getProperty("os.name");
        ipV6Col.append("LINES TERMINATED BY '");
        // The clause holds the escape text \r\n on hosts whose os.name does not start with Linux
        // and \n on Linux hosts; MySQL interprets the escapes.
        if(!osName.startsWith("Linux")){
            ipV6Col.append("\\r");
        }
        // The first column is always listed by name, even when its type is varbinary; the variable
        // check starts at the second column.
        ipV6Col.append("\\n'("+cols[0].getName());
        StringBuilder varStr = new StringBuilder();
        boolean isFirstVar = false;
        // j always equals i-1, so for columns a, b (varbinary), c the clause reads "(a,@var0,c)
        // set b = INETIPV6_PTON(@var0)".
        for(int i=1,j=0; i < cols.length; i++,j++) {
            if(cols[i].getDataType("MYSQL").contains("varbinary")) {
                ipV6Col.append(",@var"+j);
                // The first converted column opens the SET clause and later ones are joined with
                // commas.
                if(!isFirstVar) {
                    isFirstVar = true;
                    varStr.append(" set "+cols[i].getName()+" = "+"INETIPV6_PTON(@var"+j+")");
                }else
                   varStr.append(", "+cols[i].getName()+" = "+"INETIPV6_PTON(@var"+j+")");
            }else
                ipV6Col.append(","+cols[i].getName());
        }
        ipV6Col.append(")").append(varStr.toString());
        insertColMysql = ipV6Col.toString();
        return insertColMysql;
    }

    /**
     * String represertation of Table
     * @return content of the table.
     */
    public String toString() {
        StringBuilder content = new StringBuilder();
        // The meta table and columnList are dereferenced without null checks, so both must be set
        // before calling.
        content.append("<NFTableDef ID=\"" + this.getId() + "\" NAME=\"" + this.getName()
                   + "\" TABLE_NAME=\""+this.getTableName()+"\" META_TABLE=\"" + this.getNFMetaTable().getMetaTableName() +"\"");
        if(this.getBaseTableName() != null) {
           content.append(" BASE_TABLE=\"" + this.getBaseTableName() + "\"" );
        }
        if(this.getSubTableList() != null) {
            String[] list = this.getSubTableList();
            StringBuilder subtbl = new StringBuilder();
            for(int j=0;j<list.length; j++) {
                if(j > 0) subtbl.append(",");
                subtbl.append(list[j]);
            }
            content.append(" SUB_TABLE=\"" + subtbl.toString() + "\"");
        }
        content.append(" IS_LOOKUP=\""+ this.isLookUp() + "\"");
        StringBuilder keyFContent = new StringBuilder();
        String[] matchFlds = this.getMatchAllFields();
        if(matchFlds != null) {
            // Names are joined with commas, so {a, b} gives MATCH_FIELDS="a,b".
            keyFContent.append(matchFlds[0]);
            for(int j=1;j<matchFlds.length; j++) {
                keyFContent.append("," + matchFlds[j]);
            }
            content.append(" MATCH_FIELDS=\"" + keyFContent.toString() + "\"");
        }
        content.append(">\r\n<ColumnDetails>\r\n");
        NFColumnDef[] collist = this.getColumnList();
        // Lists every defined column, including those with no data type for the current database.
        for(int i=0; i< collist.length; i++){
            content.append("        " + collist[i].toString() + "\r\n");
        }
        content.append("</ColumnDetails>\r\n");
        content.append("</NFTableDef>");
        return content.toString();
    }

    /**
     * Returns the table configuration with the columns enabled for the table
     * @param dbType Database Type
     * @return table configuration
     */
    public String showTableConfig(String dbType) {
        StringBuilder content = new StringBuilder();
        content.append("<NFTableDef ID=\"" + this.getId() + "\" NAME=\"" + this.getName()
                   + "\" TABLE_NAME=\""+this.getTableName()+"\" META_TABLE=\"" + this.getNFMetaTable().getMetaTableName() +"\"");
        if(this.getBaseTableName() != null) {
           content.append(" BASE_TABLE=\"" + this.getBaseTableName() + "\"" );
        }
        if(this.getSubTableList() != null) {
            String[] list = this.getSubTableList();
            StringBuilder subtbl = new StringBuilder();
            for(int j=0;j<list.length; j++) {
                if(j > 0) subtbl.append(",");
                subtbl.append(list[j]);
            }
            content.append(" SUB_TABLE=\"" + subtbl.toString() + "\"");
        }
        content.append(" IS_LOOKUP=\""+ this.isLookUp() + "\"");
        StringBuilder keyFContent = new StringBuilder();
        String[] matchall = this.getMatchAllFields();
        if(matchall != null) {
            keyFContent.append(matchall[0]);
            for(int j=1;j<matchall.length; j++) {
                keyFContent.append("," + matchall[j]);
            }
            content.append(" MATCH_ALL=\"" + keyFContent.toString() + "\"");
        }
        content.append(">\r\n<ColumnDetails>\r\n");
        // Lists only tableCols, so it must be built first; only columns with a data type for the
        // database appear.
        NFColumnDef[] collist = this.getTableColumns();
        for(int i=0; i< collist.length; i++){
            // CID is the position in tableCols, counting from 1, not the sequence number.
            content.append("        CID=\"" + (i+1) + "\"    " + collist[i].toString() + "\r\n");
        }
        content.append("</ColumnDetails>\r\n");
        content.append("</NFTableDef>");
        return content.toString();
    }
}
