/*
 * Servlet that adds, deletes, modifies and renames interface groups kept as active BusinessView
 * rows, and answers every request by writing a Properties listing to the response. doGet picks the
 * action from the "task" parameter. For add and modify, each "interface" value is first turned
 * into interface IDs and a summed speed, which BusinessViewConfig then stores. Delete and rename
 * also reach every group whose name ends in "-" plus the target name, treating those groups as a
 * hierarchy. All helpers write to one shared Properties object, so later calls overwrite or clear
 * keys that earlier calls set; modify and rename are done as a delete followed by an add, so the
 * group comes back under a new ID.
 */
package com.adventnet.netflow.it360;

import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APMIntegInterfaceGroupHandler extends HttpServlet {

	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		// POST is served the same way as GET, so parameters may arrive by either method.
		doGet(request, response);
	}

	@SuppressWarnings("unused")
	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		Properties resultProps = new Properties();
		String task = request.getParameter("task");
		String grpName = request.getParameter("grpName");
		String grpId = request.getParameter("grpId");
		// A one-element array lets getInterfaceDetailsInVector hand back the summed speed next to
		// the ID vector it returns.
		long[] bSpeed = {0};
		String[] interfaceDetails = request
				.getParameterValues("interface");
		System.out.println("APMIntegInterfaceGroupHandler called for the task - "+task
				+ ", grpName - "+grpName+ ", grpId - "+grpId);
		if (task != null && task.equalsIgnoreCase("delete")) {
			// With no id, grpName works only as a suffix: each active group named "...-grpName" is
			// deleted, but a group named exactly grpName does not match the "%-" pattern.
			if (grpId == null || grpId.equals("")) {
				handleHierarchyDeletion(null, grpName, resultProps);
			} else {
				deleteInterfaceGroup(grpId, resultProps, task);
			}
		} else {
			Vector idVect = null;
			if (interfaceDetails != null) {
				idVect = getInterfaceDetailsInVector(interfaceDetails, bSpeed);
			}
			if (task != null && task.equalsIgnoreCase("add")) {
				// A null idVect (a token or query failure) or an empty one (no matching
				// interfaces) answers FAILURE at once.
				if (interfaceDetails == null || interfaceDetails.equals("")
						|| idVect == null || idVect.isEmpty()) {
					resultProps.setProperty("Result", "FAILURE");
					sendResultProps(resultProps, response);
					return;
				}
				if(grpName!=null) {
					// When the name is already in use nothing is added and resultProps stays
					// empty, so the response carries no Result key.
					if (!isIFGroupExists(grpName)) {
						addInterfaceGroup(grpName, idVect, bSpeed[0], resultProps);
					}
				}
			} else if (task != null && grpId != null) {
				if (task.equalsIgnoreCase("modify")) {
					// The old group is removed only if its name, looked up from grpId, still
					// exists; an unknown id yields "", which skips the delete.
					if (isIFGroupExists(getBussName(grpId)) && (interfaceDetails == null || idVect != null)) {
						deleteInterfaceGroup(grpId, resultProps, task);
					}
					if(grpName!=null && idVect!=null && !idVect.isEmpty()) {
						// The re-added group gets a fresh BUSS_ID, reported as IFGroupID; Action
						// is relabelled so the caller sees an update rather than an add.
						addInterfaceGroup(grpName, idVect, bSpeed[0], resultProps);
						if(resultProps.containsKey("Result") && resultProps.getProperty("Result").equals("SUCCESS")) {
							resultProps.setProperty("Action", "IFGROUP_UPDATED");
						}
					}
				}
				// This is not an else-if, but a task cannot equal both "modify" and "Rename", so
				// at most one branch runs.
				if (task.equalsIgnoreCase("Rename") && grpName != null) {
					String oldIntegNamePattern=request.getParameter("oldIntegNamePattern");
					handleRenameIFGroups(grpId, "Rename", grpName,
							idVect, bSpeed[0], resultProps, oldIntegNamePattern);
				}
			}
		}
		System.out.println("APMIntegInterfaceGroupHandler response properties : "+resultProps);
		sendResultProps(resultProps, response);
	}

	public void sendResultProps(Properties resultProps,
			HttpServletResponse response) {
		try {
			PrintWriter out = response.getWriter();
			// Properties.list writes a "-- listing properties --" header followed by key=value
			// lines.
			resultProps.list(out);
			out.close();
		} catch (Exception e) {
			System.out.println("Exception in InterfaceGp Handler:::: " + e);
			e.printStackTrace();
		}
	}

	public boolean isIFGroupExists(String grpName) {
		Vector vect = new Vector();
		try {
			// Fetches every active name and tests membership with equals, so the match is exact
			// and case-sensitive; a failing query yields false.
			vect = DBQueryUtil.getInstance().executeQueryForSingleColumn(
					"select BUSS_NAME from BusinessView where BUSS_STATE=0");
			if (!vect.contains(grpName)) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void addInterfaceGroup(String grpName, Vector idVect, long bSpeed,
			Properties resultProps) {
		try {
			// With an empty vector or a null name nothing is set, and the caller sees no Result
			// from this call.
			if (idVect.size() > 0 && grpName != null && idVect.size() > 0) {
				BusinessViewConfig.getInstance().addBusinessView(grpName,
						bSpeed, idVect, null);
				resultProps.setProperty("Result", "SUCCESS");
				resultProps.setProperty("Action", "IFGROUP_ADDED");
				resultProps.setProperty("IFGroupName", grpName);
				// The new ID is read back by name after the insert; it is "" if that lookup fails.
				resultProps.setProperty("IFGroupID", getBussID(grpName));
			}
		} catch (Exception ex) {
			// Only Result is set here; any other keys already in resultProps are left as they
			// were.
			resultProps.setProperty("Result", "FAILURE");
			ex.printStackTrace();
		}
	}

	public Vector getInterfaceDetailsInVector(String[] interfaceDetails,
			long[] bSpeed) {
		Vector idVect = new Vector();
		String rName="";
		String rIP="";
		String iI="";
		String iID="";
		String speed="";
		Enumeration enu;
		Hashtable intHash;
		try {
			for (int i = 0; i < interfaceDetails.length; i++) 
			{
				StringTokenizer stn = new StringTokenizer(interfaceDetails[i],",");
				while(stn.hasMoreTokens())
				{
					rName=stn.nextToken();
					System.out.println("rname is"+rName);
					rIP=stn.nextToken();
					System.out.println("rIP is"+rIP);
					iI=stn.nextToken();
					System.out.println("ii is"+iI);
				}
				// The router is matched by IP or by display name, the index is compared as a
				// string, and every value is quote-escaped first.
				String addQuery="select INTERFACE_ID ,SPEED from NetFlow_Interface inner join NetFlow_Router on NetFlow_Interface.ROUTER_ID=NetFlow_Router.ROUTER_ID where (NetFlow_Router.ROUTER_IP='"+escapeSql(rIP)+"' or NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeSql(rName)+"')"+" and NetFlow_Interface.INTERFACE_INDEX='"+escapeSql(iI)+"'";
				intHash = DBQueryUtil.getInstance()
						.execForTwoCols(addQuery);
				// Each matched row adds its ID and adds its speed to bSpeed[0], which is never
				// reset. Two rows with speeds "100" and "1000" give two IDs and bSpeed[0] = 1100.
				// A non-numeric speed throws and leads to null.
				enu = intHash.keys();
				while (enu.hasMoreElements()) {
					iID = (String) enu.nextElement();
					speed = (String) intHash.get(iID);
					bSpeed[0] = bSpeed[0] + Long.parseLong(speed);
					idVect.add(iID);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returns null on any failure, even if some interfaces had already resolved.
			return null;
		}
		return idVect;
	}

	public void deleteInterfaceGroup(String grpId, Properties resultProps,
			String task) {
		// "delete" removes the group together with its suffix-named descendants. Any other task
		// removes only this group, as modify and rename need before they re-add it.
		if (task.equalsIgnoreCase("delete")) {
			handleHierarchyDeletion(grpId, null, resultProps);
		} else {
			if (grpId != null && !grpId.equals("")) {
				BusinessViewConfig.getInstance().deleteBusinessView(
						Integer.parseInt(grpId));
				resultProps.setProperty("Result", "SUCCESS");
				resultProps.setProperty("Action", "IFGROUP_DELETED");
				resultProps.setProperty("IFGroupID", grpId);
			}
		}
	}

	public void handleHierarchyDeletion(String grpId, String pattern,
			Properties resultProps) {
		String deletedGrpIds = "";
		Vector interfaceGroupIdList = null;
		if (grpId != null && !grpId.equals("")) {
			// Descendants are found by name suffix, and the group itself is appended so it is
			// deleted after them.
			interfaceGroupIdList = getAllGrpIdsEndsWith(getBussName(grpId));
			interfaceGroupIdList.add(grpId);
		} else if (pattern != null && !pattern.equals("")) {
			interfaceGroupIdList = getAllGrpIdsEndsWith(pattern);
		} else {
			resultProps.setProperty("Result", "FAILURE");
			return;
		}
		try {
			for (int i = 0; interfaceGroupIdList != null
					&& i < interfaceGroupIdList.size(); i++) {
				grpId = (String) interfaceGroupIdList.get(i);
				BusinessViewConfig.getInstance().deleteBusinessView(
						Integer.parseInt(grpId));
				// IDs build up as "12,15,", and the trailing comma is cut off for IFGroupID,
				// giving "12,15".
				deletedGrpIds = deletedGrpIds + grpId + ",";
			}
			resultProps.setProperty("Result", "SUCCESS");
			resultProps.setProperty("Action", "IFGROUP_DELETED");
			resultProps.setProperty("IFGroupID", deletedGrpIds.substring(0,
					deletedGrpIds.length() - 1));
		} catch (Exception ex) {
			// A failure partway through leaves the groups already deleted in the loop deleted.
			resultProps.setProperty("Result", "FAILURE");
			ex.printStackTrace();
		}
	}

	public void handleRenameIFGroups(String grpId, String task, String newName,
			Vector idVect, long bSpeed, Properties resultProps, String oldIntegNamePattern) {
		System.out.println("handleRenameIFGroups: grpId - "+grpId+", newName - "+newName);
		String oldIdsVsnewIds = "";
		Vector groupIds = null;
		String oldName = "";
		if (newName != null && !newName.equals("")) {
			if (grpId != null && !grpId.equals("")) {
				// Descendants are collected before the delete and re-add, while the old name still
				// resolves.
				oldName = getBussName(grpId);
				groupIds = getAllGrpIdsEndsWith(oldName);
				if (idVect != null && !idVect.isEmpty()) {
					deleteInterfaceGroup(grpId, resultProps, task);
					addInterfaceGroup(newName, idVect, bSpeed, resultProps);
				}
				if(resultProps.containsKey("Result") && resultProps.getProperty("Result").equals("SUCCESS")) {
					// Each pair has the form "oldId_newId", e.g. "7_19".
					oldIdsVsnewIds += grpId + "_" + resultProps.getProperty("IFGroupID") + ",";
				}
				if (!oldIdsVsnewIds.isEmpty()) {
					resultProps.setProperty("oldIdsVsnewIds", oldIdsVsnewIds.substring(0, oldIdsVsnewIds.length()-1));
				}
			} else if(oldIntegNamePattern!=null && !oldIntegNamePattern.equals("")){
				System.out.println("oldIntegNamePattern - "+oldIntegNamePattern);
				groupIds = getAllGrpIdsEndsWith(oldIntegNamePattern);
				oldName = oldIntegNamePattern;
			}
			if (groupIds != null && !groupIds.isEmpty()) {
				// Clearing drops the keys of the top-level re-add so the hierarchy pass reports
				// its own result; the pair string is passed in so the top-level pair stays at the
				// head of the combined list.
				resultProps.clear();
				handleHierarchyRenaming(groupIds, oldIdsVsnewIds, oldName,
						newName, task, resultProps);
			}
			// Action is set whenever newName is non-empty, whether or not any group was renamed.
			resultProps.setProperty("Action", "IFGROUP_RENAMED");
		}
	}

	public void handleHierarchyRenaming(Vector groupIds, String oldIdsVsnewIds,
			String oldName, String newName, String task, Properties resultProps) {
		HashMap hMap = null;
		BusinessView ifGrp = null;
		try {
			Vector intfDetailsVect = null;
			for (int i = 0; i < groupIds.size(); i++) {
				// For each descendant, its speed and interface collection are read, the group is
				// deleted, and it is re-added under the same data with every "-old" replaced by
				// "-new", e.g. "east-core" becomes "east-edge" when renaming "core" to "edge".
				int tempId = Integer.parseInt((String) groupIds.get(i));
				String tempName = getBussName(Integer.toString(tempId));
				hMap = BusinessViewConfig.getInstance().getBusinessViewList(
						tempId);
				ifGrp = (BusinessView) hMap.get(tempId);
				ifGrp.getName();
				long ifSpeed = ifGrp.getSpeed();
				Vector intfVect = ifGrp.getInterColl();
				deleteInterfaceGroup(Integer.toString(tempId), resultProps,
						task);
				tempName = tempName.replace("-" + oldName, "-" + newName);
				intfDetailsVect = new Vector();
				for (int j = 0; j < intfVect.size(); j++) {
					// The stored collection holds Integers; they are turned into strings to match
					// the vectors that getInterfaceDetailsInVector builds.
					intfDetailsVect.add(((Integer) intfVect.get(j)).toString());
				}
				addInterfaceGroup(tempName, intfDetailsVect, ifSpeed,
						resultProps);
				if(resultProps.containsKey("Result") && resultProps.getProperty("Result").equals("SUCCESS")) {
					oldIdsVsnewIds += tempId + "_" + resultProps.getProperty("IFGroupID") + ",";
					// Clearing after each success keeps the next IFGroupID read tied to that
					// iteration's add.
					resultProps.clear();
				}
				intfDetailsVect.removeAllElements();
			}
			// Result is set once the loop ends, whatever each re-add reported; if an exception
			// occurs, nothing is set here.
			resultProps.setProperty("Result", "SUCCESS");
			resultProps.setProperty("oldIdsVsnewIds", oldIdsVsnewIds.substring(0, oldIdsVsnewIds.length()-1));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Vector getAllGrpIdsEndsWith(String pattern) {
		try {
			LinkedList whereCri = new LinkedList();
			// The bound LIKE pattern "%-name" matches names ending in "-name": with "core" it
			// matches "east-core" but not "core" or "core-x".
			whereCri.add("%-" + escapeLike(pattern));
			Vector resultVect = new Vector(DBQueryUtil
					.getInstance()
					.executeQueryForSingleColumn(
							"select BUSS_ID from BusinessView where BUSS_STATE=0 and BUSS_NAME like ?",
							whereCri));
			System.out.println("getAllGrpIdsEndsWith: resultVector - "+resultVect);
			// Returns a copy of the query result, or null on failure.
			return resultVect;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String getBussID(String grpName) {
		String bussID = "";
		try {
			// The name is quote-escaped; the method returns "" on failure.
			bussID = DBQueryUtil
					.getInstance()
					.executeQueryForSingleValue(
							"select BUSS_ID from BusinessView where BUSS_STATE=0 and BUSS_NAME = '"
									+ escapeSql(grpName) + "'");
			return bussID;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public String getBussName(String grpId) {
		String bussName = "";
		try {
			// the id is placed unquoted into the query, so only a number is accepted
			int numericGrpId = Integer.parseInt(grpId);
			bussName = DBQueryUtil
					.getInstance()
					.executeQueryForSingleValue(
							"select BUSS_NAME from BusinessView where BUSS_STATE=0 and BUSS_ID = "
									+ numericGrpId);
			return bussName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		// A null value is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// Escapes the LIKE wildcards (backslash is the escape character) so the value matches only itself.
	private static String escapeLike(String value) {
		// Backslashes are escaped first so that the escapes added for % and _ are not doubled.
		return value == null ? null : value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
