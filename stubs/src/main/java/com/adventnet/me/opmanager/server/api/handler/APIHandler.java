// Stand-in for the monitoring host's APIHandler: the object that serves the operations of a REST API module.
// The host's REST dispatcher calls it; this program only looks handlers up.
package com.adventnet.me.opmanager.server.api.handler;

public interface APIHandler {
}
