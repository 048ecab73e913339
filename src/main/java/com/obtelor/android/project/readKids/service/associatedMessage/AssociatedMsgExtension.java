/*
 * Carries the fields of an associated-account message as an XMPP packet extension, under the
 * element and namespace in ELEMENT and NAMESPACE. Its Provider creates an empty
 * AssociatedMessageBean, passes it with the parser to the inherited fill, and wraps the result.
 * getAssociatedMessageBean casts the stored bean back to its type.
 */
package com.obtelor.android.project.readKids.service.associatedMessage;

import com.obtelor.android.project.readKids.service.BeanExtention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 关联账号消息扩展 x / zhg:xmpp:relmessage
 */
public class AssociatedMsgExtension extends BeanExtention {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "zhg:xmpp:relmessage";

	public AssociatedMsgExtension(AssociatedMessageBean bean) {
		super(ELEMENT, NAMESPACE, bean);
	}

	public AssociatedMessageBean getAssociatedMessageBean() {
		return (AssociatedMessageBean) getEXBean();
	}

	public static class AssociatedMessageBean {
		public String nickname;
		public String mime;
		public String fromJid;
		public String groupid;
		public String groupname;
	}

	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			// A new bean is made for each parsed packet, so parsed messages never share field
			// values.
			return new AssociatedMsgExtension(fill(parser, new AssociatedMessageBean()));
		}
	}
}
