// Stand-in for ksoap2's serialization envelope: writes the SOAP 1.1 request from a SoapObject and
// reads the answer's body into SoapObjects (nested elements) and strings (leaf elements), or a SoapFault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Properties in the method's namespace (.NET services), else unqualified. */
	public boolean dotNet;
	/** No xsi:type on the properties. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Adornments mark multi-referenced objects; nothing written here is multi-referenced. */
	public void setAddAdornments(boolean addAdornments) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The result: the answer element's only property (a string or a SoapObject), the answer element
	 * itself when it has several, null when none. A fault is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject answer = (SoapObject) bodyIn;
		if (answer == null || answer.getPropertyCount() == 0)
			return null;
		return answer.getPropertyCount() == 1 ? answer.getProperty(0) : answer;
	}

	// ////////////////////////////////////////////////////////
	// XML

	public String createRequestXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"" + XSI
				+ "\" xmlns:d=\"" + XSD + "\" xmlns:v=\"" + ENV + "\"><v:Body>");
		String tag = dotNet ? request.getName() : "n0:" + request.getName();
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
		writeProperties(xml, request);
		return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		PropertyInfo property = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			object.getPropertyInfo(i, property);
			Object value = property.value;
			xml.append('<').append(property.name);
			if (value == null) {
				xml.append(" i:nil=\"true\" />");
				continue;
			}
			if (value instanceof SoapObject) {
				xml.append('>');
				writeProperties(xml, (SoapObject) value);
			} else {
				if (!implicitTypes)
					xml.append(" i:type=\"d:").append(value instanceof Number || value instanceof Boolean
							? value.getClass().getSimpleName().toLowerCase() : "string").append('"');
				xml.append('>').append(escape(value.toString()));
			}
			xml.append("</").append(property.name).append('>');
		}
	}

	public void parseResponse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
		}
		Element envelope = doc.getDocumentElement();
		Element body = "Envelope".equals(envelope.getLocalName()) ? child(envelope, "Body") : null;
		if (body == null)
			throw new IOException("No SOAP body in the answer");
		Element content = child(body, null);
		if (content != null && "Fault".equals(content.getLocalName()) && ENV.equals(content.getNamespaceURI()))
			bodyIn = new SoapFault(text(child(content, "faultcode")), text(child(content, "faultstring")));
		else
			bodyIn = content == null ? null : toSoapObject(content);
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				boolean nil = "true".equals(e.getAttributeNS(XSI, "nil"));
				object.addProperty(e.getLocalName(), child(e, null) != null ? toSoapObject(e) : nil ? null : e.getTextContent());
			}
		}
		return object;
	}

	/** The first child element of that local name (any name for null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	private static String text(Element element) {
		return element != null ? element.getTextContent() : null;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
