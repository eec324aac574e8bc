// Stand-in for the device-configuration (mediation) library's CmdResult: the outcome of one configuration
// command sent to a device.
package com.adventnet.wifi.mediation;

public class CmdResult {

    private final String id;
    private final String command;
    private final String commandOutput;
    private final int status;
    private final int index;
    private final int rootCauseID;

    public CmdResult(String id, String command, String commandOutput, int status, int index, int rootCauseID) {
        this.id = id;
        this.command = command;
        this.commandOutput = commandOutput;
        this.status = status;
        this.index = index;
        this.rootCauseID = rootCauseID;
    }

    public String getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public String getCommandOutput() {
        return commandOutput;
    }

    public int getStatus() {
        return status;
    }

    public int getIndex() {
        return index;
    }

    public boolean isConfigured() {
        return status == 0;
    }

    public int getRootCauseID() {
        return rootCauseID;
    }
}
