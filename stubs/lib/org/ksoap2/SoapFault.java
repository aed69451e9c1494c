/*
 * Stand-in for ksoap2-android's SoapFault: a SOAP Fault received from the server, thrown as an
 * IOException. Its message is the fault string.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    /** The fault's faultcode, e.g. "soap:Server". */
    public String faultcode;

    /** The fault's faultstring: the server's explanation. */
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
