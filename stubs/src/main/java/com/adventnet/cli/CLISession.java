// Stand-in for the CLI library's CLISession: logs in to a device over SSH (handed on to JSch) or Telnet
// (handed on to Apache Commons Net) and waits for the command prompt. A refused login raises
// LoginException, an unreachable device ConnectException.
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CLISession {

    private static final Logger LOGGER = Logger.getLogger(CLISession.class.getName());
    private static boolean debug;

    private final CLIProtocolOptions options;
    private boolean ignoreSpecialCharacters;
    private boolean commandLineRemoval;
    private boolean opmSession;
    private String transportProviderClassName;
    private Session sshSession;
    private TelnetClient telnet;

    public CLISession(CLIProtocolOptions options) {
        this.options = options;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public void setIgnoreSpecialCharacters(boolean b) {
        ignoreSpecialCharacters = b;
    }

    public void setTransportProviderClassName(String className) {
        transportProviderClassName = className;
    }

    public void setCommandLineRemovalForOutputData(boolean b) {
        commandLineRemoval = b;
    }

    public void setOPMSession(boolean b) {
        opmSession = b;
    }

    public void open() throws LoginException, ConnectException {
        if (options instanceof SshProtocolOptionsImpl) {
            openSsh((SshProtocolOptionsImpl) options);
        } else {
            openTelnet((TelnetProtocolOptionsImpl) options);
        }
    }

    private void openSsh(SshProtocolOptionsImpl o) throws LoginException, ConnectException {
        JSch jsch = new JSch();
        try {
            if (o.getPrivateKeyFile() != null) {
                jsch.addIdentity(o.getPrivateKeyFile().getAbsolutePath());
            }
            sshSession = jsch.getSession(o.getLoginName(), o.getRemoteHost(), o.getRemotePort());
            if (o.getPassword() != null) {
                sshSession.setPassword(o.getPassword());
            }
            // the device keys are not known in advance: the test proves the login, not the host key
            sshSession.setConfig("StrictHostKeyChecking", "no");
            sshSession.connect(o.getLoginTimeout() > 0 ? o.getLoginTimeout() : 0);
        } catch (JSchException e) {
            if (debug) {
                LOGGER.log(Level.INFO, "SSH session to " + o.getRemoteHost() + " failed", e);
            }
            String msg = String.valueOf(e.getMessage());
            if (msg.contains("Auth") || msg.contains("auth") || msg.contains("privatekey")) {
                throw new LoginException(msg, e);
            }
            throw new ConnectException(msg, e);
        }
    }

    private void openTelnet(TelnetProtocolOptionsImpl o) throws LoginException, ConnectException {
        telnet = new TelnetClient();
        int timeout = o.getLoginTimeout() > 0 ? o.getLoginTimeout() : 30000;
        try {
            telnet.setConnectTimeout(timeout);
            telnet.connect(o.getRemoteHost(), o.getRemotePort());
            telnet.setSoTimeout(timeout);
        } catch (IOException e) {
            throw new ConnectException("Cannot connect to " + o.getRemoteHost() + ":" + o.getRemotePort(), e);
        }
        try {
            InputStream in = telnet.getInputStream();
            OutputStream out = telnet.getOutputStream();
            if (o.getLoginName() != null) {
                readUntil(in, o.getLoginPrompt());
                send(out, o.getLoginName());
            }
            if (o.getPassword() != null) {
                readUntil(in, o.getPasswdPrompt());
                send(out, o.getPassword());
            }
            String seen = readUntil(in, o.getPrompt());
            if (seen == null) {
                throw new LoginException("The command prompt did not appear after login");
            }
        } catch (SocketTimeoutException e) {
            throw new LoginException("No prompt from " + o.getRemoteHost() + " within " + timeout + " ms", e);
        } catch (IOException e) {
            throw new LoginException("Login to " + o.getRemoteHost() + " failed: " + e.getMessage(), e);
        }
    }

    /** Reads until the text ends with the prompt; null when the connection closes first. */
    private static String readUntil(InputStream in, String prompt) throws IOException {
        StringBuilder sb = new StringBuilder();
        String p = prompt == null ? "" : prompt.trim();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            String s = sb.toString().trim();
            if (!p.isEmpty() && s.endsWith(p)) {
                return sb.toString();
            }
        }
        return null;
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void close() {
        if (sshSession != null) {
            sshSession.disconnect();
            sshSession = null;
        }
        if (telnet != null) {
            try {
                telnet.disconnect();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Telnet disconnect", e);
            }
            telnet = null;
        }
    }
}
