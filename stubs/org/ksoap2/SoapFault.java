// Stand-in for ksoap2's SOAP fault: the answer's faultcode and faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault " + faultcode + ": " + faultstring;
	}
}
