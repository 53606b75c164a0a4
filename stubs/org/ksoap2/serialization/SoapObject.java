// Stand-in for ksoap2's SoapObject: a named element with ordered named properties (strings, or nested SoapObjects).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.name = name;
		property.value = value;
		properties.add(property);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property of that name; throws when there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name))
				return property.value;
		}
		throw new RuntimeException("No property " + name + " in " + this.name);
	}

	public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
		PropertyInfo property = properties.get(index);
		propertyInfo.name = property.name;
		propertyInfo.value = property.value;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo property : properties)
			text.append(property.name).append('=').append(property.value).append("; ");
		return text.append('}').toString();
	}
}
