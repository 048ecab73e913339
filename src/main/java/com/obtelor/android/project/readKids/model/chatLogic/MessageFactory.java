/*
 * Turns a received XMPP message into a MessageModel; ChatsManager uses the MessageFactoryDF
 * subclass.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.readKids.db.model.MessageModel;

import org.jivesoftware.smack.packet.Message;

/**
 * 把收到的XMPP消息解析成MessageModel
 */
public abstract class MessageFactory {
	public abstract MessageModel createMessage(Message msg);
}
