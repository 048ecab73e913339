/*
 * Turns a received XMPP message into a MessageModel row for an incoming message. Two extensions
 * are read: the message extension under "x"/"zhg:xmpp:message" supplies mime, nicknames, media
 * size and location, and the request extension from NoticeManager.getReqEX supplies the id and
 * timestamp. Image, sticker, video and voice messages get a localized placeholder body instead of
 * the raw body. Chat and groupchat messages get type "1" or "2" and their sender JIDs; for group
 * chat the sender address is split at its last "/" into group and member.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.res.Resources;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeManager;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 默认工厂产生器，默认消息解析规则
 *
 */
public class MessageFactoryDF extends MessageFactory{
    @Override
    public MessageModel createMessage(Message msg) {
        // 得到扩展属性
        MsgNewExtention msgEX = (MsgNewExtention) msg.getExtension("x", "zhg:xmpp:message");
        // The message is expected to carry this extension and a MessageBean inside it; the request
        // bean below is expected to be present in the same way.
        MsgNewExtention.MessageBean msgBean = (MsgNewExtention.MessageBean) msgEX.getEXBean();

        MessageReqExtention reqEX = NoticeManager.getReqEX(msg);
        MessageReqExtention.ReqBean reqBean = (MessageReqExtention.ReqBean) reqEX.getEXBean();
        // ======解析 ============
        MessageModel messageModel = new MessageModel();
        messageModel.setIsForward(0);
        messageModel.setMsgID(reqBean.id);
        messageModel.setMime(msgBean.mime);
        // The raw body is kept for text and any other mime; the branch below overwrites it only
        // for the four media mimes.
        messageModel.setBody(msg.getBody());
        messageModel.setVoice_isread("false");

        Resources res = BeemApplication.getContext().getResources();

        if ("MSG_MIME_IMAGE".equals(msgBean.mime)) {
            messageModel.setBody(res.getString(R.string.coming_new_image_message));
        } else if ("MSG_MIME_FACE".equals(msgBean.mime)) {
            messageModel.setBody(res.getString(R.string.coming_new_sticker_message));
        } else if ("MSG_MIME_VIDEO".equals(msgBean.mime)) {
            messageModel.setBody(res.getString(R.string.coming_new_video_message));
        } else if ("MSG_MIME_VOICE".equals(msgBean.mime)) {
            messageModel.setBody(res.getString(R.string.coming_new_voice_message));
        }

        // Only chat and groupchat are handled; any other type leaves message type, FromJID, member
        // JID and group name unset.
        if (msg.getType() == Message.Type.chat) { // 单聊
            messageModel.setMessageType("1");
            messageModel.setFromJID(msg.getFrom());
            // In single chat the sender is both the conversation and the member, and the group
            // name slot holds the sender's nickname.
            messageModel.setGroupMemberJID(msg.getFrom());
            messageModel.setGroupName(msgBean.nickNameEX);
        } else if (msg.getType() == Message.Type.groupchat) { // 群聊
            messageModel.setMessageType("2");
            String msgFrom = msg.getFrom();
            
            //转换成友好的from名称
            int index_prefix = msgFrom.lastIndexOf("/");
    		String groupJID = index_prefix >= 0 ? msgFrom.substring(0, index_prefix) : msgFrom;
    		String islandName = index_prefix >= 0 ? msgFrom.substring(index_prefix + 1) : "";
    		// 群成员JID，即撇号"/"后面部分添加成员之间的通信域名
    		String memberJID = islandName + "@" + StringUtils.parseServer(msg.getTo());
            
            messageModel.setFromJID(groupJID);
            messageModel.setGroupMemberJID(memberJID);
            messageModel.setGroupName(msgBean.groupName);
        }

        messageModel.setFromNickName(msgBean.nickNameEX);
        messageModel.setToJID(msg.getTo());
        messageModel.setToNickName(AccountManager.getInstance().getSelfDisplayName());
        // "0" marks a received message; MessageModelBuilder uses "1" for outgoing ones.
        messageModel.setSendOrRcv("0");
        // The timestamp comes from the request extension, not the local clock.
        messageModel.setTimeStamp(reqBean.timestamp);
        messageModel.setIsError("false");
        messageModel.setIsRead("false");
        messageModel.setIsSending("false");

        messageModel.setResLength(msgBean.resLength);
        messageModel.setResHeight(msgBean.resHeight);
        messageModel.setResWidth(msgBean.resWidth);
        messageModel.setRemoteFileName(msgBean.remoteFileName);

        messageModel.setLatitude(msgBean.latitude);
        messageModel.setLocation(msgBean.location);
        messageModel.setLongitude(msgBean.longitude);

        return messageModel;
    }
}
