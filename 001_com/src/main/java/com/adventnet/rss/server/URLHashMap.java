/*
 * Holds one shared map that getInstance creates empty on first use and setHandle replaces
 * wholesale.
 */
package com.adventnet.rss.server;

import java.util.HashMap;

public class URLHashMap {
    private static  HashMap handle = null;


    public static HashMap getInstance(){
        if(handle == null){
            handle = new HashMap();
        }
        return handle;
    }

    public static void setHandle(HashMap hash){
        handle = hash;
    }
}
