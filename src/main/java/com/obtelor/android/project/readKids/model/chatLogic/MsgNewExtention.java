/*
 * Wraps a MessageBean as a packet extension so chat metadata such as mime, sender nickname, media
 * sizes and location travels with each message. SendMessageQueue fills a bean from a MessageModel
 * when sending, and Provider builds a new bean from an incoming element through the inherited fill
 * method.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.readKids.service.BeanExtention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天消息扩展 x / zhg:xmpp:message
 */
public class MsgNewExtention extends BeanExtention {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "zhg:xmpp:message";

	public MsgNewExtention(MessageBean bean) {
		super(ELEMENT, NAMESPACE, bean);
	}

	public static class MessageBean {
		public String mime;
		public String nickNameEX;
		public String groupName;
		public Integer resLength;
		public Integer resHeight;
		public Integer resWidth;
		public String remoteFileName;
		public Double latitude;
		public Double longitude;
		public String location;
	}

	/**
	 * Smack calls it only once it is registered for this element and namespace.
	 */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new MsgNewExtention(fill(parser, new MessageBean()));
		}
	}
}
