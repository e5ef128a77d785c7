/* Stand-in for kSOAP2's SoapEnvelope (library not served by any registry): the request and reply bodies. */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
