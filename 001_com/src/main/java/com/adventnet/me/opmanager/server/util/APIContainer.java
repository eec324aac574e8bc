/*
 * Builds an in-memory table of REST API operations from the database rows read through APIDBUtil,
 * and looks operations up by module path, name and version. The constructor walks each config row
 * (module path), then each module mapping under it (version and default handler), then each
 * operation row under that. It turns every operation into an ApiOperation whose handler comes from
 * DataSourceHandler and whose supported flag comes from a license filter column. getInstance
 * creates the shared container lazily, and reloadApiContainer swaps in a freshly loaded one.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.handler.APIHandler;
import com.adventnet.me.opmanager.server.datasource.DataSourceHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class APIContainer {

    /**
     * Shared container, null until the first getInstance or reloadApiContainer call.
     */
    private static APIContainer apiContainer = null;
    /**
     * The constructor replaces this key with a demo key when online demo mode is on, and nothing
     * sets it back, so the change outlasts later reloads.
     */
    public static String noAuthMsg = "webclient.api.upgrade.opmanager";
    /**
     * Kept in database iteration order; getOperation returns the first match, so this order
     * settles which of two duplicate entries wins.
     */
    private List<ApiOperation> operList = null;

    private APIContainer() {
        operList = new ArrayList<ApiOperation>();

        try {
            ApiOperation operation = null;
            Row supportRow = null;
            APIHandler handler = null;
            String modulePath = null;

            final APIDBUtil apiUtil = new APIDBUtil();
            final DataObject dataObj = apiUtil.getAllOperationsDO();

            // The license type picks the filter column to read. "VMMANAGERPLUS" shares the
            // "VMMANAGER" column, and demo mode overrides both with "DEMO".
            String columnName = LicenseUtil.getInstance().getLicenseTypeString();
            if (columnName.equals("VMMANAGERPLUS")) {
                columnName = "VMMANAGER";
            }
            if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
                columnName = "DEMO";
                noAuthMsg = "webclient.api.demoopmanager.notauthmsg";
            }
            final Row restrictionRow = dataObj.getRow("RestApiLCPFilters");

            boolean columnPresent = false;

            // columnPresent is true only when the filter table has a row that carries the chosen
            // column; otherwise setSupported is never called for any operation.
            if (restrictionRow != null) {
                final List columnNames = restrictionRow.getColumns();
                if (columnNames.contains(columnName)) {
                    columnPresent = true;
                }
            }

            final DataSourceHandler dsh = DataSourceHandler.getInstance();

            // getRows(table, parentRow) returns only the child rows related to that parent, so the
            // three loops follow config, then module mapping, then operation.
            for (Iterator ite = dataObj.getRows("RestApiConfig"); ite.hasNext();) {
                final Row configRow = (Row) ite.next();
                modulePath = configRow.get("MODULEPATH").toString();
                for (Iterator iterr = dataObj.getRows("RestApiModuleMapping", configRow); iterr.hasNext();) {
                    final Row moduleRow = (Row) iterr.next();
                    final String version = (String) moduleRow.get("VERSION");
                    // Module-level handler, used as the fallback for operations whose own
                    // HANDLERID is null.
                    handler = (APIHandler) dsh.getRestAPIDataSource(moduleRow.get("HANDLERID"));
                    for (final Iterator ite1 = dataObj.getRows("RestApiOperation", moduleRow); ite1.hasNext();) {
                        final Row operRow = (Row) ite1.next();
                        operation = new ApiOperation();
                        operation.setModulePath(modulePath);
                        operation.setName(operRow.get("NAME").toString());
                        operation.setMethod(operRow.get("METHOD").toString());
                        operation.setContext(operRow.get("CONTEXT").toString());
                        operation.setVersion(version);
                        if (columnPresent) {
                            // Filter row tied to this operation; when it is absent, the supported
                            // flag is left untouched.
                            supportRow = dataObj.getRow("RestApiLCPFilters", operRow);
                            if (supportRow != null) {
                                operation.setSupported((Boolean) supportRow.get(columnName));
                            }
                        }
                        if (operRow.get("HANDLERID") != null) {
                            operation.setHandler((APIHandler) dsh.getRestAPIDataSource(operRow.get("HANDLERID")));
                        } else {
                            operation.setHandler(handler);
                        }
                        // A null NAME, METHOD, CONTEXT or ISINTERNALAPI makes toString throw. The
                        // catch below logs it, and the container keeps only the operations added
                        // before that row.
                        operation.setInternalAPI(operRow.get("ISINTERNALAPI").toString());
                        operList.add(operation);
                    }
                }
            }

        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "OpManager API:: Exception Occured : ", ex);
        }

    }

    public static APIContainer getInstance() {
        if (apiContainer == null) {
            apiContainer = new APIContainer();
        }
        return apiContainer;
    }

    /**
     * Callers still holding the old instance keep its old list; only later getInstance calls see
     * the reloaded one.
     */
    public static void reloadApiContainer() {
        apiContainer = null;
        apiContainer = new APIContainer();
    }

    public ApiOperation getOperation(String urlPath, String oper, String version) {
        ApiOperation apiOperation = null;
        // Normalizes the version: null or "/v1" becomes "v1", and any other value, such as "/v2",
        // becomes "v2".
        if (!"/v1".equals(version) && version != null) {
            version = "v2";
        } else {
            version = "v1";
        }
        for (final ApiOperation operation : operList) {
            if (operation.getModulePath().equals(urlPath) && operation.getName().equals(oper)) {
                // Entries with no handler are passed over, so an operation whose handler id did
                // not resolve is treated as not found, and the method returns null.
                if (operation.getHandler() != null && operation.getVersion().equals(version)) {
                    apiOperation = operation;
                    break;
                }

            }
        }
        return apiOperation;
    }

}
