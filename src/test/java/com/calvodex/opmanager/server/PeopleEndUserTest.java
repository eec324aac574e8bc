/*
 * Checks that PeopleEndUser pages through a people directory over HTTP and stores each person in
 * AccountDetails. A local JDK HttpServer records every query string and answers by its sIndex
 * value: two people for the first page, one for the second, and an error object for any other. The
 * test then asserts the exact sequence of requests and the stored rows.
 */
package com.calvodex.opmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The people directory read page by page from a local HTTP stand-in of the directory service into AccountDetails. */
class PeopleEndUserTest {

    private static JSONObject person(String name, String id) {
        JSONObject p = new JSONObject();
        // Every other field of the record is present as an empty string, so only the six set below
        // carry values.
        for (String k : new String[] {"Mobile", "Photo", "Personal Mail ID", "Office Location", "Gender", "Employee status", "Extension Number",
                "Actual Date of birth", "Current Location", "Residence phone", "Emergency Contact Number", "Present address", "Citizenship",
                "Permanent address", "Category", "Reporting To", "Role"}) {
            p.put(k, "");
        }
        p.put("First name", name);
        p.put("Full Name with Initial", name + " K");
        p.put("Employee ID", id);
        p.put("Designation", "Network engineer");
        p.put("Department", "NOC");
        p.put("Email ID", name.toLowerCase() + "@people.example");
        return p;
    }

    @Test
    void everyPageOfPeopleIsStoredUntilTheServiceSaysThereAreNoMore() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/people/api/employees", ex -> {
            String q = ex.getRequestURI().getQuery();
            asked.add(q);
            JSONArray page = new JSONArray();
            // The trailing & matters: sIndex=101& contains sIndex=1 but not sIndex=1&, so without
            // it the second request would get the first page again.
            if (q.contains("sIndex=1&")) {
                page.put(person("Asha", "PEU-1")).put(person("Ravi", "PEU-2"));
            } else if (q.contains("sIndex=101&")) {
                page.put(person("Meena", "PEU-3"));
            } else {
                page.put(new JSONObject().put("errorcode", "7024"));
            }
            byte[] b = page.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        try {
            new PeopleEndUser("http://127.0.0.1:" + http.getAddress().getPort() + "/people/api/employees", "tok-925").run();

            // The start index grows by rec_limit (1, 101, 201) even though the first page held
            // only two people, and paging stops after the error answer.
            assertEquals(List.of("authtoken=tok-925&sIndex=1&rec_limit=100", "authtoken=tok-925&sIndex=101&rec_limit=100",
                    "authtoken=tok-925&sIndex=201&rec_limit=100"), asked);
            List<Map<String, Object>> rows = db.queryRows("SELECT ACCOUNTNAME, DISPLAYNAME, MAILID, DEPARTMENT, TYPE FROM AccountDetails"
                    + " WHERE EMPLOYEEID LIKE 'PEU-%' ORDER BY EMPLOYEEID");
            assertEquals(3, rows.size());
            assertEquals(Map.of("ACCOUNTNAME", "Asha", "DISPLAYNAME", "Asha K", "MAILID", "asha@people.example", "DEPARTMENT", "NOC",
                    "TYPE", "people"), rows.get(0));
            assertEquals("Meena", rows.get(2).get("ACCOUNTNAME"));
        } finally {
            http.stop(0);
            db.update("DELETE FROM AccountDetails WHERE EMPLOYEEID LIKE 'PEU-%'");
        }
    }
}
