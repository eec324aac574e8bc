/*
 * Checks four server pieces against the real database and file system. The first is the REST
 * operation table that APIContainer builds from four linked config tables. The second is dashboard
 * ownership and sharing in UserApiUtil, which reads the current user from APIThreadLocal. The
 * third is the per-user background image folders of ApiClientUtil. The fourth is the reload of
 * system settings by OpManagerMessageListener. Each test inserts rows with ids in the 926xxx
 * range, deletes them in a finally block, and reloads any cache it filled, so later tests see the
 * original state.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.LocalUserTransaction;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.handler.APIHandler;
import com.adventnet.me.opmanager.server.util.APIContainer;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.ApiClientUtil;
import com.adventnet.me.opmanager.server.util.ApiOperation;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.OpManagerMessageListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The REST API's operation table, the dashboards a user may open and share, the API client's background
 * images, and the reload of the API caches when user tables change.
 */
class ApiAndDashboardTest {

    static {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        // Set only when empty, so a value already in place is kept.
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en"; // as the server start sets it, for the handlers the container loads
        }
    }

    /** The handler the host registers for the device module. */
    public static class DeviceHandler implements APIHandler {
    }

    private final OpManagerDBUtil db = OpManagerDBUtil.getInstance();

    @Test
    void anOperationIsFoundByModuleNameAndVersionWithItsHandler() throws Exception {
        // The rows are linked by id. Module 926001 holds the path. Mapping 926011 ties it to
        // version 'v2' and handler 926021. Operation 926031 sits under that mapping, and data
        // source 926021 names the DeviceHandler class.
        db.update("INSERT INTO RestApiConfig VALUES (926001, '/api/json/device')");
        db.update("INSERT INTO RestApiModuleMapping VALUES (926011, 926001, 'v2', 926021)");
        db.update("INSERT INTO RestApiOperation VALUES (926031, 926011, 'listDevices', 'GET', 'devices', 926021, 'false')");
        db.update("INSERT INTO RestApiDataSource VALUES (926021, ?)", DeviceHandler.class.getName());
        try {
            // The container is reloaded so it reads the rows just inserted.
            APIContainer.reloadApiContainer();
            // The version is passed as "/v2", with a slash, while the mapping row stores 'v2'.
            ApiOperation list = APIContainer.getInstance().getOperation("/api/json/device", "listDevices", "/v2");

            assertEquals("GET", list.getMethod());
            assertEquals("false", list.getInternalAPI());
            // The handler is an instance of the class named in RestApiDataSource.
            assertTrue(list.getHandler() instanceof DeviceHandler);
            // A wrong version or a wrong module path gives null, not an exception.
            assertNull(APIContainer.getInstance().getOperation("/api/json/device", "listDevices", "/v1"));
            assertNull(APIContainer.getInstance().getOperation("/api/json/other", "listDevices", "/v2"));
        } finally {
            db.update("DELETE FROM RestApiConfig WHERE MODULEID=926001");
            db.update("DELETE FROM RestApiModuleMapping WHERE MAPPINGID=926011");
            db.update("DELETE FROM RestApiOperation WHERE OPERATIONID=926031");
            db.update("DELETE FROM RestApiDataSource WHERE HANDLERID=926021");
            // The container is reloaded after the delete so later tests no longer find the
            // operation.
            APIContainer.reloadApiContainer();
        }
    }

    /**
     * Collects the user ids mapped to one dashboard. The result is compared against Set.of, so the
     * order of the ids does not matter.
     */
    private Set<Long> users(long dashboard) throws Exception {
        Set<Long> s = new TreeSet<>();
        db.queryRows("SELECT USER_ID FROM UserDashboardsMap WHERE DASHBOARD_ID=?", dashboard).forEach(r -> s.add((Long) r.get("USER_ID")));
        return s;
    }

    @Test
    void aDashboardSharedWithAUserBecomesOpenToThemAndTheyCanBeMadeItsOwner() throws Exception {
        // The third column is the owner. 926101 is owned by user 1, 926102 by 926199, and 926103
        // has no owner.
        db.update("INSERT INTO Dashboard VALUES (926101, 'Operators view', 1), (926102, 'Private', 926199), (926103, 'No owner', NULL)");
        db.update("INSERT INTO UserDashboardsMap VALUES (926101, -3), (926102, 926199)");
        Properties request = new Properties();
        request.put("USER_ID", 926150L);
        // The accessibility checks below answer for the user in this thread-local request, 926150.
        APIThreadLocal.set(request);
        try {
            UserApiUtil util = new UserApiUtil();
            // The dashboard id is looked up by its name.
            assertEquals(926102L, util.getDashboardId("Private"));
            assertTrue(util.isDashboardAccessibleForUser(926101L)); // shared with all operators
            assertFalse(util.isDashboardAccessibleForUser(926102L));

            // This call maps both users to dashboard 926102 and makes 926150 its owner. The checks
            // below see both effects.
            util.updateDashboardUserList(926102L, List.of(926199L, 926150L), 926150L, true);

            assertTrue(util.isDashboardAccessibleForUser(926102L));
            assertEquals(Set.of(926150L, 926199L), users(926102L));
            assertEquals(926150L, util.getDashbordOwnerID(926102L));
            assertEquals(List.of(926102L), util.getDashboardIdListForUser(926150L, true)); // its own, shared with another user

            util.updateDashboardCacheForUserDelete(926150L); // a dashboard without an owner is passed over
            assertFalse(util.isDashboardAccessibleForUser(926102L));
        } finally {
            // Cleared so the user does not stay attached to this thread for later tests.
            APIThreadLocal.remove();
            db.update("DELETE FROM Dashboard WHERE DASHBOARDID IN (926101, 926102, 926103)");
            db.update("DELETE FROM UserDashboardsMap WHERE DASHBOARD_ID IN (926101, 926102)");
        }
    }

    @Test
    void dashboardsThatCannotBeReadGiveNoUtilWithEmptyCaches() throws Exception {
        LocalUserTransaction tx = new LocalUserTransaction();
        tx.begin();
        try (Statement s = RelationalAPI.getInstance().getConnection().createStatement()) {
            assertThrows(SQLException.class, () -> s.execute("SELECT 1/0")); // every later read in the transaction fails
            // When the dashboards cannot be read, the constructor throws IllegalStateException
            // rather than returning a util with empty caches.
            assertThrows(IllegalStateException.class, UserApiUtil::new);
        } finally {
            // Rolling back ends the failed transaction, so the connection can be used again.
            tx.rollback();
        }
    }

    @Test
    void aUserGetsTheSharedBackgroundsAndCanMakeOneTheirDefault() throws Exception {
        // The folder is relative to PureUtils.rootDir. The shared images live under its
        // images/bgs.
        String folder = "tmp/apiclient-test/";
        Path bgs = Path.of(PureUtils.rootDir, folder, "images", "bgs");
        Files.createDirectories(bgs.resolve("thumbnails"));
        Files.writeString(bgs.resolve("default.jpg"), "sea");
        Files.writeString(bgs.resolve("bg2.jpg"), "hills");
        Files.writeString(bgs.resolve("thumbnails/default.jpg"), "sea-thumb");
        Files.writeString(bgs.resolve("thumbnails/bg2.jpg"), "hills-thumb");
        try {
            // The shared images and thumbnails are copied into the per-user folder alice.
            ApiClientUtil.checkAndCreateBgImageFolder("alice", folder);
            assertEquals("hills", Files.readString(bgs.resolve("alice/bg2.jpg")));
            assertEquals("hills-thumb", Files.readString(bgs.resolve("alice/thumbnails/bg2.jpg")));
            assertEquals("bg3.jpg", ApiClientUtil.getFileName("alice", 0, folder)); // default.jpg, bg2.jpg, thumbnails

            // Making bg2.jpg the default swaps it with the old default. bg2.jpg becomes
            // default.jpg. The old default moves, with its thumbnail, to the next free name,
            // bg3.jpg. bg2.jpg is removed.
            ApiClientUtil.setDefaultImage("alice", "bg2.jpg", folder);

            assertEquals("hills", Files.readString(bgs.resolve("alice/default.jpg")));
            assertEquals("sea", Files.readString(bgs.resolve("alice/bg3.jpg")));
            assertEquals("sea-thumb", Files.readString(bgs.resolve("alice/thumbnails/bg3.jpg")));
            assertFalse(Files.exists(bgs.resolve("alice/bg2.jpg")));
            // The check ignores case, and the allowed extensions are given as a list separated by
            // " | ".
            assertTrue(ApiClientUtil.isValidFileExtn("photo.JPG", "jpg | png"));
            assertFalse(ApiClientUtil.isValidFileExtn("photo.exe", "jpg | png"));
        } finally {
            try (Stream<Path> files = Files.walk(Path.of(PureUtils.rootDir, "tmp/apiclient-test"))) {
                // Sorting paths in reverse visits children before their parents. File.delete
                // cannot remove a directory that is not empty.
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void aChangeToAUserTableReloadsTheApiCachesAndOthersDoNot() throws Exception {
        OpManagerMessageListener listener = new OpManagerMessageListener();
        DataObject changed = new WritableDataObject();
        // Loading first means the cache holds the database state from before the insert.
        OpManagerServerUtil.reloadSystemSettings();
        // The new row goes only into the database. The cache shows it only after a reload.
        db.update("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('API_TEST_926', 'on')");
        try {
            // A change to NetFlow_Router does not reload the settings, so the new property stays
            // absent.
            listener.onMessage(new OperationInfo(changed, List.of("NetFlow_Router"), List.of()));
            assertNull(OpManagerServerUtil.systemSettingsProps.getProperty("API_TEST_926"));

            // A change to AaaAuthorizedRole does reload them, and the new value appears.
            listener.onMessage(new OperationInfo(changed, List.of("AaaAuthorizedRole"), List.of()));
            assertEquals("on", OpManagerServerUtil.systemSettingsProps.getProperty("API_TEST_926"));
        } finally {
            db.update("DELETE FROM SystemSettings WHERE PROPNAME='API_TEST_926'");
            // Reloading after the delete drops the test property from the cache.
            OpManagerServerUtil.reloadSystemSettings();
        }
    }
}
