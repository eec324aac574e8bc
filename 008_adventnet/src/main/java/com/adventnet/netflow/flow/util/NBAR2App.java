/*
 * Holds one NBAR2 application record and, optionally, its sub-applications, kept in a sorted map
 * keyed by sub-app tag. isValid and isReady gate on the ID, name and category being set; isReady
 * also rejects the name "unclassified" in any letter case. setAttributes and setSubApppValues copy
 * selected fields from another record, and the three string methods render the record as XML-like
 * text. The inserted flag only moves from false to true, through setInserted.
 */
package com.adventnet.netflow.flow.util;

import java.util.TreeMap;

/**
 *
 * The NBAR2 attributes are parsed and stored here with getter setter. 
 */
public class NBAR2App {

    private Integer appId = null;
    private Long id = null;
    private String name = null;
    private String desp = null;
    private String ctgy = null;
    private String subctgy = null;
    private String grpname = null;
    private String p2p = null;
    private String encrypted = null;
    private String tunneling = null;
    /**
     * These defaults stand until setSubAppTag, setSubAppName or setSubApppValues overwrite them,
     * so a record never given a tag is filed under -1 by addSubApp.
     */
    private Long subappTag = new Long(-1);
    private String subappName = "Unknown_SubApp";
    private boolean isinserted = false;
    /**
     * Created on the first addSubApp call; while it is null, size returns 0, getSubApp returns
     * null and getSubAppList returns null.
     */
    private TreeMap subAppMap = null;

    /**
     * The argument must be non-null or this throws; selector ID and description are not checked.
     */
    public static boolean isValid(NBAR2App app) {
        return (app.getID() != null && app.getName() != null && app.getCtgy() != null);
    }

    public boolean isReady() {
        return (isValid(this) && !"unclassified".equalsIgnoreCase(getName()));
    }

    public int size() {
        return (subAppMap == null) ? 0 : subAppMap.size();
    }

    public void setInserted() {
        isinserted = true;
    }

    public boolean isInserted() {
        return isinserted;
    }

    public NBAR2App(Long id) {
        this.id = id;
    }

    public NBAR2App(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getID() {
        return id;
    }

    public void setSelectorId(Integer appId) {
        this.appId = appId;
    }

    public Integer getSelectorId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getDesp() {
        return desp;
    }

    public void setCtgy(String ctgy) {
        this.ctgy = ctgy;
    }

    public String getCtgy() {
        return ctgy;
    }

    public void setSubCtgy(String subctgy) {
        this.subctgy = subctgy;
    }

    public String getSubCtgy() {
        return subctgy;
    }

    public void setGroupName(String grpname) {
        this.grpname = grpname;
    }

    public String getGroupName() {
        return this.grpname;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setTunneling(String tunneling) {
        this.tunneling = tunneling;
    }

    public String getTunneling() {
        return tunneling;
    }

    public void setP2P(String p2p) {
        this.p2p = p2p;
    }

    public String getP2P() {
        return p2p;
    }

    public void setSubAppTag(Long subappTag) {
        this.subappTag = subappTag;
    }

    public Long getSubAppTag() {
        return subappTag;
    }

    public void setSubAppName(String subappName) {
        this.subappName = subappName;
    }

    public String getSubAppName() {
        return subappName;
    }

    public void addSubApp(NBAR2App appRec) {
        if (appRec == null) {
            return;
        }
        if (subAppMap == null) {
            subAppMap = new TreeMap();
        }
        // The first record stored for a tag is kept and later ones with the same tag are ignored.
        // The map uses natural Long ordering, so a null tag throws NullPointerException here.
        NBAR2App subApp = (NBAR2App) (subAppMap.get(appRec.getSubAppTag()));
        if (subApp == null) {
            subAppMap.put(appRec.getSubAppTag(), appRec);
        }
    }

    public NBAR2App getSubApp(Long tagId) {
        try {
            // The size check keeps a null map from being dereferenced; any exception is printed
            // and the method falls through to return null.
            Object o = (size() == 0) ? null : subAppMap.get(tagId);
            return (o != null) ? (NBAR2App) o : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Object[] getSubAppList() {
        if ((subAppMap == null) || (subAppMap.size() == 0)) {
            return null;
        }
        // TreeMap values come out in ascending tag order, so getSubAppString lists sub-apps in
        // that order too.
        return subAppMap.values().toArray();
    }

    /**
     * Copies only the classification fields; ID, name, selector ID, description and sub-app fields
     * stay as they are.
     */
    public void setAttributes(NBAR2App appRec) {
        this.ctgy = appRec.getCtgy();
        this.subctgy = appRec.getSubCtgy();
        this.grpname = appRec.getGroupName();
        this.encrypted = appRec.getEncrypted();
        this.tunneling = appRec.getTunneling();
        this.p2p = appRec.getP2P();
    }

    public void setSubApppValues(NBAR2App appRec) {
        this.subappTag = appRec.getSubAppTag();
        this.subappName = appRec.getSubAppName();
    }

    public String toAppString() {
        StringBuilder content = new StringBuilder();
        content.append("<NbarApp NBARAPP_ID=\"" + getSelectorId() + "\"  NBARAPP_NAME=\"" + getName() + "\"> ");
        content.append("</NbarApp>");
        return content.toString();
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("<NBAR2APP ID=\"" + getID() + "\" IS_INSERT=\"" + isinserted + "\"" + " isReady=\"" + isReady() + "\"");
        // The engine ID is the top bits of the ID, taken by shifting right 24 bits: ID 218103888
        // gives 13. A null ID throws NullPointerException.
        content.append(" EngineID=\"" + (getID().longValue() >> 24) + "\"");
        content.append(" SelectorID=\"" + getSelectorId() + "\"");
        content.append(" NAME=\"" + getName() + "\"");
        content.append(" DESP=\"" + getDesp() + "\"");
        content.append(" CATEGORY=\"" + getCtgy() + "\"");
        content.append(" SUBCATEGORY=\"" + getSubCtgy() + "\"");
        content.append(" GROUPNAME=\"" + getGroupName() + "\"");
        content.append(" P2P=\"" + this.getP2P() + "\"");
        content.append(" ENCRYPTED=\"" + this.getEncrypted() + "\"");
        content.append(" TUNNELING=\"" + this.getTunneling() + "\"");

        return content.toString();
    }

    public String getSubAppString() {
        StringBuilder content = new StringBuilder();
        NBAR2App obj = null;
        String sapp = "<NBAR2SubApp";
        Object[] list = getSubAppList();
        // With no sub-apps this returns null, not an empty string.
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length; i++) {
            obj = (NBAR2App) list[i];
            // Each sub-app becomes one self-closing element, indented eight spaces and ended with
            // CRLF.
            content.append("        " + sapp);
            content.append(" SUB_APP_TAG=\"" + obj.getSubAppTag() + "\"");
            content.append(" SUB_APP_NAME=\"" + obj.getSubAppName() + "\"/>\r\n");
        }
        return content.toString();
    }
}
