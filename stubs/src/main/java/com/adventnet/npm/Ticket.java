// Stand-in for the monitoring host's single-sign-on Ticket: what the host said about a ticket it validated
// (the ticket, its user, roles, client address and the host's reply).
package com.adventnet.npm;

import java.util.Properties;

public class Ticket {
    public String ticket;
    public String principal;
    public String roles;
    public String ipaddress;
    public Properties properties;
}
