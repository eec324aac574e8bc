// Stand-in for the monitoring host's APObject: a wireless access point managed under its controller.
package com.calvodex.opmanager.server.wlan;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

public class APObject extends OpManagerObject {

    private long parentMoID;
    private String macAddress;
    private String groupName;
    private String model;
    private String serialNumber;
    private String location;
    private Integer building;
    private Integer floor;
    private Integer apLoc;
    private Integer numberOfRadios;
    private String longitude;
    private String latitude;
    private String altitude;

    public long getParentMoID() {
        return parentMoID;
    }

    public void setParentMoID(long parentMoID) {
        this.parentMoID = parentMoID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getBuilding() {
        return building;
    }

    public void setbuilding(Integer building) {
        this.building = building;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Integer getAPLoc() {
        return apLoc;
    }

    public void setAPLoc(Integer apLoc) {
        this.apLoc = apLoc;
    }

    public Integer getNumberOfRadios() {
        return numberOfRadios;
    }

    public void setNumberOfRadios(Integer numberOfRadios) {
        this.numberOfRadios = numberOfRadios;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
