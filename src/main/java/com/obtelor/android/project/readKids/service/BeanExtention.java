/*
 * Maps a flat XMPP extension to a bean by reflection, one child element per property. toXML writes
 * each non-null public field as an escaped child. fill reads the children of the current element,
 * and set assigns each one by name, converting the text to the target type with value. A subclass
 * only chooses the element, the namespace and the bean, as MessageReqExtention does.
 */
package com.obtelor.android.project.readKids.service;

import com.android.lzdevstructrue.utillog.LZL;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * XMPP扩展：每个子元素对应bean的一个公有字段（或setter），子元素名即字段名
 */
public abstract class BeanExtention implements PacketExtension {
	private final String elementName;
	private final String namespace;
	private final Object bean;

	protected BeanExtention(String elementName, String namespace, Object bean) {
		this.elementName = elementName;
		this.namespace = namespace;
		this.bean = bean;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	public Object getEXBean() {
		return bean;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder("<").append(elementName).append(" xmlns=\"").append(namespace).append("\">");
		// Only public fields are written, so setter-only properties are not; the order is whatever
		// reflection returns.
		for (Field f : bean.getClass().getFields()) {
			try {
				Object value = f.get(bean);
				if (value != null) {
					xml.append('<').append(f.getName()).append('>').append(StringUtils.escapeForXML(value.toString()))
							.append("</").append(f.getName()).append('>');
				}
			} catch (IllegalAccessException e) {
				LZL.e(e);
			}
		}
		return xml.append("</").append(elementName).append('>').toString();
	}

	/**
	 * 把当前元素的各子元素读入bean，停在当前元素的结束标签
	 */
	public static <T> T fill(XmlPullParser parser, T bean) throws Exception {
		int depth = parser.getDepth();
		// The depth check stops the loop at this element's own end tag, not at an inner one.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			// nextText moves past the child's end tag, so each child is read once. A child with
			// nested elements makes nextText throw, which ends the fill.
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				set(bean, parser.getName(), parser.nextText());
			}
		}
		return bean;
	}

	/**
	 * 按名称给公有字段或setter赋值（String、Integer、Double、Boolean），不认识的名称忽略
	 */
	public static void set(Object bean, String name, String text) {
		try {
			try {
				// A public field is tried first; setters are searched only when no field has this
				// name.
				Field f = bean.getClass().getField(name);
				f.set(bean, value(f.getType(), text));
			} catch (NoSuchFieldException e) {
				for (Method m : bean.getClass().getMethods()) {
					// The setter name is matched ignoring case, so element readtime finds
					// setReadTime; the first one-argument match found is used.
					if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterTypes().length == 1) {
						m.invoke(bean, value(m.getParameterTypes()[0], text));
						return;
					}
				}
			}
		} catch (Exception e) {
			// Conversion errors, e.g. Integer.valueOf("abc"), are logged and the value is skipped,
			// so the bean keeps its old value.
			LZL.w("skip %s=%s: %s", name, text, e);
		}
	}

	private static Object value(Class<?> type, String text) {
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(text);
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(text);
		}
		if (type == Boolean.class || type == boolean.class) {
			// Any text other than true, in any letter case, becomes false without error.
			return Boolean.valueOf(text);
		}
		// Every other type, String included, gets the raw text; a field of another type then fails
		// in set and is skipped.
		return text;
	}
}
