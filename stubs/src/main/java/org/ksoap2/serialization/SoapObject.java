/* Stand-in for kSOAP2's SoapObject (library not served by any registry): a named element with ordered properties. */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * An unknown name gives null in this stub, unlike kSOAP2, which throws a RuntimeException.
	 */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			s.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return s.append('}').toString();
	}
}
