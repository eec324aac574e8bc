// Stand-in for the monitoring host's RelationalManagedObject: the SQL mapping that subclasses extend with
// the statements for their own table. The host's common managed-object table is not part of this server,
// so the base adds no statements of its own and reads no extra properties.
package com.adventnet.nms.store.relational;

import com.adventnet.nms.store.DBInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class RelationalManagedObject {

    protected RelationalAPI relapi;

    public void init(RelationalAPI relapi) {
        this.relapi = relapi;
    }

    public Vector getStatementsForGet(String[] args) {
        return new Vector();
    }

    public Vector getStatementsForAdd(DBInterface dbObj) {
        return new Vector();
    }

    public Vector getStatementsForUpdate(DBInterface dbObj) {
        return new Vector();
    }

    public Vector getStatementsForDelete(DBInterface dbObj) {
        return new Vector();
    }

    public Vector getCustomStatements(DBInterface dbObj, String[] args) {
        return new Vector();
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, String key) {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, PreparedStatement ps) {
    }

    public void fillCustomProperties(DBInterface dbObj, ResultSet rs, int id) {
    }

    /** Values are bound as statement parameters, so a string needs no conversion. */
    protected String db2str(String value) {
        return value;
    }
}
