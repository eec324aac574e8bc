// Stand-in for the PostgreSQL upgrade library's PGUpgradeConfig: what one upgrade works with (the
// installed PostgreSQL home, the new build's archive, the backup folder, the source database's
// settings) and what it finds out on the way (versions, upgrade type, the handler that copies data).
package com.zoho.postgres.upgrade;

import com.adventnet.db.adapter.DBAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PGUpgradeConfig {

    private final Properties dbProps;
    private String buildLocation;
    private String backupLocation;
    private Properties optionalProperties = new Properties();
    private String[] minimumVersions;
    private PGVersion buildVersion;
    private int moveDirectoryRetries = 1;
    private String skipTableHandler;
    private PGUpgradeNotifier upgradeNotifier;

    private DBAdapter srcDbAdapter;
    private File dbHome;
    private String serverHome;
    private PGVersion oldVersion;
    private PGVersion newVersion;
    private UpgradeType upgradeType;
    private String upgradeHandlerClass;
    private InstalledDBUpgrade upgradeHandler;

    private PGUpgradeConfig(Builder b) {
        dbProps = b.dbProps;
        buildLocation = b.buildLocation;
        backupLocation = b.backupLocation;
        if (b.optionalProperties != null) {
            optionalProperties = b.optionalProperties;
        }
        minimumVersions = b.minimumVersions;
        buildVersion = b.buildVersion == null ? null : new PGVersion(b.buildVersion);
        moveDirectoryRetries = Math.max(1, b.moveDirectoryRetries);
        skipTableHandler = b.skipTableHandler;
        upgradeNotifier = b.upgradeNotifier;
    }

    public static class Builder {
        private final Properties dbProps;
        private String buildLocation;
        private String backupLocation;
        private Properties optionalProperties;
        private String[] minimumVersions;
        private String buildVersion;
        private int moveDirectoryRetries = 1;
        private String skipTableHandler;
        private PGUpgradeNotifier upgradeNotifier;

        /** dbProps: the source database's settings (url, username, password, ...). */
        public Builder(Properties dbProps) {
            this.dbProps = dbProps;
        }

        /** The new PostgreSQL build's archive (a .7z holding a pgsql folder). */
        public Builder setBuildLocation(String buildLocation) {
            this.buildLocation = buildLocation;
            return this;
        }

        public Builder setBackupLocation(String backupLocation) {
            this.backupLocation = backupLocation;
            return this;
        }

        public Builder setOptionalProperties(Properties optionalProperties) {
            this.optionalProperties = optionalProperties;
            return this;
        }

        /** The lowest installed versions an upgrade starts from. */
        public Builder setMinimumVersions(String[] minimumVersions) {
            this.minimumVersions = minimumVersions;
            return this;
        }

        /** The version the new build must have. */
        public Builder setBuildVersion(String buildVersion) {
            this.buildVersion = buildVersion;
            return this;
        }

        /** How often moving a folder is tried (a second apart) before the upgrade fails. */
        public Builder setMoveDirectoryRetries(int moveDirectoryRetries) {
            this.moveDirectoryRetries = moveDirectoryRetries;
            return this;
        }

        /** Class name of a SkipTableHandler. */
        public Builder setSkipTableHandler(String skipTableHandler) {
            this.skipTableHandler = skipTableHandler;
            return this;
        }

        public Builder setUpgradeNotifier(PGUpgradeNotifier upgradeNotifier) {
            this.upgradeNotifier = upgradeNotifier;
            return this;
        }

        public PGUpgradeConfig build() {
            return new PGUpgradeConfig(this);
        }
    }

    /**
     * The source database's settings, with "Server", "Port" (an Integer) and "DBName" taken from its
     * JDBC url (jdbc:postgresql://host:port/db) where they are not given.
     */
    public Properties getSrcDbParams() {
        Properties p = new Properties();
        p.putAll(dbProps);
        Matcher m = Pattern.compile("^jdbc:\\w+://([^:/?]+)(?::(\\d+))?/([^?;]*)").matcher(p.getProperty("url", ""));
        if (m.find()) {
            p.putIfAbsent("Server", m.group(1));
            p.putIfAbsent("Port", m.group(2) == null ? 5432 : Integer.parseInt(m.group(2)));
            p.putIfAbsent("DBName", m.group(3));
        }
        if (p.get("Port") instanceof String) {
            p.put("Port", Integer.valueOf((String) p.get("Port")));
        }
        return p;
    }

    /**
     * True when the installed version is older than the build version and not older than one of the
     * minimum versions (any, when none are given).
     */
    public boolean canMigrate() {
        if (oldVersion == null || oldVersion.version() == null || buildVersion == null || oldVersion.compareTo(buildVersion) >= 0) {
            return false;
        }
        if (minimumVersions == null || minimumVersions.length == 0) {
            return true;
        }
        for (String min : minimumVersions) {
            if (min != null && !min.trim().isEmpty() && oldVersion.compareTo(new PGVersion(min.trim())) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** True when the PostgreSQL home lies inside the server home (where the upgrade may move it). */
    public boolean isAccessible() {
        try {
            return serverHome == null || dbHome.getCanonicalPath().startsWith(new File(serverHome).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The handler set by class name, made on first use. While none is set: null once the upgrade type is
     * one that copies data (SAME, MINOR, MAJOR), for the product to choose one; before that, and for LOWER
     * or INVALID, a plain InstalledDBUpgrade, so that cleanup runs (it has nothing to stop).
     */
    public InstalledDBUpgrade getUpgradeHandler() {
        if (upgradeHandlerClass == null && (upgradeType == null || upgradeType == UpgradeType.LOWER || upgradeType == UpgradeType.INVALID)) {
            return new InstalledDBUpgrade();
        }
        if (upgradeHandler == null && upgradeHandlerClass != null) {
            try {
                upgradeHandler = (InstalledDBUpgrade) Class.forName(upgradeHandlerClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make upgrade handler " + upgradeHandlerClass, e);
            }
        }
        return upgradeHandler;
    }

    public void setUpgradeHandlerClass(String upgradeHandlerClass) {
        this.upgradeHandlerClass = upgradeHandlerClass;
        this.upgradeHandler = null;
    }

    /** The SkipTableHandler named in the builder, or null. */
    public SkipTableHandler getSkipTableHandler() throws Exception {
        return skipTableHandler == null ? null : (SkipTableHandler) Class.forName(skipTableHandler).getDeclaredConstructor().newInstance();
    }

    public String getBuildLocation() {
        return buildLocation;
    }

    public String getBackupLocation() {
        return backupLocation;
    }

    public PGVersion getBuildVersion() {
        return buildVersion;
    }

    public int getMoveDirectoryRetries() {
        return moveDirectoryRetries;
    }

    public PGUpgradeNotifier getUpgradeNotifier() {
        return upgradeNotifier;
    }

    public DBAdapter getSrcDbAdapter() {
        return srcDbAdapter;
    }

    public void setSrcDbAdapter(DBAdapter srcDbAdapter) {
        this.srcDbAdapter = srcDbAdapter;
    }

    public File getDbHome() {
        return dbHome;
    }

    public void setDbHome(File dbHome) {
        this.dbHome = dbHome;
    }

    public String getServerHome() {
        return serverHome;
    }

    public void setServerHome(String serverHome) {
        this.serverHome = serverHome;
    }

    public PGVersion getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(PGVersion oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setNewVersion(PGVersion newVersion) {
        this.newVersion = newVersion;
    }

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }
}
