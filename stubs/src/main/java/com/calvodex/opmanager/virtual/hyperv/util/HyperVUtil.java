// Stand-in for the monitoring host's HyperVUtil: reads and marks the stored Hyper-V discovery (the
// HyperVTables, with HyperVEntityMOMap joining entities to ManagedObject by MOID and to HyperVHostProps /
// HyperVVMProps by ENTITYID = HOSTID / VMID).
package com.calvodex.opmanager.virtual.hyperv.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HyperVUtil {

    private static final HyperVUtil INSTANCE = new HyperVUtil();
    private static final String MAP = HyperVTables.HYPERVENTITYMOMAP.NAME();
    private static final String HOST = HyperVTables.HYPERVHOSTPROPS.NAME();
    private static final String VM = HyperVTables.HYPERVVMPROPS.NAME();

    public static HyperVUtil getInstance() {
        return INSTANCE;
    }

    private static List<Map<String, Object>> rows(String sql, Object... params) {
        try {
            return OpManagerDBUtil.getInstance().queryRows(sql, params);
        } catch (SQLException e) {
            VirtualLogger.logHyperVError(1, "Cannot read the Hyper-V tables", e);
            return new ArrayList<Map<String, Object>>();
        }
    }

    /** A host's stored rows: properties, CPUs, disks and NICs. */
    public DataObject getHyperVHostObjectDO(String hostName) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table(HOST));
        HyperVTables[] parts = {HyperVTables.HYPERVHOSTCPUINSTANCE, HyperVTables.HYPERVHOSTDISKPROPS, HyperVTables.HYPERVHOSTNICPROPS};
        sq.addSelectColumn(new Column(HOST, "*"));
        for (HyperVTables t : parts) {
            sq.addSelectColumn(new Column(t.NAME(), "*"));
            sq.addJoin(new Join(HOST, t.NAME(), new String[] {"HOSTID"}, new String[] {"HOSTID"}, Join.LEFT_JOIN));
        }
        sq.setCriteria(new Criteria(new Column(HOST, "HOSTNAME"), hostName, QueryConstants.EQUAL));
        return DataAccess.get(sq);
    }

    /** A VM's stored rows: properties, CPUs, disks, NICs and resource sharing. */
    public DataObject getHyperVVMObjectDO(String vmName) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table(VM));
        HyperVTables[] parts = {HyperVTables.HYPERVVMCPUINSTANCE, HyperVTables.HYPERVVMDISKSHARE, HyperVTables.HYPERVVMNICPROPS,
                HyperVTables.HYPERVVMRESSHARING};
        sq.addSelectColumn(new Column(VM, "*"));
        for (HyperVTables t : parts) {
            sq.addSelectColumn(new Column(t.NAME(), "*"));
            sq.addJoin(new Join(VM, t.NAME(), new String[] {"VMID"}, new String[] {"VMID"}, Join.LEFT_JOIN));
        }
        sq.setCriteria(new Criteria(new Column(VM, "VMNAME"), vmName, QueryConstants.EQUAL));
        return DataAccess.get(sq);
    }

    /** Every VM entity with its managed object. */
    public DataObject getHyperVVMListDO() throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table(MAP));
        sq.addSelectColumn(new Column(MAP, "*"));
        sq.addSelectColumn(new Column("ManagedObject", "*"));
        sq.addJoin(new Join(MAP, "ManagedObject", new String[] {"MOID"}, new String[] {"MOID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(new Column(MAP, "ENTITYTYPE"), "HyperV-VM", QueryConstants.EQUAL));
        return DataAccess.get(sq);
    }

    /** The stored VMs of a host. */
    public DataObject getVmManagedObjectDO(Long hostId) throws DataAccessException {
        return DataAccess.get(VM, new Criteria(new Column(VM, "HOSTID"), hostId, QueryConstants.EQUAL));
    }

    public void updateMarkForDelete(List<String> vmNames, Long hostId) throws SQLException {
        for (String vm : vmNames) {
            OpManagerDBUtil.getInstance().update("UPDATE " + VM + " SET MARKFORDELETE=true WHERE HOSTID=? AND VMNAME=?", hostId, vm);
        }
    }

    /** The managed object names of the named VMs of a host. */
    public List<String> getVmManagedObjectNames(List<String> vmNames, Long hostId) {
        List<String> names = new ArrayList<String>();
        for (String vm : vmNames) {
            for (Map<String, Object> r : rows("SELECT ManagedObject.NAME FROM " + VM + " INNER JOIN " + MAP + " ON " + MAP + ".ENTITYID=" + VM
                    + ".VMID INNER JOIN ManagedObject ON ManagedObject.MOID=" + MAP + ".MOID WHERE " + VM + ".HOSTID=? AND " + VM + ".VMNAME=?",
                    hostId, vm)) {
                names.add(String.valueOf(r.get("NAME")));
            }
        }
        return names;
    }

    /** Stops the polling of the named devices (PolledData.ACTIVE false). */
    public void updatePolledDataParamas(List<String> moNames) throws SQLException {
        for (String mo : moNames) {
            OpManagerDBUtil.getInstance().update("UPDATE PolledData SET ACTIVE='false' WHERE AGENT=?", mo);
        }
    }

    public void updateHyperVEntityMOMap(String entityName, long moId) throws SQLException {
        OpManagerDBUtil.getInstance().update("UPDATE " + MAP + " SET MOID=? WHERE ENTITYNAME=?", moId, entityName);
    }

    /** Host name to its HOSTNAME, HOSTTYPE, MOID and MANAGED ("true"/"false"), for the host of the managed object. */
    public Map<String, Map<String, Object>> getHyperVHostPropsForPoll(String moName) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> r : rows("SELECT " + HOST + ".HOSTNAME, " + HOST + ".HOSTTYPE, " + MAP + ".MOID, ManagedObject.MANAGED FROM "
                + HOST + " INNER JOIN " + MAP + " ON " + MAP + ".ENTITYID=" + HOST + ".HOSTID INNER JOIN ManagedObject ON ManagedObject.MOID="
                + MAP + ".MOID WHERE ManagedObject.NAME=?", moName)) {
            r.put("MANAGED", String.valueOf(r.get("MANAGED")));
            m.put(String.valueOf(r.get("HOSTNAME")), r);
        }
        return m;
    }

    /** VM name to its UUID, VMNAME, VMID, MOID and MANAGED ("true"/"false"), for the VM of the managed object. */
    public Map<String, Map<String, Object>> getHyperVVMPropsForPoll(String moName) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> r : rows("SELECT " + VM + ".UUID, " + VM + ".VMNAME, " + VM + ".VMID, " + MAP + ".MOID, ManagedObject.MANAGED FROM "
                + VM + " INNER JOIN " + MAP + " ON " + MAP + ".ENTITYID=" + VM + ".VMID INNER JOIN ManagedObject ON ManagedObject.MOID="
                + MAP + ".MOID WHERE ManagedObject.NAME=?", moName)) {
            r.put("MANAGED", String.valueOf(r.get("MANAGED")));
            m.put(String.valueOf(r.get("VMNAME")), r);
        }
        return m;
    }

    public List<String> getHyperVHostNames() {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> r : rows("SELECT HOSTNAME FROM " + HOST)) {
            names.add(String.valueOf(r.get("HOSTNAME")));
        }
        return names;
    }

    /** Host name to Properties with "name", the host's managed object name. */
    public Map<String, Properties> getHostMoProps(String hostName) {
        return props("SELECT " + HOST + ".HOSTNAME AS KEYNAME, ManagedObject.NAME AS VALUENAME FROM " + HOST + " INNER JOIN " + MAP + " ON "
                + MAP + ".ENTITYID=" + HOST + ".HOSTID INNER JOIN ManagedObject ON ManagedObject.MOID=" + MAP + ".MOID WHERE " + HOST
                + ".HOSTNAME=?", hostName);
    }

    /** Managed object name to Properties with "name", the Hyper-V host name. */
    public Map<String, Properties> getMoHostprops(String moName) {
        return props("SELECT ManagedObject.NAME AS KEYNAME, " + HOST + ".HOSTNAME AS VALUENAME FROM " + HOST + " INNER JOIN " + MAP + " ON "
                + MAP + ".ENTITYID=" + HOST + ".HOSTID INNER JOIN ManagedObject ON ManagedObject.MOID=" + MAP + ".MOID WHERE ManagedObject.NAME=?",
                moName);
    }

    private static Map<String, Properties> props(String sql, String key) {
        Map<String, Properties> m = new HashMap<String, Properties>();
        for (Map<String, Object> r : rows(sql, key)) {
            Properties p = new Properties();
            p.setProperty("name", String.valueOf(r.get("VALUENAME")));
            m.put(String.valueOf(r.get("KEYNAME")), p);
        }
        return m;
    }

    /** The Windows credential associated with a device (WMICredentialMap to CredentialManager), "" when none. */
    public static String getAssociatedCredentials(String moName) {
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT CredentialManager.CREDENTIALNAME FROM ManagedObject INNER JOIN"
                + " WMICredentialMap ON ManagedObject.MOID=WMICredentialMap.MOID INNER JOIN CredentialManager ON"
                + " WMICredentialMap.CREDENTIALID=CredentialManager.CREDENTIALID WHERE ManagedObject.NAME=?", moName);
        return n == null ? "" : n.toString();
    }

    /** The names of the stored VMs of a host. */
    public static List<String> getVMsForHyperVHost(String hostName) {
        List<String> vms = new ArrayList<String>();
        for (Map<String, Object> r : rows("SELECT " + VM + ".VMNAME FROM " + VM + " INNER JOIN " + HOST + " ON " + HOST + ".HOSTID=" + VM
                + ".HOSTID WHERE " + HOST + ".HOSTNAME=?", hostName)) {
            vms.add(String.valueOf(r.get("VMNAME")));
        }
        return vms;
    }
}
