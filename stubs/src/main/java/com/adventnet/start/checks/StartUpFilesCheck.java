// Stand-in for the monitoring host's StartUpFilesCheck: the check that stands for a startup file found
// corrupted and not restored; it always fails and names the file.
package com.adventnet.start.checks;

public class StartUpFilesCheck extends StartupChecks {

    private final String fileName;
    private boolean sendMailOnly;

    public StartUpFilesCheck(String fileName) {
        this.fileName = fileName;
    }

    protected void invoke() {
        setStatus(1);
        setErrorMessage("The file " + fileName + " is corrupted and no backup could be restored");
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSendMailOnly() {
        return sendMailOnly;
    }

    public void setSendMailOnly(boolean sendMailOnly) {
        this.sendMailOnly = sendMailOnly;
    }
}
