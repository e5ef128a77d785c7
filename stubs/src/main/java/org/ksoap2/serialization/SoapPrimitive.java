/* Stand-in for kSOAP2's SoapPrimitive (library not served by any registry): the text of a leaf element. */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
