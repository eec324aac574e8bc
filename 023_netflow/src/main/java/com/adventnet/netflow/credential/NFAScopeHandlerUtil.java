/*
 * Decides whether the current user may act on selected network objects, alert events or an
 * all-objects (-1) request. Each public check first calls isAdmin, and admins always pass. Other
 * users are checked against the ID arrays in the credential bean fetched for the API user ID. IDs
 * are matched by isSubset, and some types also need every selected ID to be present and in state 0
 * in the flow, cloud or group caches. Exceptions during a device check are printed and end in a
 * denial.
 */
package com.adventnet.netflow.credential;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class NFAScopeHandlerUtil {

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

	private NFAScopeHandlerUtil() {
		super();
	}

	private static NFAScopeHandlerUtil instance = null;

	/**
	 * Lazily builds the single instance; the second null test inside the class lock stops two
	 * racing threads from each creating one.
	 */
	public static NFAScopeHandlerUtil getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (NFAScopeHandlerUtil.class) {
			if (instance == null) {
				instance = new NFAScopeHandlerUtil();
			}
		}

		return instance;
	}

	public boolean isAdmin() {
		// The thread-local CSUser name is used only on a collector server and only when it is set;
		// in every other case the adminAccess permission decides.
		if (NFAEEUtil.getInstance().isCollectorServer() && NFAEEThreadLocal.get() != null && NFAEEThreadLocal.getVal("CSUser") != null) {
			return "Administrator".equalsIgnoreCase((String) NFAEEThreadLocal.getVal("CSUser"));
		}
		return ITOMAAAUtil.checkUserPermission("adminAccess");
	}

	public boolean isAuthorisedDevice(int deviceID, int deviceType, boolean isReqFromCs) {
		Integer[] deviceIDArr = { deviceID };
		return isAuthorisedDevice(deviceIDArr, deviceType, isReqFromCs);
	}

	/**
	 * The type code picks which associated-ID array of the user's bean to compare against. An
	 * unknown code, an ID outside the user's scope or any exception gives false. For example, type
	 * 10 with selection {5, 7} passes only if both 5 and 7 are among the user's interface IDs and
	 * both are in the interface status map with state 0.
	 */
	public boolean isAuthorisedDevice(Integer[] selectedDeviceIDArr, int deviceType, boolean isReqFromCs) {
		try {
			LOGGER.log(Level.FINER, "isAuthorizedDevice  selectedDeviceIDArr:{0} deviceType:{1} isReqFromCs:{2}", new Object[] { Arrays.asList(selectedDeviceIDArr), deviceType, isReqFromCs });
			if (isAdmin()) {
				return true;
			}
			NFACredentialBean nfaCredBean = NFACredentialHandler.getInstance().getUserGroupRole(APIUtil.getInstance().getUserId());

			boolean result = false;

			switch (deviceType) {

			case 10:
				result = isSubset(nfaCredBean.getAssociatedInterfaceIds(), selectedDeviceIDArr);
				if (!result) {
					return false;
				}
				return isAllInterfaceAndAccessPointInManagedState(selectedDeviceIDArr);

			case 11:
				result = isSubset(nfaCredBean.getAssociatedIpGrpIds(), selectedDeviceIDArr);
				if (!result) {
					return false;
				}
				return isAllIPGroupInManagedState(selectedDeviceIDArr);

			case 12:
				return isSubset(nfaCredBean.getAssociatedIntfGrpIds(), selectedDeviceIDArr);

			case 16:
				return isSubset(nfaCredBean.getAssociatedRouterIds(), selectedDeviceIDArr);

			case 13:
				result = isSubset(nfaCredBean.getAssociatedAccessPointIds(), selectedDeviceIDArr);
				if (!result) {
					return false;
				}
				return isAllInterfaceAndAccessPointInManagedState(selectedDeviceIDArr);

			case 14:
				return isSubset(nfaCredBean.getAssociatedSSIDGrpIds(), selectedDeviceIDArr);

			case 15:
				return isSubset(nfaCredBean.getAssociatedApGrpIds(), selectedDeviceIDArr);
			case 19:
				result = isSubset(nfaCredBean.getAssociatedCloudInterfaceIds(), selectedDeviceIDArr);
				if (!result) {
					return false;
				}
				return isAllCloudInterfaceInManagedState(selectedDeviceIDArr);
			default:
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when every selected ID occurs in the associated array. A null associated array
	 * gives false, while an empty selection gives true because the loop never fails. For example,
	 * associated {1,2,3} with selected {2,3} passes, but selected {2,4} fails at 4.
	 */
	private boolean isSubset(Integer[] associatedDeviceIDArr, Integer[] selectedDeviceIDArr) {

		if (associatedDeviceIDArr == null) {
			return false;
		}
		HashSet<Integer> hset = new HashSet<>();

		for (Integer deviceID : associatedDeviceIDArr) {
			hset.add(deviceID);
		}

		LOGGER.log(Level.FINE, "isAdmin :{0} associatedDeviceIds: {1} selectedDeviceIds:{2} ", new Object[] { ITOMAAAUtil.checkUserPermission("adminAccess"), hset, Arrays.asList(selectedDeviceIDArr) });

		int size = selectedDeviceIDArr.length;
		for (int i = 0; i < size; i++) {
			if (!hset.contains(selectedDeviceIDArr[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * An ID passes only if it is a key of the interface status map and its interface state is 0;
	 * an ID missing from the map fails before its state is read.
	 */
	private boolean isAllInterfaceAndAccessPointInManagedState(Integer[] selectedDeviceIDArr) {
		for (Integer deviceID : selectedDeviceIDArr) {
			if ((!NetFlowUtil.getInstance().getIfStatusHash().containsKey(deviceID)) || NetFlowUtil.getInstance().getInterfaceState(deviceID) != 0) {
				return false;
			}
		}
		return true;
	}

	private boolean isAllCloudInterfaceInManagedState(Integer[] selectedDeviceIDArr) {
		for (Integer deviceID : selectedDeviceIDArr) {
			if ((!CloudFlowUtil.getInstance().isNWIntfExist(deviceID)) || CloudFlowUtil.getInstance().getInterfaceState(deviceID) != 0) {
				return false;
			}
		}
		return true;
	}

	private boolean isAllIPGroupInManagedState(Integer[] selectedDeviceIDArr) {
		for (Integer deviceID : selectedDeviceIDArr) {
			if ((!NFGroupManager.getSingletonInstance().grpHash.containsKey(deviceID))) {
				return false;
			}
		}
		return true;
	}

	private boolean hasAtleastOneDevice(Integer[] associatedDeviceIDArr) {

		if (associatedDeviceIDArr == null) {
			return false;
		}
		return associatedDeviceIDArr.length > 0;
	}

	/**
	 * Expects eventid as "<deviceID>_<type>", so "42_11" checks ID 42 as type 11; any parts after
	 * the second are ignored.
	 */
	public boolean isAuthorisedAlertEvent(HttpServletRequest request) {

		if (isAdmin()) {
			return true;
		}

		String evDet = request.getParameter("eventid");
		String[] str = evDet.split("_");
		if (str.length < 2) {
			return false;
		}

		int deviceType = Integer.parseInt(str[1]);

		// Only types 10 to 12 are accepted for events, so types such as 13 or 19 are denied even
		// if the user holds them.
		if ((deviceType < 10) || (deviceType > 12)) {
			return false;
		}

		String deviceID = str[0];
		LOGGER.log(Level.FINE, "isAuthorisedAlertEvent evDet:{0} deviceID: {1} deviceType:{2} ", new Object[] { evDet, deviceID, deviceType });
		// The origin flag is true only on a collector server whose reqFrm parameter is CServ or
		// CSConfUpdate.
		boolean isReqFromCS = NFAEEUtil.getInstance().isCollectorServer() && ("CServ".equalsIgnoreCase(request.getParameter("reqFrm")) || "CSConfUpdate".equalsIgnoreCase(request.getParameter("reqFrm")));

		return isAuthorisedDevice(Integer.valueOf(deviceID), deviceType, isReqFromCS);
	}

	/**
	 * Any ID other than -1 is refused before the admin check. Admins pass. Other users pass only
	 * if their bean lists at least one ID of the requested type, with null and empty arrays both
	 * counting as none.
	 */
	public boolean isAuthorizedForAllDevicesWithMinusOne(int deviceID, int deviceType) {
		try {
			LOGGER.log(Level.FINE, "isAuthorizedForAllDevicesWithMinusOne  deviceID:{0} deviceType:{1} ", new Object[] { deviceID, deviceType });
			if (deviceID != -1) {
				return false;
			}

			if (isAdmin()) {
				return true;
			}

			NFACredentialBean nfaCredBean = NFACredentialHandler.getInstance().getUserGroupRole(APIUtil.getInstance().getUserId());

			switch (deviceType) {

			case 10:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedInterfaceIds());

			case 11:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedIpGrpIds());

			case 12:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedIntfGrpIds());

			case 16:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedRouterIds());
			case 13:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedAccessPointIds());

			case 14:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedSSIDGrpIds());

			case 15:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedApGrpIds());
			case 19:
				return hasAtleastOneDevice(nfaCredBean.getAssociatedCloudInterfaceIds());
			default:
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
