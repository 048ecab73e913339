// Replacement for the maker's servers, written for this project: one XML element of the XMPP stream
// (a stanza and its children), read with StAX and written back as text.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Xml {

	public final String name, ns;
	public final Map<String, String> attrs = new LinkedHashMap<>();
	/** Child elements (Xml) and text (String) in document order. */
	public final List<Object> kids = new ArrayList<>();

	public Xml(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	/** Reads the element whose start tag the reader is on, up to and including its end tag. */
	static Xml read(XMLStreamReader r) throws XMLStreamException {
		Xml x = new Xml(r.getLocalName(), r.getNamespaceURI());
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String p = r.getAttributePrefix(i);
			if (p == null || p.isEmpty() || p.equals("xml"))
				x.attrs.put(p == null || p.isEmpty() ? r.getAttributeLocalName(i) : "xml:" + r.getAttributeLocalName(i), r.getAttributeValue(i));
		}
		while (true) {
			switch (r.next()) {
			case XMLStreamConstants.START_ELEMENT -> x.kids.add(read(r));
			case XMLStreamConstants.CHARACTERS, XMLStreamConstants.CDATA, XMLStreamConstants.SPACE -> x.kids.add(r.getText());
			case XMLStreamConstants.END_ELEMENT -> {
				return x;
			}
			}
		}
	}

	public String attr(String n) {
		return attrs.get(n);
	}

	/** The first child element with this local name (any element for null), or null. */
	public Xml child(String n) {
		for (Object k : kids)
			if (k instanceof Xml x && (n == null || x.name.equals(n)))
				return x;
		return null;
	}

	public String text() {
		StringBuilder b = new StringBuilder();
		for (Object k : kids)
			if (k instanceof String s)
				b.append(s);
		return b.toString();
	}

	/** The element as a stanza of the client stream (default namespace jabber:client). */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b, "jabber:client");
		return b.toString();
	}

	private void write(StringBuilder b, String parentNs) {
		b.append('<').append(name);
		if (!ns.equals(parentNs))
			b.append(" xmlns=\"").append(esc(ns)).append('"');
		attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
		if (kids.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Object k : kids) {
			if (k instanceof Xml x)
				x.write(b, ns);
			else
				b.append(esc((String) k));
		}
		b.append("</").append(name).append('>');
	}

	public static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
