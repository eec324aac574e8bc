/*
 * Saves the Hyper-V host and VM data held in hostObj and vmObjMap to the database through
 * DataAccess, choosing between inserting new rows and refreshing rows already stored. When
 * NmsUtil.getServerRole() returns 2, each add, update or delete is also passed to MonitorNotifier
 * with code 318. Both the host path and the VM path first resolve an entity row in
 * HYPERVENTITYMOMAP through updateHyperVEntityMOMap. The ENTITYID of that row becomes the host or
 * VM id that keys that entity's property, CPU, disk, NIC and (for VMs) resource rows, which are
 * gathered in one DataObject and written in a single call. HyperVVMObjectToDB also resolves or
 * discovers a managed object per VM, and flags host VMs absent from this run with
 * updateMarkForDelete. VM rows take HOSTID from hostObj, and disk-share rows are matched against
 * hostObj's disk props, so the host data must be filled in before the VM path runs.
 */
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVEntityObject;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVHostObject;
import com.calvodex.opmanager.virtual.hyperv.etypes.HyperVVMObject;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVTables;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.util.VMDiscoveryStatus;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class HyperVDiscoveryPersistence {
    /**
     * Shared by the host and VM paths: the host path sets its MO id and host id, and the VM path
     * reads the host id, DNS name, host MO id and disk props from it.
     */
    protected HyperVHostObject hostObj = new HyperVHostObject();
    /**
     * Holds the VMs to persist, keyed by the string the VM loop logs as the uuid.
     * HyperVVMObjectToDB does nothing at all when this map is empty, and that includes skipping
     * the mark-for-delete step.
     */
    protected Map<String, HyperVVMObject> vmObjMap = new HashMap<>();

    /**
     * Entry point for the host. It reads any stored DataObject for hostObj's host name, then adds
     * or updates. Exceptions are logged and swallowed, so callers get no sign of failure.
     */
    public void updateHyperVHostObjectToDB(boolean isUpdate) {
        try {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence called for " + (isUpdate ? "update" : "add"));
            VirtualLogger.logHyperVOut(1, "HyperV Host data print ::::" + hostObj.print());
            DataObject hostDO = HyperVUtil.getInstance().getHyperVHostObjectDO(hostObj.getHostName());
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence hostDO ::::" + hostDO);
            // Three cases. If nothing is stored and isUpdate is false, the host is added. If
            // isUpdate is true, it is updated, even when nothing is stored, in which case the
            // updaters add fresh rows to the empty DataObject. If rows are stored and isUpdate is
            // false, nothing is written.
            if (hostDO.isEmpty() && !isUpdate) {
                addHyperVHostObject();
            }
            else if (isUpdate) {
                updateHyperVHostObject(hostDO);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception while updateHyperVHostObjectToDB", ex);
        }
    }

    /**
     * Writes the entity map row first, because its ENTITYID becomes the HOSTID of every property,
     * CPU, disk and NIC row built afterwards. All of those rows go into one new DataObject and are
     * saved in one DataAccess.add.
     */
    private void addHyperVHostObject() {
        final DataObject hostDO = (DataObject)new WritableDataObject();
        // -1 marks "no entity id obtained yet". If anything fails before the id is read,
        // deleteHostObject sees -1 and deletes nothing.
        Long hostId = -1L;
        try {
            VirtualLogger.logHyperVOut(1, "HyperV discovery addHyperVHostObject hostObj Moid::::" + hostObj.getHostMoid() + "::hostName::" + hostObj.getHostName());
            // Copying the host MO id into the entity object means updateHyperVEntityMOMap only
            // falls back to a DNS-based managed object lookup when that MO id is null.
            hostObj.setMOId(hostObj.getHostMoid());
            final DataObject dObj = this.updateHyperVEntityMOMap(this.hostObj);
            // The id comes from the first HYPERVENTITYMOMAP row of whatever DataObject
            // updateHyperVEntityMOMap returns: a freshly added row, a refreshed row that held MOID
            // -4, or an existing row left unchanged.
            hostId = (Long)dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME()).get("ENTITYID");
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence host entity added ::::" + this.hostObj.getHostName());
            this.hostObj.setHostId(hostId);
            this.addHyperVHostProps(hostDO, this.hostObj);
            this.addHyperVHostCPUInstance(hostDO, this.hostObj);
            this.addHyperVHostDiskProps(hostDO, this.hostObj);
            this.addHyperVHostNICProps(hostDO, this.hostObj);
            DataAccess.add(hostDO);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendData(hostDO, 318);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception in addHyperVHostObject", ex);
            // Any failure after the id was read, including one during the final add or the
            // notification, removes the entity map rows with that ENTITYID.
            this.deleteHostObject(hostId);
        }
    }

    /**
     * Removes the HYPERVENTITYMOMAP rows selected by this ENTITYID and, on server role 2, sends
     * the same criteria to MonitorNotifier. A hostId of -1 skips both steps. Exceptions are only
     * logged.
     */
    private void deleteHostObject(final Long hostId) {
        try {
            if (hostId != -1L) {
                DataAccess.delete(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYID"), (Object)hostId, 0));
                if (NmsUtil.getServerRole() == 2) {
                    MonitorNotifier.sendDeleteCriteria(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYID"), (Object)hostId, 0), 318);
                }
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception in deleteHostObject", ex);
        }
    }

    /**
     * Finds or creates the entity map row for an entity's name and type. If no row matches, a new
     * row is inserted and the DataObject returned by DataAccess.add is handed back. If rows exist
     * and one carries MOID -4, that row is refreshed by the private overload. If rows exist and
     * none carries -4, the fetched DataObject is returned untouched, so a stored positive MOID is
     * never replaced here. Callers read ENTITYID from the first row of the result.
     */
    protected DataObject updateHyperVEntityMOMap(final HyperVEntityObject entityObj) throws Exception {
        Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYNAME"), (Object)entityObj.getEntityName(), 0);
        criteria = criteria.and(new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "ENTITYTYPE"), (Object)entityObj.getEntityType(), 0));
        final DataObject dObj = DataAccess.get(HyperVTables.HYPERVENTITYMOMAP.NAME(), criteria);
        if (!dObj.isEmpty()) {
            // -4 is the MOID this class stores when no managed object could be resolved, so a row
            // holding it is treated as unresolved and gets another lookup.
            final Iterator itr = dObj.getRows(HyperVTables.HYPERVENTITYMOMAP.NAME(), new Criteria(new Column(HyperVTables.HYPERVENTITYMOMAP.NAME(), "MOID"), (Object)(-4L), 0));
            if (itr.hasNext()) {
                final Row entityRow = (Row)itr.next();
                return this.updateHyperVEntityMOMap(entityRow, entityObj, dObj);
            }
            return dObj;
        }
        else {
            final Row entityRow = new Row(HyperVTables.HYPERVENTITYMOMAP.NAME());
            entityRow.set("ENTITYTYPE", (Object)entityObj.getEntityType());
            entityRow.set("ENTITYNAME", (Object)entityObj.getEntityName());
            // The VM loop sets the MO id before calling here, and the add host path sets it from
            // the host MO id. A null value makes the code resolve one from the entity name.
            Long moId = entityObj.getMOId();
            if (moId == null) {
                // Entity name, then DNS name, then managed object properties. A missing "moId"
                // entry falls back to -4. For example, a name with no managed object is stored
                // with MOID -4 and can be retried on a later pass through the -4 branch above.
                final String dnsName = HyperVDiscoveryUtil.getInstance().getDnsName(entityObj.getEntityName());
                final Map<String, Object> moProps = HyperVDiscoveryUtil.getInstance().getManagedObjectProps(dnsName);
                moId = (Long)moProps.get("moId");
                moId = ((moId != null) ? moId : -4L);
                VirtualLogger.logHyperVOut(1, "Re-Get Moid for Entity::::" + entityObj.getEntityName() + ":Moid:" + moId);
            }
            entityRow.set("MOID", (Object)moId);
            dObj.addRow(entityRow);
            // The notifier receives dObj, which holds the row as built here, while callers get the
            // DataObject returned by DataAccess.add.
            final DataObject addedObj = DataAccess.add(dObj);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendData(dObj, 318);
            }
            return addedObj;
        }
    }

    /**
     * Refreshes an existing entity map row. Unlike the insert branch, an MO id of -4 on the entity
     * object also triggers the DNS lookup. For example, entity MO id -4 with a lookup yielding
     * 1234 stores 1234, and a failed lookup stores -4 again.
     */
    private DataObject updateHyperVEntityMOMap(final Row entityRow, final HyperVEntityObject entityObj, final DataObject dObj) throws Exception {
        entityRow.set("ENTITYTYPE", (Object)entityObj.getEntityType());
        entityRow.set("ENTITYNAME", (Object)entityObj.getEntityName());
        Long moId = entityObj.getMOId();
        if (moId == null || moId == -4L) {
            final String dnsName = HyperVDiscoveryUtil.getInstance().getDnsName(entityObj.getEntityName());
            final Map<String, Object> moProps = HyperVDiscoveryUtil.getInstance().getManagedObjectProps(dnsName);
            moId = (Long)moProps.get("moId");
            moId = ((moId != null) ? moId : -4L);
        }
        entityRow.set("MOID", (Object)moId);
        dObj.updateRow(entityRow);
        // A clone is taken before DataAccess.update, and that clone, not the DataObject passed to
        // update, is what MonitorNotifier.updateData receives.
        final DataObject dObjClone = (DataObject)dObj.clone();
        final DataObject updtObj = DataAccess.update(dObj);
        if (NmsUtil.getServerRole() == 2) {
            MonitorNotifier.updateData(dObjClone, 318);
        }
        return updtObj;
    }

    /**
     * Builds the single HYPERVHOSTPROPS row. DNSNAME is recomputed from the host name through
     * HyperVDiscoveryUtil, not copied from hostObj.getDnsName(), which the VM path uses for the
     * credential lookup.
     */
    private void addHyperVHostProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final Row hostRow = new Row(HyperVTables.HYPERVHOSTPROPS.NAME());
        hostRow.set("HOSTID", (Object)hostObj.getHostId());
        hostRow.set("HOSTNAME", (Object)hostObj.getHostName());
        final String dnsName = HyperVDiscoveryUtil.getInstance().getDnsName(hostObj.getHostName());
        hostRow.set("DNSNAME", (Object)dnsName);
        hostRow.set("UUID", (Object)hostObj.getUUID());
        hostRow.set("HOSTTYPE", (Object)hostObj.getHostType());
        hostRow.set("VENDORNAME", (Object)hostObj.getVendorName());
        hostRow.set("VERSION", (Object)hostObj.getVersion());
        hostRow.set("BUILDNUMBER", (Object)hostObj.getBuildNumber());
        hostRow.set("HARDWAREVENDOR", (Object)hostObj.getHardwareVendor());
        hostRow.set("POWERSTATE", (Object)hostObj.getPowerState());
        hostRow.set("CPUMODEL", (Object)hostObj.getCPUModel());
        hostRow.set("NUMOFCPUCORES", (Object)hostObj.getNumOfCPU());
        hostRow.set("NUMOFLOGICALPROCESSORS", (Object)hostObj.getNumOfLogicalProcessors());
        hostRow.set("AVGCPUSPEEDMHZ", (Object)hostObj.getCPUSpeed());
        hostRow.set("MEMCAPACITYMB", (Object)hostObj.getMemCapacityInMb());
        hostRow.set("NUMOFNICS", (Object)hostObj.getNumOfNICs());
        hostRow.set("LASTSYSUPTIME", (Object)hostObj.getLastSysUpTime());
        hostRow.set("LASTUPDATEDTIME", (Object)hostObj.getLastUpdatedTime());
        dObj.addRow(hostRow);
    }

    /**
     * Adds one HYPERVHOSTCPUINSTANCE row per CPU name, all with the same HOSTID. An empty list
     * adds none. A null list throws, and the caller then removes the entity row.
     */
    private void addHyperVHostCPUInstance(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final List<String> cpuList = hostObj.getCPUProps();
        for (final String cpuName : cpuList) {
            final Row cpuRow = new Row(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME());
            cpuRow.set("HOSTID", (Object)hostObj.getHostId());
            cpuRow.set("CPUNAME", (Object)cpuName);
            dObj.addRow(cpuRow);
        }
    }

    /**
     * Values of the disk map must themselves be maps with the keys diskName, capacityInMB and
     * freeSpaceInMB. The outer keys are not read. A value of another type throws
     * ClassCastException, which sends addHyperVHostObject into its cleanup.
     */
    private void addHyperVHostDiskProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final Map<String, Object> diskProps = hostObj.getDiskProps();
        final Iterator<Map.Entry<String, Object>> itr = diskProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> diskProp = itr.next();
            final Map<String, Object> disk = (Map<String, Object>)diskProp.getValue();
            final Row diskRow = new Row(HyperVTables.HYPERVHOSTDISKPROPS.NAME());
            diskRow.set("HOSTID", (Object)hostObj.getHostId());
            diskRow.set("DISKNAME", (String)disk.get("diskName"));
            diskRow.set("CAPACITYINMB", (Long)disk.get("capacityInMB"));
            diskRow.set("FREESPACEINMB", (Long)disk.get("freeSpaceInMB"));
            dObj.addRow(diskRow);
        }
    }

    /**
     * As with disks, each NIC value is a map read for nicName, vendorDesc, macAddress and
     * driverName. vendorDesc is stored in the DESCRIPTION column.
     */
    private void addHyperVHostNICProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final Map<String, Object> nicProps = hostObj.getNicProps();
        final Iterator<Map.Entry<String, Object>> itr = nicProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> nicProp = itr.next();
            final Map<String, Object> nic = (Map<String, Object>)nicProp.getValue();
            final Row nicRow = new Row(HyperVTables.HYPERVHOSTNICPROPS.NAME());
            nicRow.set("HOSTID", (Object)hostObj.getHostId());
            nicRow.set("NICNAME", (String)nic.get("nicName"));
            nicRow.set("DESCRIPTION", (String)nic.get("vendorDesc"));
            nicRow.set("MACADDRESS", (String)nic.get("macAddress"));
            nicRow.set("DRIVERNAME", (String)nic.get("driverName"));
            dObj.addRow(nicRow);
        }
    }

    /**
     * hostDO is the DataObject already fetched for this host name. The four updaters change it in
     * place, and then it is written with one DataAccess.update. This path does not copy the host
     * MO id into hostObj, so the entity lookup works with whatever MO id hostObj already has. On
     * failure the exception is only logged, and no rows are deleted.
     */
    private void updateHyperVHostObject(final DataObject hostDO) {
        try {
            final DataObject dObj = this.updateHyperVEntityMOMap(this.hostObj);
            final Long hostId = (Long)dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME()).get("ENTITYID");
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence entity updated ::::" + this.hostObj.getHostName());
            this.hostObj.setHostId(hostId);
            this.updateHyperVHostProps(hostDO, this.hostObj);
            this.updateHyperVHostCPUInstance(hostDO, this.hostObj);
            this.updateHyperVHostDiskProps(hostDO, this.hostObj);
            this.updateHyperVHostNICProps(hostDO, this.hostObj);
            final DataObject hostDOClone = (DataObject)hostDO.clone();
            DataAccess.update(hostDO);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.updateData(hostDOClone, 318);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception in updateHyperVHostObject", ex);
        }
    }

    private void updateHyperVHostProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        // The lookup runs inside the in-memory hostDO, not the database, so it only sees rows that
        // getHyperVHostObjectDO loaded.
        final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVHOSTPROPS.NAME(), "HOSTNAME"), (Object)hostObj.getHostName(), 0);
        final Iterator<Row> itr = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVHOSTPROPS.NAME(), criteria);
        // When hostDO has no HYPERVHOSTPROPS row for this host name, a new row is added instead.
        final boolean isUpdate = itr.hasNext();
        final Row hostRow = isUpdate ? itr.next() : new Row(HyperVTables.HYPERVHOSTPROPS.NAME());
        hostRow.set("HOSTID", (Object)hostObj.getHostId());
        hostRow.set("HOSTNAME", (Object)hostObj.getHostName());
        final String dnsName = HyperVDiscoveryUtil.getInstance().getDnsName(hostObj.getHostName());
        hostRow.set("DNSNAME", (Object)dnsName);
        hostRow.set("UUID", (Object)hostObj.getUUID());
        hostRow.set("HOSTTYPE", (Object)hostObj.getHostType());
        hostRow.set("VENDORNAME", (Object)hostObj.getVendorName());
        hostRow.set("VERSION", (Object)hostObj.getVersion());
        hostRow.set("BUILDNUMBER", (Object)hostObj.getBuildNumber());
        hostRow.set("HARDWAREVENDOR", (Object)hostObj.getHardwareVendor());
        hostRow.set("POWERSTATE", (Object)hostObj.getPowerState());
        hostRow.set("CPUMODEL", (Object)hostObj.getCPUModel());
        hostRow.set("NUMOFCPUCORES", (Object)hostObj.getNumOfCPU());
        hostRow.set("NUMOFLOGICALPROCESSORS", (Object)hostObj.getNumOfLogicalProcessors());
        hostRow.set("AVGCPUSPEEDMHZ", (Object)hostObj.getCPUSpeed());
        hostRow.set("MEMCAPACITYMB", (Object)hostObj.getMemCapacityInMb());
        hostRow.set("NUMOFNICS", (Object)hostObj.getNumOfNICs());
        hostRow.set("LASTSYSUPTIME", (Object)hostObj.getLastSysUpTime());
        hostRow.set("LASTUPDATEDTIME", (Object)hostObj.getLastUpdatedTime());
        // updateRow for a row found in hostDO, addRow for a new one. Either way the change is only
        // saved by the DataAccess.update that the caller performs.
        if (isUpdate) {
            dObj.updateRow(hostRow);
        }
        else {
            dObj.addRow(hostRow);
        }
    }

    /**
     * Upserts one row per discovered CPU name, matched by CPUNAME within hostDO, and sets HOSTID
     * on each. It then applies deleteRows with a criteria over the collected names and comparator
     * code 9.
     */
    private void updateHyperVHostCPUInstance(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final List<String> cpuList = hostObj.getCPUProps();
        for (final String cpuName : cpuList) {
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME(), "CPUNAME"), (Object)cpuName, 0);
            final Iterator<Row> itr = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME(), criteria);
            if (itr.hasNext()) {
                final Row cpuRow = itr.next();
                cpuRow.set("HOSTID", (Object)hostObj.getHostId());
                cpuRow.set("CPUNAME", (Object)cpuName);
                dObj.updateRow(cpuRow);
            }
            else {
                final Row cpuRow = new Row(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME());
                cpuRow.set("HOSTID", (Object)hostObj.getHostId());
                cpuRow.set("CPUNAME", (Object)cpuName);
                dObj.addRow(cpuRow);
            }
        }
        // The delete step runs only when discovery reported at least one CPU. An empty CPU list
        // therefore leaves the CPU rows already in hostDO untouched.
        if (!cpuList.isEmpty()) {
            VirtualLogger.logHyperVOut(4, "HyperV discovery persistence deleted host CPU ::::" + cpuList);
            final String[] cpus = cpuList.toArray(new String[cpuList.size()]);
            final Criteria critera = new Criteria(new Column(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME(), "CPUNAME"), (Object)cpus, 9);
            dObj.deleteRows(HyperVTables.HYPERVHOSTCPUINSTANCE.NAME(), critera);
        }
    }

    /**
     * Same upsert pattern keyed on the diskName value of each disk map. The names are collected in
     * diskList for the closing deleteRows call. Capacity and free space are overwritten on matched
     * rows.
     */
    private void updateHyperVHostDiskProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final Map<String, Object> diskProps = hostObj.getDiskProps();
        final List<String> diskList = new ArrayList<String>();
        final Iterator<Map.Entry<String, Object>> itr = diskProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> diskProp = itr.next();
            final Map<String, Object> disk = (Map<String, Object>)diskProp.getValue();
            final String diskname = (String)disk.get("diskName");
            diskList.add(diskname);
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVHOSTDISKPROPS.NAME(), "DISKNAME"), (Object)diskname, 0);
            final Iterator<Row> itr2 = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVHOSTDISKPROPS.NAME(), criteria);
            if (itr2.hasNext()) {
                final Row diskRow = itr2.next();
                diskRow.set("HOSTID", (Object)hostObj.getHostId());
                diskRow.set("DISKNAME", (String)disk.get("diskName"));
                diskRow.set("CAPACITYINMB", (Long)disk.get("capacityInMB"));
                diskRow.set("FREESPACEINMB", (Long)disk.get("freeSpaceInMB"));
                dObj.updateRow(diskRow);
            }
            else {
                final Row diskRow = new Row(HyperVTables.HYPERVHOSTDISKPROPS.NAME());
                diskRow.set("HOSTID", (Object)hostObj.getHostId());
                diskRow.set("DISKNAME", (String)disk.get("diskName"));
                diskRow.set("CAPACITYINMB", (Long)disk.get("capacityInMB"));
                diskRow.set("FREESPACEINMB", (Long)disk.get("freeSpaceInMB"));
                dObj.addRow(diskRow);
            }
        }
        // Skipped for an empty disk map, so stored disk rows remain when discovery returns no
        // disks.
        if (!diskList.isEmpty()) {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence deleted host disks ::::" + diskList);
            final String[] disks = diskList.toArray(new String[diskList.size()]);
            final Criteria critera = new Criteria(new Column(HyperVTables.HYPERVHOSTDISKPROPS.NAME(), "DISKNAME"), (Object)disks, 9);
            dObj.deleteRows(HyperVTables.HYPERVHOSTDISKPROPS.NAME(), critera);
        }
    }

    /**
     * Same upsert pattern keyed on nicName. Description, MAC address and driver name are
     * overwritten on matched rows, and the names feed the closing deleteRows call.
     */
    private void updateHyperVHostNICProps(final DataObject dObj, final HyperVHostObject hostObj) throws Exception {
        final Map<String, Object> nicProps = hostObj.getNicProps();
        final List<String> nicList = new ArrayList<String>();
        final Iterator<Map.Entry<String, Object>> itr = nicProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> nicProp = itr.next();
            final Map<String, Object> nic = (Map<String, Object>)nicProp.getValue();
            final String nicName = (String)nic.get("nicName");
            nicList.add(nicName);
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVHOSTNICPROPS.NAME(), "NICNAME"), (Object)nicName, 0);
            final Iterator<Row> itr2 = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVHOSTNICPROPS.NAME(), criteria);
            if (itr2.hasNext()) {
                final Row nicRow = itr2.next();
                nicRow.set("HOSTID", (Object)hostObj.getHostId());
                nicRow.set("NICNAME", (String)nic.get("nicName"));
                nicRow.set("DESCRIPTION", (String)nic.get("vendorDesc"));
                nicRow.set("MACADDRESS", (String)nic.get("macAddress"));
                nicRow.set("DRIVERNAME", (String)nic.get("driverName"));
                dObj.updateRow(nicRow);
            }
            else {
                final Row nicRow = new Row(HyperVTables.HYPERVHOSTNICPROPS.NAME());
                nicRow.set("HOSTID", (Object)hostObj.getHostId());
                nicRow.set("NICNAME", (String)nic.get("nicName"));
                nicRow.set("DESCRIPTION", (String)nic.get("vendorDesc"));
                nicRow.set("MACADDRESS", (String)nic.get("macAddress"));
                nicRow.set("DRIVERNAME", (String)nic.get("driverName"));
                dObj.addRow(nicRow);
            }
        }
        if (!nicList.isEmpty()) {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence deleted host NIC ::::" + nicList);
            final String[] nics = nicList.toArray(new String[nicList.size()]);
            final Criteria criteria2 = new Criteria(new Column(HyperVTables.HYPERVHOSTNICPROPS.NAME(), "NICNAME"), (Object)nics, 9);
            dObj.deleteRows(HyperVTables.HYPERVHOSTNICPROPS.NAME(), criteria2);
        }
    }

    /**
     * Persists every VM in vmObjMap for the current host. It gathers the positive MO ids already
     * assigned to VM entities and the VM names stored for this host, resolves DNS names and runs
     * discovery. For each VM it derives OS data, finds or discovers a managed object, persists the
     * VM and links its managed object to the host MO id. The host's stored VMs that were not seen
     * are then flagged for delete. vmInfo maps VM names to Properties.
     */
    public void HyperVVMObjectToDB(final Map<String, Object> vmInfo, final boolean isUpdate) {
        if (vmObjMap.isEmpty()) {
            return;
        }
        try {
            // Credentials are looked up by the host's DNS name and reused for every VM discovery
            // below.
            final String[] credentialList = VMDiscoveryStatus.getInstance().getCredentialArray(hostObj.getDnsName());
            DataObject allVMDOs = HyperVUtil.getInstance().getHyperVVMListDO();
            // Maps MOID to ENTITYNAME for VM entities that already have a positive MO id. A row
            // holding -4 or 0 is left out, and when two rows share a MOID the later one wins.
            Map<Long, String> allVMMoidList = new HashMap<>();

            if(!allVMDOs.isEmpty()) {
                Iterator vmItr = allVMDOs.getRows("HyperVEntityMOMap");
                while(vmItr.hasNext()) {
                    Row entityRow = (Row)vmItr.next();
                    Long vmoid = (Long)entityRow.get("MOID");
                    String eName = (String)entityRow.get("ENTITYNAME");
                    if(vmoid > 0) {
                        allVMMoidList.put(vmoid, eName);
                    }
                }
            }
            List<String> currHostVMList = new ArrayList<>();
            // Starts as every VMNAME stored for this host id. Names are removed as VMs are
            // processed, so whatever is left names VMs that were not reported this time.
            DataObject currHostVMDO = HyperVUtil.getInstance().getVmManagedObjectDO(hostObj.getHostId());

            if(!currHostVMDO.isEmpty()) {
                Iterator<Row> currIter = (Iterator)currHostVMDO.getRows("HyperVVMProps");
                while(currIter.hasNext()) {
                    Row r = currIter.next();
                    currHostVMList.add((String)r.get("VMNAME"));
                }
            }

            // Maps a VM name to the DNS name or IP used for discovery. VMs without an entry fall
            // back to their own name further down.
            final Map<String, String> discoverVMMap = HyperVDiscoveryUtil.getInstance().getResolvedVMsforDiscover(vmInfo);

            VirtualLogger.logHyperVOut(1, "HYPERV VM DISCOVERY - List of VM's DNS/IP Used for Discovery Process::" + discoverVMMap.toString());
            // Runs before the loop, which then reads vmObjMap, the discovery map and the
            // credentials.
            HyperVDiscoveryUtil.getInstance().discoveryAllVMs(hostObj, vmObjMap, discoverVMMap, credentialList);

            List<String> vms = new ArrayList<>();
            final Iterator<Map.Entry<String, HyperVVMObject>> itr = vmObjMap.entrySet().iterator();
            while (itr.hasNext()) {
                final Map.Entry<String, HyperVVMObject> vmObjEntry = itr.next();
                // Each VM has its own try block, so one failing VM is logged with its key and the
                // loop goes on to the next.
                try {
                final String uuid = vmObjEntry.getKey();
                final HyperVVMObject vmObj = vmObjEntry.getValue();
                VirtualLogger.logHyperVOut(1, "HyperV Vm data print ::::" + vmObj.print());

                String vmName = vmObj.getVmName();
                // The name is removed before any persistence work, so a VM whose later steps throw
                // is still not flagged for delete.
                currHostVMList.remove(vmName);

                // May be null when vmInfo has no entry for this VM name. The OS defaults below
                // then apply and the VM props get no disk path.
                final Properties vmProps = (Properties) vmInfo.get(vmName);

                int osType = 0;
                String ipAddress = null;
                String osName = "Unknown";
                if (vmProps != null) {
                    osName = vmProps.getProperty("osName");
                    // The OS type is decided by substring. For example, "Microsoft Windows Server"
                    // gives 2, "Ubuntu Linux" gives 3, and anything else gives 0. "Windows" is
                    // checked first, so a name containing both words gives 2. A null or blank name
                    // is stored as "Unknown".
                    if (osName != null && osName.indexOf("Windows") != -1) {
                        osType = 2;
                    } else if (osName != null && osName.indexOf("Linux") != -1) {
                        osType = 3;
                    }
                    if (osName == null || osName.trim().equals("")) {
                        osName = "Unknown";
                    }
                    ipAddress = vmProps.getProperty("ipAddress");
                }

                String vmDnsName;
                if (discoverVMMap.containsKey(vmName)) {
                    vmDnsName = discoverVMMap.get(vmName);
                } else {
                    vmDnsName = vmName;
                }
                vmObj.setOsType(osType + "");
                vmObj.setOsName(osName);

                vms.add(vmDnsName);

                boolean forceDiscovery = false;
                Long moId = -4L;
                String moName = null;
                VirtualLogger.logHyperVOut(1, "vmDnsName::" + vmDnsName + ":ipAddress:" + ipAddress + ":vmProps:" + vmProps);
                // Discovery is forced only when NmsUtil.isVMManagerPlus is false and
                // NmsUtil.leeEnabled is true.
                if (NmsUtil.isVMManagerPlus == false && NmsUtil.leeEnabled) {
                    forceDiscovery = true;
                }

                boolean existMOvm = Boolean.FALSE;
                // Reuses an existing managed object only when the VM name appears among the
                // positive-MOID entities. It takes the MOID of the first HYPERVENTITYMOMAP row
                // with that ENTITYNAME and the NAME of its related ManagedObject row.
                if (allVMMoidList.containsValue(vmName) && !allVMDOs.isEmpty()) {
                    Criteria vmNameCri = new Criteria(new Column("HyperVEntityMOMap", "ENTITYNAME"), vmName, 0);
                    Iterator<Row> itr1 = (Iterator<Row>)allVMDOs.getRows("HyperVEntityMOMap", vmNameCri);
                    if (itr1.hasNext()) {
                        Row vmRow = itr1.next();
                        moId = (Long)vmRow.get("MOID");
                        Row moRow = allVMDOs.getRow("ManagedObject", vmRow);
                        moName = (String)moRow.get("NAME");
                        existMOvm = Boolean.TRUE;
                    }
                }

                // No managed object was found, so the device is discovered with the resolved DNS
                // name, the IP address and the credentials. If the returned MO id already belongs
                // to another VM entity, it is dropped. For example, a returned id of 500 already
                // mapped to "vm-b" makes this VM keep -4 and a null name.
                if (moName == null && moId.equals(-4L)) {
                    VirtualLogger.logHyperVError(1, "Trying to add VM ::::" + vmName, (Throwable)null);
                    final Map<String, Object> discoveryMap = HyperVDiscoveryUtil.getInstance().checkAndDiscoverDevice(vmDnsName, ipAddress, null, credentialList, null, true, forceDiscovery);
                    // The discovery map may lack "moId", giving null. A null MO id is not found in
                    // the HashMap check below, so updateHyperVEntityMOMap then resolves one by DNS
                    // when it inserts a new row.
                    moId = (Long) discoveryMap.get("moId");
                    moName = (String) discoveryMap.get("moName");
                    if(allVMMoidList.containsKey(moId)) {
                        moId = -4L;
                        moName = null;
                    }
                }

                // Must be set before persisting, because updateHyperVEntityMOMap reads the
                // entity's MO id when it creates or refreshes the entity map row.
                vmObj.setMOId(moId);

                updateHyperVVMObjectToDB(vmObj, vmProps, isUpdate);

                // Links the managed object to the host MO id only when a real id was resolved.
                // Null and -4 skip this step.
                if(moId != null && moId != -4L) {
                    HyperVDiscoveryUtil.getInstance().updateHyperVVMMO(moName, hostObj.getHostMoid());
                }
          } catch (Exception ex) {
                    VirtualLogger.logHyperVError(1, "Exception in HyperVVMObjectToDB vmObjEntry::::" + vmObjEntry.getKey(), ex);
                }
            }
                  // VMs stored for this host but absent from this run are flagged for delete.
                  // Their managed object names are then looked up and passed to
                  // updatePolledDataParamas.
                  if(!currHostVMList.isEmpty()) {
                        HyperVUtil.getInstance().updateMarkForDelete(currHostVMList, hostObj.getHostId());
                        List<String> delVMs = HyperVUtil.getInstance().getVmManagedObjectNames(currHostVMList, hostObj.getHostId());
                        HyperVUtil.getInstance().updatePolledDataParamas(delVMs);
                        if(delVMs != null) {
                            delVMs.clear();
                            delVMs = null;
                        }
                }
            if(currHostVMList != null) {
                currHostVMList.clear();
                currHostVMList = null;
            }
            if(allVMMoidList != null) {
                allVMMoidList.clear();
                allVMMoidList = null;
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception in HyperVVMObjectToDB", ex);
        }
    }

    /**
     * Same three-way choice as the host entry point, keyed by VM name. Rows exist and isUpdate
     * false means nothing is written, and exceptions are logged per VM.
     */
    private void updateHyperVVMObjectToDB(final HyperVVMObject vmObj, final Properties vmProps, final boolean isUpdate) {
        try {
            final DataObject vmDO = HyperVUtil.getInstance().getHyperVVMObjectDO(vmObj.getVmName());
            if (vmDO.isEmpty() && !isUpdate) {
                this.addHyperVVMObject(vmProps, vmObj);
            }
            else if (isUpdate) {
                this.updateHyperVVMObject(vmDO, vmObj, vmProps);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception while updateHyperVVMObjectToDB ::::" + vmObj.getVmName(), ex);
        }
    }

    /**
     * Entity map row first, because its ENTITYID becomes the VMID of every child row. Then props,
     * CPUs, disk shares, NICs and resource sharing go into one DataObject, saved by one
     * DataAccess.add. Props must be added before disk shares, because addHyperVVMProps puts the
     * vmDiskPath entry into the VM's disk props.
     */
    private void addHyperVVMObject(final Properties vmProps, final HyperVVMObject vmObj) {
        final DataObject vmDO = (DataObject)new WritableDataObject();
        try {
            final DataObject dObj = this.updateHyperVEntityMOMap(vmObj);
            final Long vmId = (Long)dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME()).get("ENTITYID");
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence vm entity added ::::" + vmObj.getVmName());
            vmObj.setVmId(vmId);
            this.addHyperVVMProps(vmDO, vmProps, vmObj);
            this.addHyperVVMCPUInstance(vmDO, vmProps, vmObj);
            this.addHyperVVMDiskShare(vmDO, vmProps, vmObj);
            this.addHyperVVMNICProps(vmDO, vmProps, vmObj);
            this.addHyperVVMResSharing(vmDO, vmProps, vmObj);
            DataAccess.add(vmDO);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.sendData(vmDO, 318);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception while updateHyperVVMObjectToDB ::::" + vmObj.getVmName(), ex);
        }
    }

    /**
     * Builds the single HYPERVVMPROPS row. HOSTID comes from hostObj, not from the VM object.
     */
    private void addHyperVVMProps(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Row vmRow = new Row(HyperVTables.HYPERVVMPROPS.NAME());
        vmRow.set("VMID", (Object)vmObj.getVmId());
        vmRow.set("HOSTID", (Object)hostObj.getHostId());
        vmRow.set("VMNAME", (Object)vmObj.getVmName());
        vmRow.set("OSTYPE", (Object)vmObj.getOsType());
        vmRow.set("OSNAME", (Object)vmObj.getOsName());
        vmRow.set("UUID", (Object)vmObj.getUUID());
        vmRow.set("POWERSTATE", (Object)vmObj.getPowerState());
        vmRow.set("MAXCPUALLOCATIONMHZ", (Object)vmObj.getMaxCPUAllocation());
        vmRow.set("MAXMEMALLOCATIONMB", (Object)vmObj.getMaxMemAllocation());
        vmRow.set("MEMCAPACITYMB", (Object)vmObj.getMemCapacityInMb());
        vmRow.set("NUMOFVCPUS", (Object)vmObj.getNumOfCPU());
        Integer numOfDisks = vmObj.getNumOfDisks();
        if (vmProps != null && vmProps.getProperty("vmDiskPath") != null) {
            String vmDiskPath = vmProps.getProperty("vmDiskPath");
            final int index = vmDiskPath.indexOf(",");
            if (index != -1) {
                vmDiskPath = vmDiskPath.substring(0, index);
            }
            // Only the first comma-separated path is kept. For VHD_FILEPATH, backslashes become
            // '-' and the first "--" is removed. For example, \\srv\share\a.vhdx,D:\b.vhdx gives
            // --srv-share-a.vhdx, then srv-share-a.vhdx.
            vmObj.setVhdFilePath(vmDiskPath);
            // The raw path goes into the VM's disk props, which addHyperVVMDiskShare then
            // reads. This is why addHyperVVMProps has to run before it.
            vmObj.addDiskProps(vmDiskPath, vmDiskPath);
            vmDiskPath = vmDiskPath.replace('\\', '-');
            vmDiskPath = vmDiskPath.replaceFirst("--", "");
            vmRow.set("VHD_FILEPATH", (Object)vmDiskPath);
            // The vmDiskPath adds one disk to the reported count. For example, a count of 2 with
            // "D:\a.vhdx,E:\b.vhdx" stores 3, and a null count stores 1. Without a vmDiskPath the
            // count is stored unchanged and may be null.
            numOfDisks = ((numOfDisks == null) ? 1 : (numOfDisks + 1));
        }
        vmRow.set("NUMOFVDISKS", (Object)numOfDisks);
        // A newly written or refreshed VM is stored as not marked for delete, which also clears
        // the flag set by updateMarkForDelete once the VM is seen again.
        vmRow.set("MARKFORDELETE", (Object)false);
        final Map<String, Object> nicProps = vmObj.getNicProps();
        // The NIC count is the size of the NIC map, not a separately reported value.
        vmRow.set("NUMOFNICS", (Object)nicProps.size());
        vmRow.set("LASTSYSUPTIME", (Object)vmObj.getLastSysUpTime());
        vmRow.set("LASTUPDATEDTIME", (Object)vmObj.getLastUpdatedTime());
        dObj.addRow(vmRow);
    }

    /**
     * One HYPERVVMCPUINSTANCE row per CPU name, all sharing this VM's VMID. vmProps is not used.
     */
    private void addHyperVVMCPUInstance(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final List<String> cpuList = vmObj.getCPUProps();
        for (final String cpuName : cpuList) {
            final Row cpuRow = new Row(HyperVTables.HYPERVVMCPUINSTANCE.NAME());
            cpuRow.set("VMID", (Object)vmObj.getVmId());
            cpuRow.set("CPUNAME", (Object)cpuName);
            dObj.addRow(cpuRow);
        }
    }

    /**
     * Keys of the VM disk map are disk paths. Each path is mapped to a host disk name through
     * getDiskShare, and paths on no known host disk produce no row. The Row made before that check
     * is simply discarded.
     */
    private void addHyperVVMDiskShare(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Map<String, Object> diskProps = vmObj.getDiskProps();
        final Iterator<Map.Entry<String, Object>> itr = diskProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> diskProp = itr.next();
            final String diskPath = diskProp.getKey();
            final Row diskRow = new Row(HyperVTables.HYPERVVMDISKSHARE.NAME());
            diskRow.set("VMID", (Object)vmObj.getVmId());
            final String disk = this.getDiskShare(diskPath);
            if (disk == null) {
                continue;
            }
            diskRow.set("DISKNAME", (Object)disk);
            diskRow.set("DISKPATH", (Object)diskPath);
            dObj.addRow(diskRow);
        }
    }

    /**
     * Only the keys of the NIC map become rows. Their values are not read.
     */
    private void addHyperVVMNICProps(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Map<String, Object> nicProps = vmObj.getNicProps();
        final Iterator<Map.Entry<String, Object>> itr = nicProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> nicProp = itr.next();
            final String nic = nicProp.getKey();
            final Row nicRow = new Row(HyperVTables.HYPERVVMNICPROPS.NAME());
            nicRow.set("VMID", (Object)vmObj.getVmId());
            nicRow.set("NICNAME", (Object)nic);
            dObj.addRow(nicRow);
        }
    }

    /**
     * One resource-sharing row per VM, holding CPU and memory reservations and limits.
     */
    private void addHyperVVMResSharing(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Row vmresRow = new Row(HyperVTables.HYPERVVMRESSHARING.NAME());
        vmresRow.set("VMID", (Object)vmObj.getVmId());
        vmresRow.set("CPURESERVATIONMHZ", (Object)vmObj.getCPUReservation());
        vmresRow.set("CPULIMITMHZ", (Object)vmObj.getCPULimit());
        vmresRow.set("MEMRESERVATIONMB", (Object)vmObj.getMemReservation());
        vmresRow.set("MEMLIMITMB", (Object)vmObj.getMemLimit());
        dObj.addRow(vmresRow);
    }

    /**
     * vmDO is the stored DataObject for this VM name. The entity map row is refreshed first to get
     * the VMID, then the five updaters change vmDO in place before one DataAccess.update. The
     * updaters run props before disk shares, so the vmDiskPath entry is in the disk props in time.
     */
    private void updateHyperVVMObject(final DataObject vmDO, final HyperVVMObject vmObj, final Properties vmProps) {
        try {
            final DataObject dObj = this.updateHyperVEntityMOMap(vmObj);
            final Long vmId = (Long)dObj.getRow(HyperVTables.HYPERVENTITYMOMAP.NAME()).get("ENTITYID");
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence vm entity updated ::::" + vmObj.getVmName());
            vmObj.setVmId(vmId);
            this.updateHyperVVMProps(vmDO, vmProps, vmObj);
            this.updateHyperVVMCPUInstance(vmDO, vmProps, vmObj);
            this.updateHyperVVMDiskShare(vmDO, vmProps, vmObj);
            this.updateHyperVVMNICProps(vmDO, vmProps, vmObj);
            this.updateHyperVVMResSharing(vmDO, vmProps, vmObj);
            final DataObject vmDOClone = (DataObject)vmDO.clone();
            DataAccess.update(vmDO);
            if (NmsUtil.getServerRole() == 2) {
                MonitorNotifier.updateData(vmDOClone, 318);
            }
        }
        catch (final Exception ex) {
            VirtualLogger.logHyperVError(1, "Exception while updateHyperVVMObject ::::" + vmObj.getVmName(), ex);
        }
    }

    /**
     * Upsert of the single HYPERVVMPROPS row, matched by VMNAME inside vmDO. Its values mirror
     * addHyperVVMProps.
     */
    private void updateHyperVVMProps(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVVMPROPS.NAME(), "VMNAME"), (Object)vmObj.getVmName(), 0);
        final Iterator<Row> itr = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVVMPROPS.NAME(), criteria);
        boolean isUpdate = false;
        Row vmRow;
        if (itr.hasNext()) {
            vmRow = itr.next();
            isUpdate = true;
        }
        else {
            vmRow = new Row(HyperVTables.HYPERVVMPROPS.NAME());
        }
        vmRow.set("VMID", (Object)vmObj.getVmId());
        vmRow.set("HOSTID", (Object)hostObj.getHostId());
        vmRow.set("VMNAME", (Object)vmObj.getVmName());
        vmRow.set("OSTYPE", (Object)vmObj.getOsType());
        vmRow.set("OSNAME", (Object)vmObj.getOsName());
        vmRow.set("UUID", (Object)vmObj.getUUID());
        vmRow.set("POWERSTATE", (Object)vmObj.getPowerState());
        vmRow.set("MAXCPUALLOCATIONMHZ", (Object)vmObj.getMaxCPUAllocation());
        vmRow.set("MAXMEMALLOCATIONMB", (Object)vmObj.getMaxMemAllocation());
        vmRow.set("MEMCAPACITYMB", (Object)vmObj.getMemCapacityInMb());
        vmRow.set("NUMOFVCPUS", (Object)vmObj.getNumOfCPU());
        Integer numOfDisks = vmObj.getNumOfDisks();
        if (vmProps != null && vmProps.getProperty("vmDiskPath") != null) {
            String vmDiskPath = vmProps.getProperty("vmDiskPath");
            final int index = vmDiskPath.indexOf(",");
            if (index != -1) {
                vmDiskPath = vmDiskPath.substring(0, index);
            }
            // As in addHyperVVMProps, the disk props and VHD file path here get the raw path.
            // Only VHD_FILEPATH receives the form with '-' in place of backslashes.
            vmObj.setVhdFilePath(vmDiskPath);
            vmObj.addDiskProps(vmDiskPath, vmDiskPath);
            vmDiskPath = vmDiskPath.replace('\\', '-');
            vmDiskPath = vmDiskPath.replaceFirst("--", "");
            vmRow.set("VHD_FILEPATH", (Object)vmDiskPath);
            numOfDisks = ((numOfDisks == null) ? 1 : (numOfDisks + 1));
        }
        vmRow.set("NUMOFVDISKS", (Object)numOfDisks);
        vmRow.set("MARKFORDELETE", (Object)false);
        final Map<String, Object> nicProps = vmObj.getNicProps();
        vmRow.set("NUMOFNICS", (Object)nicProps.size());
        vmRow.set("LASTSYSUPTIME", (Object)vmObj.getLastSysUpTime());
        vmRow.set("LASTUPDATEDTIME", (Object)vmObj.getLastUpdatedTime());
        if (isUpdate) {
            dObj.updateRow(vmRow);
        }
        else {
            dObj.addRow(vmRow);
        }
    }

    /**
     * Upserts CPU rows by CPUNAME inside vmDO, then applies deleteRows with the collected names
     * and comparator code 9. An empty CPU list skips the delete.
     */
    private void updateHyperVVMCPUInstance(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final List<String> cpuList = vmObj.getCPUProps();
        for (final String cpuName : cpuList) {
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVVMCPUINSTANCE.NAME(), "CPUNAME"), (Object)cpuName, 0);
            final Iterator<Row> itr = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVVMCPUINSTANCE.NAME(), criteria);
            if (itr.hasNext()) {
                final Row cpuRow = itr.next();
                cpuRow.set("VMID", (Object)vmObj.getVmId());
                cpuRow.set("CPUNAME", (Object)cpuName);
                dObj.updateRow(cpuRow);
            }
            else {
                final Row cpuRow = new Row(HyperVTables.HYPERVVMCPUINSTANCE.NAME());
                cpuRow.set("VMID", (Object)vmObj.getVmId());
                cpuRow.set("CPUNAME", (Object)cpuName);
                dObj.addRow(cpuRow);
            }
        }
        if (!cpuList.isEmpty()) {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence deleted vm CPU::::" + cpuList);
            final String[] cpus = cpuList.toArray(new String[cpuList.size()]);
            final Criteria criteria2 = new Criteria(new Column(HyperVTables.HYPERVVMCPUINSTANCE.NAME(), "CPUNAME"), (Object)cpus, 9);
            dObj.deleteRows(HyperVTables.HYPERVVMCPUINSTANCE.NAME(), criteria2);
        }
    }

    /**
     * Rows are matched by host disk name, not by path. Two VM paths on the same host disk
     * therefore both resolve to one DISKNAME, and diskList holds that name twice. Paths that match
     * no host disk are skipped and are not added to diskList.
     */
    private void updateHyperVVMDiskShare(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Map<String, Object> diskProps = vmObj.getDiskProps();
        final List<String> diskList = new ArrayList<String>();
        final Iterator<Map.Entry<String, Object>> itr = diskProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> diskProp = itr.next();
            final String diskPath = diskProp.getKey();
            final String disk = this.getDiskShare(diskPath);
            if (disk == null) {
                continue;
            }
            diskList.add(disk);
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVVMDISKSHARE.NAME(), "DISKNAME"), (Object)disk, 0);
            final Iterator<Row> itr2 = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVVMDISKSHARE.NAME(), criteria);
            if (itr2.hasNext()) {
                final Row diskRow = itr2.next();
                diskRow.set("VMID", (Object)vmObj.getVmId());
                diskRow.set("DISKNAME", (Object)disk);
                diskRow.set("DISKPATH", (Object)diskPath);
                dObj.updateRow(diskRow);
            }
            else {
                final Row diskRow = new Row(HyperVTables.HYPERVVMDISKSHARE.NAME());
                diskRow.set("VMID", (Object)vmObj.getVmId());
                diskRow.set("DISKNAME", (Object)disk);
                diskRow.set("DISKPATH", (Object)diskPath);
                dObj.addRow(diskRow);
            }
        }
        if (!diskList.isEmpty()) {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence deleted vm disk share::::" + diskList);
            final String[] disks = diskList.toArray(new String[diskList.size()]);
            final Criteria criteria2 = new Criteria(new Column(HyperVTables.HYPERVVMDISKSHARE.NAME(), "DISKNAME"), (Object)disks, 9);
            dObj.deleteRows(HyperVTables.HYPERVVMDISKSHARE.NAME(), criteria2);
        }
    }

    /**
     * Upserts NIC rows keyed by the NIC map keys, then applies deleteRows over those names with
     * comparator code 9. An empty NIC map skips the delete.
     */
    private void updateHyperVVMNICProps(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Map<String, Object> nicProps = vmObj.getNicProps();
        final List<String> nicList = new ArrayList<String>();
        final Iterator<Map.Entry<String, Object>> itr = nicProps.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> nicProp = itr.next();
            final String nic = nicProp.getKey();
            nicList.add(nic);
            final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVVMNICPROPS.NAME(), "NICNAME"), (Object)nic, 0);
            final Iterator<Row> itr2 = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVVMNICPROPS.NAME(), criteria);
            if (itr2.hasNext()) {
                final Row nicRow = itr2.next();
                nicRow.set("VMID", (Object)vmObj.getVmId());
                nicRow.set("NICNAME", (Object)nic);
                dObj.updateRow(nicRow);
            }
            else {
                final Row nicRow = new Row(HyperVTables.HYPERVVMNICPROPS.NAME());
                nicRow.set("VMID", (Object)vmObj.getVmId());
                nicRow.set("NICNAME", (Object)nic);
                dObj.addRow(nicRow);
            }
        }
        if (!nicList.isEmpty()) {
            VirtualLogger.logHyperVOut(1, "HyperV discovery persistence deleted vm NIC ::::" + nicList);
            final String[] nics = nicList.toArray(new String[nicList.size()]);
            final Criteria criteria2 = new Criteria(new Column(HyperVTables.HYPERVVMNICPROPS.NAME(), "NICNAME"), (Object)nics, 9);
            dObj.deleteRows(HyperVTables.HYPERVVMNICPROPS.NAME(), criteria2);
        }
    }

    /**
     * Upsert of the single resource-sharing row, matched by VMID, so it relies on vmObj's VM id
     * having been set just before by updateHyperVVMObject.
     */
    private void updateHyperVVMResSharing(final DataObject dObj, final Properties vmProps, final HyperVVMObject vmObj) throws Exception {
        final Criteria criteria = new Criteria(new Column(HyperVTables.HYPERVVMRESSHARING.NAME(), "VMID"), (Object)vmObj.getVmId(), 0);
        final Iterator<Row> itr = (Iterator<Row>)dObj.getRows(HyperVTables.HYPERVVMRESSHARING.NAME(), criteria);
        boolean isUpdate = false;
        Row vmresRow;
        if (itr.hasNext()) {
            vmresRow = itr.next();
            isUpdate = true;
        }
        else {
            vmresRow = new Row(HyperVTables.HYPERVVMRESSHARING.NAME());
        }
        vmresRow.set("VMID", (Object)vmObj.getVmId());
        vmresRow.set("CPURESERVATIONMHZ", (Object)vmObj.getCPUReservation());
        vmresRow.set("CPULIMITMHZ", (Object)vmObj.getCPULimit());
        vmresRow.set("MEMRESERVATIONMB", (Object)vmObj.getMemReservation());
        vmresRow.set("MEMLIMITMB", (Object)vmObj.getMemLimit());
        if (isUpdate) {
            dObj.updateRow(vmresRow);
        }
        else {
            dObj.addRow(vmresRow);
        }
    }

    /**
     * Maps a VM disk path to the host disk that contains it, using hostObj's disk maps and their
     * diskName values. It returns null when the host has no disks or none matches, and both
     * disk-share methods then skip the path.
     */
    private String getDiskShare(final String diskPath) {
        final Map<String, Object> hostDisk = hostObj.getDiskProps();
        final Iterator<Map.Entry<String, Object>> itr = hostDisk.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> hostDiskEntry = itr.next();
            final Map<String, Object> values = (Map<String, Object>)hostDiskEntry.getValue();
            final String disk = (String)values.get("diskName");
            // The first host disk whose name occurs anywhere in the path wins, so with several
            // matching names the iteration order of the host's disk map decides. For example, a
            // host disk named "C:" matches the path C:\VMs\a.vhdx.
            if (diskPath.indexOf(disk) != -1) {
                return disk;
            }
        }
        return null;
    }
}
