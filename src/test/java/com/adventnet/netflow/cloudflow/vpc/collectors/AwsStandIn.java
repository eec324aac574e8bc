/*
 * Runs a small HTTP server on a free loopback port that answers the SDK calls the cloud flow code
 * makes, so a test can point the SDK's endpoint at it. Every request goes to handle, which routes
 * by the X-Amz-Target header: with the header, the JSON body goes to logs; without it, the
 * form-encoded body is decoded into a parameter map for query. Both record the operation in calls,
 * which tests read afterwards, and both answer through reply. The events file is read again on
 * each GetLogEvents, so a test may write it after the server has started.
 */
package com.adventnet.netflow.cloudflow.vpc.collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud provider's APIs (an outside server) on 127.0.0.1, for the calls the cloud flow code
 * makes through the SDK: EC2 DescribeNetworkInterfaces, CreateFlowLogs, DescribeFlowLogs (query protocol, XML),
 * CloudWatch Logs CreateLogGroup, PutRetentionPolicy, GetLogEvents (JSON protocol) and IAM ListRoles. The
 * network interfaces are the ones given; the log events come from a file of "stream timestamp message" lines,
 * served for the stream and time range asked.
 */
final class AwsStandIn implements AutoCloseable {

    /**
     * XML namespace placed on the root element of each EC2 response below.
     */
    private static final String EC2 = "http://ec2.amazonaws.com/doc/2016-11-15/";
    private final HttpServer server;
    /**
     * Lines are "stream timestamp message", split on the first two spaces only.
     */
    private final Path events;
    /**
     * Described in this order; an interface's index picks its address, DNS name and instance
     * number.
     */
    private final List<String> interfaces;
    /** The operations asked for, in order ("GetLogEvents NETFLOWLOGGROUP eni-1-all" for a log read). */
    final List<String> calls = new CopyOnWriteArrayList<>();

    AwsStandIn(Path events, String... interfaceIds) throws IOException {
        this.events = events;
        this.interfaces = List.of(interfaceIds);
        // Port 0 lets the system choose a free port, which endpoint reads back; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context for every path: operations are told apart by header or Action parameter,
        // never by URL.
        server.createContext("/", this::handle);
        server.start();
    }

    String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        // Delay 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Log-service calls name their operation here as "Service.Operation"; EC2 and IAM calls
        // carry an Action parameter in the body instead.
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            // Keeps what follows the first dot, so "X.GetLogEvents" gives "GetLogEvents"; with no
            // dot, indexOf returns -1 and the whole value is kept.
            logs(ex, target.substring(target.indexOf('.') + 1), new JSONObject(body));
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pieces with no '=' or an empty name, such as the single empty piece
                // of an empty body; a repeated name keeps its last value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            query(ex, params);
        }
    }

    private void logs(HttpExchange ex, String op, JSONObject req) throws IOException {
        // optString gives "" for a missing name, so a call without a stream, such as
        // CreateLogGroup, is recorded with a trailing space.
        calls.add(op + " " + req.optString("logGroupName") + " " + req.optString("logStreamName"));
        JSONObject res = new JSONObject();
        // Every other log operation gets an empty JSON object with status 200.
        if (op.equals("GetLogEvents")) {
            JSONArray found = new JSONArray();
            boolean stream = false;
            for (String line : Files.readAllLines(events)) {
                String[] f = line.split(" ", 3);
                // The third field keeps its inner spaces, so a whole flow record becomes the
                // message; lines with fewer than three fields are skipped.
                if (f.length == 3 && f[0].equals(req.getString("logStreamName"))) {
                    // The stream counts as existing once any of its lines appears, even if none
                    // falls inside the time range.
                    stream = true;
                    long time = Long.parseLong(f[1]);
                    if (time >= req.optLong("startTime", 0) && time <= req.optLong("endTime", Long.MAX_VALUE)) {
                        found.put(new JSONObject().put("timestamp", time).put("message", f[2]).put("ingestionTime", time));
                    }
                }
            }
            // A stream with no lines gets the 400 ResourceNotFoundException answer the service
            // gives for an unknown stream.
            if (!stream) {
                reply(ex, 400, "application/x-amz-json-1.1", new JSONObject().put("__type", "ResourceNotFoundException")
                        .put("message", "The specified log stream does not exist.").toString());
                return;
            }
            // one event a page, as the service pages a long window; the last page's token comes back unchanged
            int from = Integer.parseInt(req.optString("nextToken", "f/0").substring(2));
            JSONArray page = new JSONArray();
            if (from < found.length()) {
                page.put(found.get(from++));
            }
            res.put("events", page).put("nextForwardToken", "f/" + from).put("nextBackwardToken", "b/0");
        }
        reply(ex, 200, "application/x-amz-json-1.1", res.toString());
    }

    private void query(HttpExchange ex, Map<String, String> p) throws IOException {
        // A missing Action becomes "", which falls through to the InvalidAction answer.
        String op = p.getOrDefault("Action", "");
        calls.add(op);
        StringBuilder xml = new StringBuilder();
        if (op.equals("DescribeNetworkInterfaces")) {
            xml.append("<DescribeNetworkInterfacesResponse xmlns=\"" + EC2 + "\"><requestId>1</requestId><networkInterfaceSet>");
            for (int i = 0; i < interfaces.size(); i++) {
                xml.append("<item><networkInterfaceId>").append(interfaces.get(i)).append("</networkInterfaceId><subnetId>subnet-1</subnetId>")
                        .append("<vpcId>vpc-1</vpcId><privateIpAddress>10.0.0.").append(i + 5).append("</privateIpAddress>")
                        .append("<privateDnsName>ip-10-0-0-").append(i + 5).append(".ec2.internal</privateDnsName><status>in-use</status>")
                        .append("<attachment><instanceId>i-").append(i + 1).append("</instanceId></attachment></item>");
            }
            xml.append("</networkInterfaceSet></DescribeNetworkInterfacesResponse>");
        } else if (op.equals("CreateFlowLogs")) {
            xml.append("<CreateFlowLogsResponse xmlns=\"" + EC2 + "\"><requestId>1</requestId><flowLogIdSet>");
            // Each ResourceId.N parameter yields one ID, "fl-" plus the resource. HashMap
            // iteration order means the IDs may come back in any order.
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("ResourceId.")) {
                    xml.append("<item>fl-").append(e.getValue()).append("</item>");
                }
            }
            xml.append("</flowLogIdSet><unsuccessful/></CreateFlowLogsResponse>");
        } else if (op.equals("DescribeFlowLogs")) {
            xml.append("<DescribeFlowLogsResponse xmlns=\"" + EC2 + "\"><requestId>1</requestId><flowLogSet>");
            for (Map.Entry<String, String> e : p.entrySet()) {
                // For each filter named resource-id, only its first value (Value.1) is listed as a
                // flow log. Filters with any other name add nothing.
                if (e.getKey().startsWith("Filter.") && e.getKey().endsWith(".Name") && e.getValue().equals("resource-id")) {
                    String id = p.get(e.getKey().replace(".Name", ".Value.1"));
                    xml.append("<item><flowLogId>fl-").append(id).append("</flowLogId><resourceId>").append(id)
                            .append("</resourceId><logGroupName>NETFLOWLOGGROUP</logGroupName>")
                            .append("<deliverLogsPermissionArn>arn:aws:iam::1:role/flowlogs</deliverLogsPermissionArn></item>");
                }
            }
            xml.append("</flowLogSet></DescribeFlowLogsResponse>");
        } else if (op.equals("ListRoles")) {
            // One role with IsTruncated false, so a caller that pages by that flag stops after
            // this single answer.
            xml.append("<ListRolesResponse xmlns=\"https://iam.amazonaws.com/doc/2010-05-08/\"><ListRolesResult><IsTruncated>false</IsTruncated>")
                    .append("<Roles><member><Path>/</Path><RoleName>flowlogs</RoleName><RoleId>1</RoleId><Arn>arn:aws:iam::1:role/flowlogs</Arn>")
                    .append("<CreateDate>2026-01-01T00:00:00Z</CreateDate></member></Roles></ListRolesResult></ListRolesResponse>");
        } else {
            // An unknown Action gets a 400 whose message is the action name; it has still been
            // added to calls.
            reply(ex, 400, "text/xml", "<Response><Errors><Error><Code>InvalidAction</Code><Message>" + op + "</Message></Error></Errors></Response>");
            return;
        }
        reply(ex, 200, "text/xml", xml.toString());
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is known up front, so the body is sent with a fixed Content-Length.
        ex.sendResponseHeaders(status, b.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
