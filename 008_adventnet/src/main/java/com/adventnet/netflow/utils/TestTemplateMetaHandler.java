package com.adventnet.netflow.utils;

import java.util.Hashtable;

/**
 * The template table names listed in conf/netflow/templateTables.conf, as loaded by
 * NetFlowUtil.loadTemplates (name to name).
 */
public class TestTemplateMetaHandler {

    public static Hashtable templates = new Hashtable();
}
