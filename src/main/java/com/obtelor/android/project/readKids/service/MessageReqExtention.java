/*
 * The req extension that carries a message id and a timestamp. It is read and written through
 * BeanExtention using ReqBean's public fields, and Provider parses an incoming element into a new
 * ReqBean.
 */
package com.obtelor.android.project.readKids.service;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 消息/通知的请求扩展：消息ID和服务器时间
 */
public class MessageReqExtention extends BeanExtention {
	public static final String ELEMENT = "req";
	public static final String NAMESPACE = "zhg:xmpp:req";

	public MessageReqExtention(ReqBean bean) {
		super(ELEMENT, NAMESPACE, bean);
	}

	public static class ReqBean {
		/**
		 * Element names id and timestamp must match these field names exactly, because the
		 * public-field lookup is case-sensitive.
		 */
		public String id;
		public String timestamp;
	}

	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			return new MessageReqExtention(fill(parser, new ReqBean()));
		}
	}
}
