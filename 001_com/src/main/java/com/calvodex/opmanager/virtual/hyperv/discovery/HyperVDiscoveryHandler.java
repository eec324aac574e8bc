/*
 * Runs Hyper-V host discovery, rediscovery and VM mapping, and schedules periodic event monitoring
 * per host through one lazily created singleton. Each public discovery entry point checks Windows
 * management support, builds and initializes HyperVDiscoveryParams, confirms the target is a
 * Hyper-V machine and resolves its managed-object id, then marks the host "INPROGRESS" and hands
 * the params to a new thread. That thread runs one HyperVDiscoveryServer phase chosen by an
 * integer type and always clears the in-progress state in a finally block. Event monitors go on a
 * shared scheduled pool, with one ScheduledFuture per host key in a synchronized map, so
 * scheduling a host again cancels its previous task.
 */
package com.calvodex.opmanager.virtual.hyperv.discovery;

import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.util.WindowsMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.virtual.hyperv.events.HyperVEventMonitor;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVConstants;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.util.VMDiscoveryStatus;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class HyperVDiscoveryHandler {
  /**
   * Volatile so that the double-checked locking in getInstance never hands another thread a
   * handler whose constructor has not finished.
   */
  private static volatile HyperVDiscoveryHandler handler = null;
  private HyperVDiscoveryUtil discoveryUtil = null;
  private HyperVUtil util = null;
  private ScheduledExecutorService schExecutor = null;
  /**
   * Keyed by host managed-object name; each value is the repeating event-monitor task for that
   * host, and the map is wrapped by Collections.synchronizedMap so the scheduling thread and
   * callers can put and remove concurrently.
   */
  private Map<String, ScheduledFuture> hostVsSchedulefuture = null;

  public static HyperVDiscoveryHandler getInstance() {
    if (handler == null) {
      synchronized (HyperVDiscoveryHandler.class) {
        // The second null test inside the lock stops two threads that both saw null from each
        // building a handler, which would start two scheduler pools and two startup scheduling
        // passes.
        handler = handler == null ? new HyperVDiscoveryHandler() : handler;
      }
    }
    return handler;
  }

  private HyperVDiscoveryHandler() {
    discoveryUtil = HyperVDiscoveryUtil.getInstance();
    util = HyperVUtil.getInstance();
    schExecutor = Executors.newScheduledThreadPool(HyperVConstants.hyperVEventThread, new HyperVEventThreadFactory(""));
    hostVsSchedulefuture = Collections.synchronizedMap(new HashMap<>());
    // Must stay last: it starts a thread that reads schExecutor and hostVsSchedulefuture, so both
    // have to be assigned first.
    scheduleHyperVEventMonitor();
  }

  private ExecutorService getDiscoveryExecutors() {
    // A new single-thread pool on each call; startHyperVDataDiscovery owns it and shuts it down in
    // its finally block, so pools do not pile up across discoveries.
    return Executors.newFixedThreadPool(1, new HyperVDiscoveryThreadFactory());
  }

  /*
   * Method to invoke HyperV Discovery For new Device and existing device
   */
  public Map<String, Object> invokeHyperVDiscovery(String hostName, String[] credentialList, String netMask) {
    // The result is always a map whose "status" key is one of the fixed strings set below;
    // "dnsName" is added once support is confirmed.
    Map<String, Object> statusMap = new HashMap();
    if (!WindowsMgmtUtil.doesOpMSupportWinMgmt()) {
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    try {
      // The host name is used as given, not resolved, so the in-progress status is keyed by
      // exactly what the caller passed.
      String hostDnsName = hostName;
      statusMap.put("dnsName", hostDnsName);
      String status = VMDiscoveryStatus.getInstance().getStatus(hostDnsName);
      VirtualLogger.logHyperVOut(1,"HyperV Discover status for the hostName "+hostDnsName+" ::::"+status);
      // A second request for a host already running returns at once and does not start a parallel
      // discovery.
      if ("INPROGRESS".equals(status)) {
        statusMap.put("status", "HOST_DISCOVERY_ALREADY_INITIATED");
        return statusMap;
      }
      HyperVDiscoveryParams discoveryParams = new HyperVDiscoveryParams(hostName, credentialList);
      discoveryParams.initialize();
      if (!discoveryParams.isInitiliazed()) {
        VirtualLogger.logHyperVOut(1, "HyperV Discovery params not initialized");
        statusMap.put("status", "INTITIALIZATION ERROR");
        return statusMap;
      }
      discoveryParams.setCollectData(HyperVConstants.HYPERV_COLLECTDATA_PREFIX);

      //checkIsHyperVMachine
      Properties props = new Properties();
      props.put("userName", discoveryParams.getUserName());
      props.put("password", discoveryParams.getPassword());

      //NetworkClient Check IsHyperV
      String type = discoveryUtil.getHyperVType(hostName, props);
      discoveryParams.setHyperVType(type);
      boolean isHyperV = discoveryUtil.isHyperVMachine(hostName, props, type);
      if (!isHyperV) {
        VirtualLogger.logHyperVOut(1, "Not a HyperV machine" + hostDnsName);
        statusMap.put("status", "HYPERV NOT SUPPORTED");
        return statusMap;
      }

      //Check and discover device - already exists also
      List<String> deviceList = new ArrayList(1);
      deviceList.add(hostName);
      // For example, with isVMManagerPlus true and a matched credential name "c1" the device is
      // discovered with {"c1"}; with isVMManagerPlus true and no match it gets null; otherwise it
      // gets the caller's full list.
      String[] credentials = NmsUtil.isVMManagerPlus ? null : credentialList;
      if (NmsUtil.isVMManagerPlus) {
        String matchedCred = discoveryParams.getMatchedCredName();
        if (matchedCred != null) {
          credentials = new String[] { matchedCred };
        }
      }
      VirtualLogger.logHyperVOut(1, "HyperV Network discovery started for host ::::"+deviceList);
      Map<String, Object> discoveryMap = discoveryUtil.checkAndDiscoverDevice(hostName, null, null, credentials, null, false, true);
      VirtualLogger.logHyperVOut(1, "HyperV discoveryMap ::::"+discoveryMap);
      // Both flags are unboxed; if either is absent the resulting NullPointerException is caught
      // below and reported as "HYPERV NOT SUPPORTED".
      boolean isDeviceExists = (Boolean) discoveryMap.get("isDeviceExists");
      boolean isDeviceDiscovered = (Boolean) discoveryMap.get("isDeviceDiscovered");
      if (!isDeviceExists && !isDeviceDiscovered) {
        statusMap.put("status", "DISCOVERY ERROR");
        return statusMap;
      }
      Long mId = (Long) discoveryMap.get("moId");
      // A missing, zero or negative id means no managed object to attach data to, so nothing is
      // marked in progress.
      if (mId == null || mId <= 0l) {
        VirtualLogger.logHyperVError(1, "ManagedObject Addition/Updation Failed.. No Moid found from doCheckDiscoveryParams for Server :" + hostName, null);
        statusMap.put("status", "DISCOVERY ERROR");
        return statusMap;
      } else {
        discoveryParams.setHostMoid(mId);
        String moName = (String) discoveryMap.get("moName");
        discoveryUtil.updateHyperVHostMO(moName, true);
        // Marked "INPROGRESS" before the thread starts so a concurrent call sees it; the worker
        // clears it in startHyperVDataDiscovery's finally block.
        VMDiscoveryStatus.getInstance().setStatus(hostDnsName, "INPROGRESS");
        VMDiscoveryStatus.getInstance().setCredentialArray(hostDnsName, credentialList);
        // Type 1 runs the full server start and then schedules the host's event monitor.
        new Thread(new HyperVDataDiscovery(discoveryParams, 1)).start();
      }
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server discovery.", ex);
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    // "SUCCESS" means only that the background discovery was launched, not that it finished.
    statusMap.put("status", "SUCCESS");
    return statusMap;
  }

  /*
   * Method to invoke HyperV Rediscovery
   */
  public Map<String, Object> invokeHyperVReDiscovery(String hostName, String collectMachineName, String[] credentials, Properties credentialProps, String netMask) {
    Map<String, Object> statusMap = new HashMap();
    try {
      VirtualLogger.logHyperVOut(1, "HyperV Re Discovery called for ::::"+hostName);
      // All checks, including the in-progress test and Hyper-V detection, are delegated;
      // collectMachineName, if given, is the machine probed for the Hyper-V type.
      statusMap = doCheckDiscoveryParams(hostName, collectMachineName, credentials, credentialProps, netMask);
      VirtualLogger.logHyperVOut(1, "HyperV Re Discovery status Map for the hostName "+hostName+" ::::"+statusMap);
      String status = (String) statusMap.get("status");
      Long mId = (Long) statusMap.get("moId");
      // Checked before the status, so any failure from doCheckDiscoveryParams, which adds "moId"
      // only on success, is reported as "DISCOVERY ERROR"; e.g. "HOST_DISCOVERY_ALREADY_INITIATED"
      // comes back as "DISCOVERY ERROR".
      if (mId == null || mId < 1l) {
        VirtualLogger.logHyperVError(1, "ManagedObject Addition/Updation Failed.. No Moid found from doCheckDiscoveryParams for Server :" + hostName, null);
        statusMap.put("status", "DISCOVERY ERROR");
        return statusMap;
      }
      if ("SUCCESS".equals(status)) {
        String moName = (String) statusMap.get("moName");
        String dnsName = (String) statusMap.get("dnsName");
        // Passes false where initial discovery passes true.
        discoveryUtil.updateHyperVHostMO(moName, false);
        VMDiscoveryStatus.getInstance().setStatus(dnsName, "INPROGRESS");
        HyperVDiscoveryParams discoveryParams = (HyperVDiscoveryParams) statusMap.get("discoveryParams");
        discoveryParams.setCollectData(HyperVConstants.HYPERV_COLLECTDATA_PREFIX);
        discoveryParams.setHostMoid(mId);
        // Type 3 runs the server's rediscovery.
        new Thread(new HyperVDataDiscovery(discoveryParams, 3)).start();
        statusMap.put("status", "SUCCESS");
      }
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server Rediscovery.", ex);
      statusMap.put("status", "HYPERV NOT SUPPORTED");
    }
    return statusMap;
  }

  public Map<String, Object> invokeHyperVHostReDiscovery(String hostName, String credentialList[], String netMask) {
    Map<String, Object> statusMap = new HashMap();
    try {
      // No collect machine or credential properties are passed, so the params are built from
      // credentialList and the host itself is probed.
      statusMap = doCheckDiscoveryParams(hostName, null, credentialList, null, netMask);
      VirtualLogger.logHyperVOut(4, "HyperV Host rediscovery  statusMap::::"+statusMap);
      String status = (String) statusMap.get("status");
      Long mId = (Long) statusMap.get("moId");
      if (mId == null || mId < 1l) {
        VirtualLogger.logHyperVError(1, "ManagedObject Addition/Updation Failed.. No Moid found from doCheckDiscoveryParams for Server :" + hostName, null);
        statusMap.put("status", "DISCOVERY ERROR");
        return statusMap;
      }
      if ("SUCCESS".equals(status)) {
        String dnsName = (String) statusMap.get("dnsName");
        VMDiscoveryStatus.getInstance().setStatus(dnsName, "INPROGRESS");
        VMDiscoveryStatus.getInstance().setCredentialArray(dnsName, credentialList);
        // Restricts collection to the single "HyperV.HostSystem" entry instead of the full prefix
        // list.
        List<String> collectData = new ArrayList(1);
        collectData.add("HyperV.HostSystem");
        HyperVDiscoveryParams discoveryParams = (HyperVDiscoveryParams) statusMap.get("discoveryParams");
        discoveryParams.setCollectData(collectData);
        discoveryParams.setHostMoid(mId);
        // Type 2 runs host discovery only.
        new Thread(new HyperVDataDiscovery(discoveryParams, 2)).start();
        statusMap.put("status", "SUCCESS");
      }
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server Host Rediscovery.", ex);
      statusMap.put("status", "HYPERV NOT SUPPORTED");
    }
    return statusMap;
  }

  public Map<String, Object> invokeHyperVVMReDiscovery(String hostName, String credentialList[], String netMask) {
    Map<String, Object> statusMap = new HashMap();
    try {
      // Unlike the other rediscovery methods, no managed-object id check is made, so any
      // non-"SUCCESS" status from doCheckDiscoveryParams is returned unchanged.
      statusMap = doCheckDiscoveryParams(hostName, null, credentialList, null, netMask);
      VirtualLogger.logHyperVOut(4, "HyperV Vm rediscovery  statusMap::::"+statusMap);
      String status = (String) statusMap.get("status");
      if ("SUCCESS".equals(status)) {
        String dnsName = (String) statusMap.get("dnsName");
        VMDiscoveryStatus.getInstance().setStatus(dnsName, "INPROGRESS");
        VMDiscoveryStatus.getInstance().setCredentialArray(dnsName, credentialList);
        List<String> collectData = new ArrayList(1);
        // Restricts collection to the single "HyperV.VirtualSystem" entry.
        collectData.add("HyperV.VirtualSystem");
        HyperVDiscoveryParams discoveryParams = (HyperVDiscoveryParams) statusMap.get("discoveryParams");
        discoveryParams.setCollectData(collectData);
        // Type 4 runs VM discovery only; the params carry no host moid here.
        new Thread(new HyperVDataDiscovery(discoveryParams, 4)).start();
        statusMap.put("status", "SUCCESS");
      }
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server VM Rediscovery.", ex);
      statusMap.put("status", "HYPERV NOT SUPPORTED");
    }
    return statusMap;
  }

  /*
   * Method to map VM vs Host
   */
  public Map<String, Object> mapVmToHost(String[] vmNames, String hostName, String[] credentialList) {
    Map<String, Object> statusMap = new HashMap();
    if (!WindowsMgmtUtil.doesOpMSupportWinMgmt()) {
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    try {
      // A null vmNames makes Arrays.asList throw, which is caught and reported as "DISCOVERY
      // ERROR".
      List deviceList = Arrays.asList(vmNames);
      // All VMs are submitted to network discovery first with a fixed mask; each is then checked
      // one at a time below.
      NetworkDiscovery.getInstance().startDevicesDiscovery(deviceList, credentialList, "255.255.255.0");
      for (Object device : deviceList) {
        String deviceName = device.toString();
        Map<String, Object> discoveryMap = discoveryUtil.checkAndDiscoverDevice(deviceName, null, "255.255.255.0", credentialList, null, false);
        Long moId = (Long) discoveryMap.get("moId");
        // VMs that produce no managed-object id are left out of the entity map; an exception on
        // one VM stops the loop, and those already mapped stay mapped.
        if (moId != null) {
          util.updateHyperVEntityMOMap(deviceName, moId);
        }
      }
      statusMap.put("status", "SUCCESS");
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server mapping .", ex);
      statusMap.put("status", "DISCOVERY ERROR");
    }
    return statusMap;
  }

  /*
   * Method to unmap VM vs Host
   */
  public Map<String, Object> unMapVmFromHost(String[] vmNames, String hostName) {
    Map<String, Object> statusMap = new HashMap();
    if (!WindowsMgmtUtil.doesOpMSupportWinMgmt()) {
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    try {
      List deviceList = Arrays.asList(vmNames);
      for (Object device : deviceList) {
        String deviceName = device.toString();
        // Writes the fixed value -5 in place of a managed-object id for each named VM; hostName is
        // not used.
        util.updateHyperVEntityMOMap(deviceName, -5l);
      }
      statusMap.put("status", "SUCCESS");
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server unmapping .", ex);
      statusMap.put("status", "DISCOVERY ERROR");
    }

    return statusMap;
  }

  public void scheduleHyperVEventMonitor() {
    // Runs on its own thread so the constructor, which calls this, does not block on querying
    // every known host.
    ScheduleRediscovery scheduleRediscovery = new ScheduleRediscovery();
    new Thread(scheduleRediscovery).start();
  }

  public void scheduleHyperVEventMonitor(String hostMoName) {
    // Looks up properties with getMoHostprops, keyed by the value passed in, which
    // startHyperVDataDiscovery supplies as the host name.
    Map<String, Properties> moPropMap = util.getMoHostprops(hostMoName);
    Properties moProp = moPropMap.get(hostMoName);

    if (moProp != null) {
      String hostName = (String) moProp.get("name");
      HyperVEventMonitor eventMonitor = HyperVEventMonitor.getInstance(hostName, hostMoName);
      if (eventMonitor != null) {
        // First run after 120 minutes, then every 120 minutes, unlike the 3-minute first delay
        // used at startup.
        ScheduledFuture futureTask = schExecutor.scheduleAtFixedRate(eventMonitor, 120l, 120l, TimeUnit.MINUTES);
        // put returns the task it replaced; cancelling it with false lets a run already in
        // progress finish but prevents further runs, so each key keeps one live schedule.
        ScheduledFuture oldTask = hostVsSchedulefuture.put(hostMoName, futureTask);
        if (oldTask != null) {
          oldTask.cancel(false);
        }
      }
    }
  }


  /*
   * Method to do check Discovery Param initialization
   */
  private Map<String, Object> doCheckDiscoveryParams(String hostName, String collectMachineName, String credentialList[], Properties credentialProps, String netMask) {
    // Returns "status" plus, on success only, "moName", "moId" and the initialized
    // "discoveryParams" that callers pass to the worker thread.
    Map<String, Object> statusMap = new HashMap();
    if (!WindowsMgmtUtil.doesOpMSupportWinMgmt()) {
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    try {
      if (collectMachineName == null) {
        // Without a separate collect machine, the host itself is probed for Hyper-V.
        collectMachineName = hostName;
      }
      // Unlike invokeHyperVDiscovery, the name is resolved here, so the in-progress status is
      // keyed by the resolved DNS name.
      String hostDnsName = discoveryUtil.getDnsName(hostName);
      statusMap.put("dnsName", hostDnsName);
      String status = VMDiscoveryStatus.getInstance().getStatus(hostDnsName);
      if ("INPROGRESS".equals(status)) {
        statusMap.put("status", "HOST_DISCOVERY_ALREADY_INITIATED");
        return statusMap;
      }
      HyperVDiscoveryParams discoveryParams = null;
      //To Check whether Caller need to create the Params with the NTCredential available. if not create with CredentialList
      if (credentialProps != null && !credentialProps.isEmpty()) {
        discoveryParams = new HyperVDiscoveryParams(hostName, credentialProps);
      }
      else {
        discoveryParams = new HyperVDiscoveryParams(hostName, credentialList);
      }
      discoveryParams.initialize();
      if (!discoveryParams.isInitiliazed()) {
        VirtualLogger.logHyperVOut(1, "HyperV Discovery params not initialized");
        statusMap.put("status", "INTITIALIZATION ERROR");
        return statusMap;
      }
      discoveryParams.setCollectData(HyperVConstants.HYPERV_COLLECTDATA_PREFIX);

      //checkIsHyperVMachine
      Properties props = new Properties();
      props.put("userName", discoveryParams.getUserName());
      props.put("password", discoveryParams.getPassword());

      //NetworkClient Check IsHyperV
     String type = discoveryUtil.getHyperVType(collectMachineName, props);
      discoveryParams.setHyperVType(type);
      boolean isHyperV = discoveryUtil.isHyperVMachine(collectMachineName, props, type);
      if (!isHyperV) {
        VirtualLogger.logHyperVOut(1, "Not a HyperV machine" + hostDnsName);
        statusMap.put("status", "HYPERV NOT SUPPORTED");
        return statusMap;
      }
      // Device lookup always uses hostName, even when the Hyper-V probe above used a different
      // collect machine.
      Map<String, Object> discoveryMap = discoveryUtil.checkAndDiscoverDevice(hostName, null, null, credentialList, null, false, false, true);
      String moName = (String) discoveryMap.get("moName");
      boolean isDeviceExists = (Boolean) discoveryMap.get("isDeviceExists");
      boolean isDeviceDiscovered = (Boolean) discoveryMap.get("isDeviceDiscovered");
      // Only existence is required here; the device must already be known, since rediscovery does
      // not accept a new one.
      if (!isDeviceExists) {
        statusMap.put("status", "DISCOVERY ERROR");
        return statusMap;
      }
      statusMap.put("moName", moName);
      statusMap.put("moId", (Long) discoveryMap.get("moId"));
      statusMap.put("discoveryParams", discoveryParams);
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in HyperV Server discovery doCheckDiscoveryParams.", ex);
      statusMap.put("status", "HYPERV NOT SUPPORTED");
      return statusMap;
    }
    statusMap.put("status", "SUCCESS");
    return statusMap;
  }


  /*
   *
   *  Method to do Initial/ReDiscover Discovery of Host
   */

  private void startHyperVDataDiscovery(HyperVDiscoveryParams params, int discoveryType) {
    ExecutorService executors = null;
    try {
      String hostName = params.getHostName();
      // Created inside the try so the finally block can shut down whatever was created, even if
      // server construction fails.
      executors = getDiscoveryExecutors();

      HyperVDiscoveryServer server = new HyperVDiscoveryServer(params, executors);
      // Type 1 is full discovery plus event-monitor scheduling, 2 host only, 3 rediscovery, 4 VMs
      // only; any other value runs no phase but still releases the host.
      switch (discoveryType) {
        case 1:
          server.start();
          // Scheduling comes after server.start() returns, so monitoring begins only after a full
          // initial discovery.
          scheduleHyperVEventMonitor( hostName );
          break;
        case 2:
          server.startHostDiscovery();
          break;
        case 3:
          server.startRediscovery();
          break;
        case 4:
          server.startVmDiscovery();
          break;
      }
    }
    catch (Exception ex) {
      VirtualLogger.logHyperVError(1, "Exception in startHyperVDataDiscovery.", ex);
    }
    finally {
      // shutdown lets queued work finish but accepts no more; the pool's thread would otherwise
      // stay alive after each discovery.
      if (executors != null) {
        executors.shutdown();
      }
      try {
        // Released under both the raw host name and its resolved DNS name, because
        // invokeHyperVDiscovery stores status under the raw name and doCheckDiscoveryParams under
        // the resolved one.
        VMDiscoveryStatus.getInstance().releaseResources(params.getHostName());
        VMDiscoveryStatus.getInstance().releaseResources(discoveryUtil.getDnsName(params.getHostName()));
      }
      catch (Exception ex) {
        VirtualLogger.logHyperVError(1, "Exception in startHyperVDataDiscovery.", ex);
      }
    }
  }

  /**
   * Inner class so run can call the enclosing handler's startHyperVDataDiscovery with the captured
   * params and type.
   */
  private class HyperVDataDiscovery implements Runnable {
    HyperVDiscoveryParams params;
    int discoveryType;
    HyperVDataDiscovery(HyperVDiscoveryParams params, int discoveryType) {
      this.params = params;
      this.discoveryType = discoveryType;
    }

    public void run() {
      startHyperVDataDiscovery(params, discoveryType);
    }
  }

  private class ScheduleRediscovery implements Runnable {

    public void run() {
      // Runs once, from the constructor's thread, and schedules a monitor for every known Hyper-V
      // host.
      List<String> hyperVHostList = util.getHyperVHostNames();
      for (String hostName : hyperVHostList) {
        Map<String, Properties> moPropMap = util.getHostMoProps(hostName);
        // Looked up with getHostMoProps keyed by host name, while the single-host overload uses
        // getMoHostprops.
        Properties moProp = moPropMap.get(hostName);
        if (moProp == null) {
          // A host without properties is skipped, and the hosts listed after it are still
          // scheduled.
          continue;
        }
        // The task is stored under the "name" property, so removeFutureTask must be given that
        // value.
        String moName = (String) moProp.get("name");
        HyperVEventMonitor eventMonitor = HyperVEventMonitor.getInstance(hostName, moName);
        if (eventMonitor != null) {
          VirtualLogger.logHyperVOut(1, "HyperV Event Monitor scheduled for  "+moName);
          // First run after 3 minutes, then every 120 minutes.
          ScheduledFuture futureTask = schExecutor.scheduleAtFixedRate(eventMonitor, 3l, 120l, TimeUnit.MINUTES);
          ScheduledFuture oldTask = hostVsSchedulefuture.put(moName, futureTask);
          if (oldTask != null) {
            oldTask.cancel(false);
          }
        }
      }
    }
  }

  public void removeFutureTask(String hostMoName) {
    if (hostMoName == null || hostMoName.equals("")) {
      VirtualLogger.logHyperVOut(4, "hostMoName is null or empty");
      return;
    }
    // Unknown or already removed keys are logged and ignored, so calling this twice is harmless.
    if (!hostVsSchedulefuture.containsKey(hostMoName)) {
      VirtualLogger.logHyperVOut(4, "no such hostMoName exist");
      return;
    }
    ScheduledFuture task = hostVsSchedulefuture.get(hostMoName);
    // cancel returns false when the task has already finished or been cancelled; the entry is
    // removed in either case.
    boolean taskRemovalStatus = task.cancel(false);
    if (!taskRemovalStatus) {
      VirtualLogger.logHyperVOut(4, "hypervrescheduling unable to remove the futureTask");
    }
    else {
      VirtualLogger.logHyperVOut(4, "hypervrescheduling successfully removed the futureTask");
    }
    hostVsSchedulefuture.remove(hostMoName);
  }

  private class HyperVDiscoveryThreadFactory implements ThreadFactory {
    public Thread newThread(Runnable r) {
      // Each discovery thread is named with the creation time, from Date's default string form, to
      // tell runs apart in logs.
      return new Thread(r, "HyperVDiscovery_" + new Date());
    }
  }

  private class HyperVEventThreadFactory implements ThreadFactory {
    /**
     * The shared pool builds this factory with an empty string, so event thread names read
     * "HyperVEvent__" followed by the date.
     */
    String hostName = null;

    HyperVEventThreadFactory(String hostName) {
      this.hostName = hostName;
    }

    public Thread newThread(Runnable r) {
      return new Thread(r, "HyperVEvent_" + hostName + "_" + new Date());
    }
  }
}
