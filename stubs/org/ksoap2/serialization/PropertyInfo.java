// Stand-in for ksoap2's property info: one named property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
