// Stand-in for the SNMP library's ResultListener: receives the results of an SnmpRequestServer's
// asynchronous requests through setResult.
package com.adventnet.snmp.beans;

public interface ResultListener {

    void setResult(ResultEvent event);

    void setNumericResult(long result);

    void setStringResult(String result);
}
