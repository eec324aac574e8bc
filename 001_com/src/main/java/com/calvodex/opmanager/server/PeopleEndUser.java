/*
 * Runs as a task that pulls employee records page by page from an HTTP endpoint and stores each
 * one as an AccountDetails row. run sends a GET request with the auth token, a start index and a
 * page size of 100. It reads the first line of the body as a JSON array, maps each object to a row
 * tagged TYPE people, and adds that page's rows through DataAccess. It then moves the start index
 * on by 100. The loop stops when the body stream is null, the body does not parse as a JSON array,
 * a record that fails to map carries an errorcode field, or any other exception escapes.
 */
package com.calvodex.opmanager.server;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONArray;
import org.json.JSONObject;

class PeopleEndUser implements Runnable {

    String url = "";
    String authToken = "";

    PeopleEndUser(String url, String authToken) {
        this.url = url;
        this.authToken = authToken;
    }

    public void run() {

        try {
            // One GetMethod and one HttpClient serve every page; only the query string changes
            // between requests.
            HttpMethod peopleRequest = new GetMethod(url);
            HttpClient cli = new HttpClient();

            NameValuePair authTokenParam = new NameValuePair("authtoken", authToken);//NO I18N
            NameValuePair sIndexParam = null;
            NameValuePair limitParam = null;
            // sIndex counts from 1, so pages start at 1, 101, 201 and so on, because it grows by a
            // fixed 100 at the end of each pass.
            int sIndex = 1;
            int limit = 100;
            int x = 1;
            InputStream is;
            boolean exit = false;
            while (!exit) {
                sIndexParam = new NameValuePair("sIndex", URIUtil.encodeQuery(sIndex + "")); //NO I18N
                limitParam = new NameValuePair("rec_limit", URIUtil.encodeQuery(limit + "")); //NO I18N
                NameValuePair[] params = {authTokenParam, sIndexParam, limitParam};
                // setQueryString replaces the whole query, so the previous page's sIndex does not
                // stay on the reused request.
                peopleRequest.setQueryString(params);
                cli.executeMethod(peopleRequest);
                is = peopleRequest.getResponseBodyAsStream();
                // A null body ends the whole run, not just this page, after the connection is
                // freed.
                if (is == null) {
                    peopleRequest.releaseConnection();
                    return;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String response;
                try {
                    // Only the first line is read, so a page's JSON array must arrive on a single
                    // line; any later lines are ignored.
                    response = br.readLine();
                } finally {
                    br.close();
                    // Releasing the connection here, before parsing, lets the same GetMethod be
                    // executed again on the next pass.
                    peopleRequest.releaseConnection();
                }
                JSONArray array;
                try {
                    array = new JSONArray(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A new DataObject for each page means each page is committed on its own.
                DataObject peopleDO = new WritableDataObject();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    try {

                        // getString throws when a key is absent, so a record missing any of these
                        // fields adds no row and goes to the catch below.
                        String mobile = obj.getString("Mobile");
                        String name = obj.getString("First name");
                        String empID = obj.getString("Employee ID");
                        String photo = obj.getString("Photo");
                        String pmail = obj.getString("Personal Mail ID");
                        String officeloc = obj.getString("Office Location");
                        String gender = obj.getString("Gender");
                        String dsg = obj.getString("Designation");
                        String empStatus = obj.getString("Employee status");
                        String extnNO = obj.getString("Extension Number");
                        String dob = obj.getString("Actual Date of birth");
                        String fname = obj.getString("Full Name with Initial");
                        String currentlocatin = obj.getString("Current Location");
                        String rPhone = obj.getString("Residence phone");
                        String emerPhone = obj.getString("Emergency Contact Number");
                        String currnetAdd = obj.getString("Present address");
                        String deptName = obj.getString("Department");
                        String citizenShip = obj.getString("Citizenship");
                        String permntAdd = obj.getString("Permanent address");
                        String category = obj.getString("Category");
                        String reportTo = obj.getString("Reporting To");
                        String role = obj.getString("Role");
                        String mailID = obj.getString("Email ID");

                        Row row = new Row("AccountDetails");
                        row.set("ACCOUNTNAME", name);
                        row.set("DISPLAYNAME", fname);
                        row.set("EMPLOYEEID", empID);
                        row.set("MAILID", mailID);
                        row.set("MOBILE", mobile);
                        row.set("TELEPHONE", rPhone);
                        row.set("DESIGNATION", dsg);
                        row.set("DEPARTMENT", deptName);
                        row.set("STREET", currnetAdd);
                        row.set("LOCATION", currentlocatin);
                        row.set("IMAGE", photo);
                        row.set("GENDER", gender);
                        row.set("PARENTDEPARTMENT", null);
                        row.set("EXTENSIONNUMBER", extnNO);
                        row.set("CITIZENSHIP", citizenShip);
                        row.set("TYPE", "people");

                        peopleDO.addRow(row);

                    } catch (Exception e) {
                        try {
                            // A record that fails to map but has an errorcode key sets exit. The
                            // rest of this page is still processed and stored, and no further page
                            // is fetched.
                            String errorCode = obj.getString("errorcode");
                            exit = true;
                        } catch (Exception ex1) {
                        }
                        e.printStackTrace();
                    }

                }
                // Pages where no record mapped, such as a page of error objects only, make no
                // DataAccess call.
                if (!peopleDO.isEmpty()) {
                    DataAccess.add(peopleDO);
                }
                // The step is a fixed 100, not limit, so the two values must change together or
                // pages will overlap or leave gaps.
                sIndex += 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
