/*
 * Holds one inclusive range of port or protocol numbers, tied to an identifier and an optional
 * name, and answers whether a given number falls inside it; the bounds can be changed after
 * construction.
 */
package com.adventnet.netflow.flow.util;

class PortRangeApps {

        int startPortProt = 0; //start port or protocol no
        int endPortProt = 0; // end port or protocol no
        Object appID = null;//if port , app ID;if protocol ,protocol ID ie protId

        String appName = null;

        public PortRangeApps(int spp,int epp ,Object id) {
            startPortProt = spp;
            endPortProt = epp;
            appID = id;
        }

        /** A range with the application's name. */
        public PortRangeApps(int spp,int epp ,Object id,String name) {
            this(spp, epp, id);
            appName = name;
        }

        public String toTheString(){
            // The cast throws ClassCastException when appID is not an Integer, and unboxing throws
            // NullPointerException when it is null.
            return "1 is " + startPortProt + " and 2 is " + endPortProt + " and 3 is " + ((Integer)appID).intValue();
        }

        public boolean isPortInRange(int keyVal) {
            // Both ends count: a range of 20 to 21 matches 20 and 21 but not 22, and a start above
            // the end matches nothing.
            if (startPortProt <= keyVal && keyVal <= endPortProt) {
                return true;
            } else {
                return false;
            }
        }

        public Object getAppID(){
            return appID;
        }

        public void setAppID(Integer id){
            appID = id;
        }

        public void setStartPortProt(int spp){
            startPortProt = spp;
        }

        public void setEndPortProt(int epp){
            endPortProt = epp;
        }

        public int getStartPortProt(){
            return startPortProt;
        }

        public int getEndPortProt(){
            return endPortProt;
        }


    }
