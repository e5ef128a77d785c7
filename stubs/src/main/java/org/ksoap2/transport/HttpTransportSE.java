/* Stand-in for kSOAP2's HttpTransportSE (library not served by any registry): POSTs a SOAP 1.1 request, parses the reply. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		SoapObject request = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAP_NS).append("\"><soap:Body><").append(request.name)
				.append(" xmlns=\"").append(request.namespace).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.names.get(i);
			// Each property is written as its escaped toString text, so a nested SoapObject comes
			// out as text instead of the child elements kSOAP2 writes.
			xml.append('<').append(name).append('>')
					.append(request.getProperty(i).toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(xml.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = conn.getInputStream();
		Element body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		in.close();
		SoapObject reply = (SoapObject) ((SoapObject) read(body)).getProperty(0);
		// A Fault reply surfaces as an IOException holding the parsed fault's text, where kSOAP2
		// gives a SoapFault.
		if ("Fault".equals(reply.name))
			throw new IOException(reply.toString());
		envelope.bodyIn = reply;
	}

	// An element with child elements (or an empty List) becomes a SoapObject, any other a SoapPrimitive of its text.
	private static Object read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				o.addProperty(n.getLocalName(), read((Element) n));
		return o.getPropertyCount() > 0 || "List".equals(o.name) ? o : new SoapPrimitive(e.getTextContent());
	}
}
