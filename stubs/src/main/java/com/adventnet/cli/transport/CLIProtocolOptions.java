// Stand-in for the CLI library's CLIProtocolOptions: where and as whom a CLI session logs in.
package com.adventnet.cli.transport;

public interface CLIProtocolOptions {

    String getRemoteHost();

    int getRemotePort();

    String getLoginName();

    String getPassword();

    String getPrompt();

    /** Login timeout in milliseconds. */
    int getLoginTimeout();
}
