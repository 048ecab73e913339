/*
 * Builds MessageModel objects for outgoing messages before they are stored and sent.
 * wrapMessageModel produces the shared shell: a fresh ascending id from generateId, sending state,
 * a server-format local timestamp and the single or group type. Each create*ForSend method then
 * adds its mime-specific fields. Resend and forward start from a new shell and copy the content
 * with copyMessage. The read receipt is a minimal model that reuses the original message id
 * instead of a new one.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.location.GpsInfo;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.concurrent.atomic.AtomicLong;

public class MessageModelBuilder {

    /**
     * Static, so every builder instance shares it; a builder created per call, as
     * MsgServiceBCReceiver does, still gets unique ascending ids.
     */
    private static final AtomicLong sLastId = new AtomicLong();

    // 要求：1.在进程内部要保证唯一性（最好保证系统唯一性）；2.需要升序。
    public long generateId() {
        // currentTimeMillis keeps its origin across process restarts; in nanoseconds, with
        // nanoTime's sub-millisecond part, ids of different devices stay as unlikely to meet as
        // nanoTime's. The last id handed out is tracked so ids stay unique and strictly ascending
        // within one process.
        while (true) {
            long last = sLastId.get();
            // Example: at 1000 ms with nanoTime % 1000000 = 250000 the candidate is 1000250000; if
            // the last id is already 1000250000, last + 1 gives 1000250001.
            long next = Math.max(System.currentTimeMillis() * 1000000L + System.nanoTime() % 1000000L, last + 1);
            // The swap fails when another thread stored a newer id after the get; the loop then
            // re-reads and recomputes, so two callers never receive the same id.
            if (sLastId.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * 创建一个空壳MessageModel Msg: message shell
     * 
     * @param isSingleChat true,创建普通消息；false，创建群聊消息
     * @param fromJID 消息源ID
     * @param fromNickName 消息源昵称
     * @return
     */
    private MessageModel wrapMessageModel(boolean isSingleChat, String fromJID, String fromNickName) {
        // The caller's own JID goes into ToJID and into the group member JID. The fromJID
        // argument, the conversation partner, goes into FromJID.
        String selfJID = AccountManager.getInstance().getSelfJID();
        String selfName = AccountManager.getInstance().getSelfDisplayName();
        MessageModel messageModel = new MessageModel();
        long id = generateId();
        messageModel.setMsgID(String.valueOf(id));

        messageModel.setFromJID(fromJID);
        messageModel.setFromNickName(fromNickName);

        messageModel.setProgressLoader(0);
        messageModel.setIsError("false");
        messageModel.setIsRead("false");
        // Outgoing shells start as sending with direction "1"; MessageFactoryDF marks received
        // messages "0".
        messageModel.setIsSending("true");
        messageModel.setSendOrRcv("1");
        // Local time is converted to the server format so sent and received timestamps can be
        // compared in the same form.
        messageModel.setTimeStamp(ZHGUtils.localTimeToServerFormatTime(System.currentTimeMillis()));
        messageModel.setToJID(selfJID);
        messageModel.setToNickName(selfName);
        messageModel.setUnReadStatisticsFlag(1);
        messageModel.setIsForward(0);

        // Same type codes as MessageFactoryDF: "1" for single chat, "2" for group chat.
        if (isSingleChat) {
            messageModel.setMessageType("1");
        } else {
            messageModel.setMessageType("2");
        }
        messageModel.setGroupMemberJID(selfJID);
        // The nickname passed as fromNickName doubles as the group name, as the factory does for
        // single chats.
        messageModel.setGroupName(fromNickName);
        return messageModel;
    }

    /**
     * 文本消息不依赖网络得到数据，直接构建本消息
     * 
     * @param isSingleChat
     * @param text
     * @param fromJID
     * @param fromNickName
     * @return
     */
    public MessageModel createTextMessageForSend(boolean isSingleChat, String text, String fromJID,
            String fromNickName) {
        MessageModel messageModel = wrapMessageModel(isSingleChat, fromJID, fromNickName);
        messageModel.setBody(text);
        messageModel.setMime("MSG_MIME_TEXT");
        return messageModel;
    }

    /**
     * 地理位置消息不依赖网络得到数据，直接构建本消息
     * 
     * @param isSingleChat
     * @param info
     * @param ChatJID
     * @param fromNickName
     * @return
     */
    public MessageModel createLocationMessageForSend(boolean isSingleChat, GpsInfo info, String ChatJID,
            String fromNickName) {
        MessageModel messageModel = wrapMessageModel(isSingleChat, ChatJID, fromNickName);
        // The address serves both as the displayed body and as the stored location.
        messageModel.setBody(info.getAddress());
        // Latitude and longitude pass through Double.valueOf before they are stored on the model.
        messageModel.setLatitude(Double.valueOf(info.getLatitude()));
        messageModel.setLongitude(Double.valueOf(info.getLongitude()));
        messageModel.setLocation(info.getAddress());
        messageModel.setMime("MSG_MIME_LOCATION");
        return messageModel;
    }

    /**
     * 图片消息对象生成工厂 文件是提前压缩、生成缩略图等后传过来的值，直接构建本消息
     * 
     * @param resWidth
     * @param resHeight
     * @param remoteFileName
     * @param localFilePath
     * @param localThumbnailFilePath
     * @param fromJID
     * @param fromNickName
     * @return
     */
    public MessageModel createImageMessageForSend(boolean isSingleChat, String localFilePath,
            String localThumbnailFilePath, String remoteFileName, int resWidth, int resHeight,
            String fromJID, String fromNickName) {

        MessageModel messageModel = wrapMessageModel(isSingleChat, fromJID, fromNickName);
        messageModel.setResWidth(resWidth);
        messageModel.setResHeight(resHeight);
        messageModel.setRemoteFileName(remoteFileName);
        messageModel.setLocalFilePath(localFilePath);
        messageModel.setLocalThumbnailFilePath(localThumbnailFilePath);
        messageModel.setMime("MSG_MIME_IMAGE");
        // The body is the same placeholder string MessageFactoryDF uses for incoming images, so
        // message lists show identical text for sent and received images.
        messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_image_message));
        return messageModel;
    }

    /**
     * 语音消息对象生成工厂
     * 
     * @param isSingleChat
     * @param localFilePath
     * @param remoteFileName
     * @param resLength
     * @param fromJID
     * @param fromNickName
     * @return
     */
    public MessageModel createVoiceMessageForSend(boolean isSingleChat, String localFilePath,
            String remoteFileName, int resLength,
            String fromJID, String fromNickName) {
        // Voice messages carry a duration (resLength) but no width, height or thumbnail.
        MessageModel messageModel = wrapMessageModel(isSingleChat, fromJID, fromNickName);
        messageModel.setResLength(resLength);
        messageModel.setLocalFilePath(localFilePath);
        messageModel.setRemoteFileName(remoteFileName);
        messageModel.setMime("MSG_MIME_VOICE");
        messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_voice_message));
        return messageModel;
    }

    /**
     * 视频消息对象生成工厂 文件是提前压缩、生成缩略图等后传过来的值
     * 
     * @param resWidth
     * @param resHeight
     * @param remoteFileName
     * @param localFilePath
     * @param localThumbnailFilePath
     * @param fromJID
     * @param fromNickName
     * @return
     */
    public MessageModel createVideoMessageForSend(boolean isSingleChat, String localFilePath,
            String localThumbnailFilePath, String remoteFileName, int resWidth, int resHeight,
            String fromJID, String fromNickName) {

        MessageModel messageModel = wrapMessageModel(isSingleChat, fromJID, fromNickName);
        messageModel.setResWidth(resWidth);
        messageModel.setResHeight(resHeight);
        messageModel.setRemoteFileName(remoteFileName);
        messageModel.setLocalFilePath(localFilePath);
        messageModel.setLocalThumbnailFilePath(localThumbnailFilePath);
        messageModel.setMime("MSG_MIME_VIDEO");
        messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_video_message));
        return messageModel;
    }

    /**
     * 表情消息不依赖网络得到数据，直接构建本消息
     * 
     * @param isSingleChat
     * @param filename 表情图片文件名称
     * @param fromJID
     * @param fromNickName
     * @return
     */
    public MessageModel createStickerMessageForSend(boolean isSingleChat, String filename, String fromJID,
            String fromNickName) {
        // A sticker has no local path; the sticker file name is stored as the remote file name.
        MessageModel messageModel = wrapMessageModel(isSingleChat, fromJID, fromNickName);
        messageModel.setMime("MSG_MIME_FACE");
        messageModel.setRemoteFileName(filename);
        messageModel.setBody(BeemApplication.getContext().getString(R.string.coming_new_sticker_message));
        return messageModel;
    }


    /**
     * 重新发一条发送失败的消息
     * 
     * @param messageModel
     * @return
     */
    public MessageModel createResendMessageModel(MessageModel messageModel) {
        // Only type "1" is treated as single chat; any other type becomes group chat. The shell
        // gives the resent message a new id and timestamp, so it is stored as a new message.
        MessageModel newMsg = wrapMessageModel(messageModel.getMessageType()
                .equals("1"), messageModel.getFromJID(), messageModel
                .getFromNickName());
        // A forwarded original (IsForward 1) restarts at progress 100, the same value
        // createForwardMessageModel sets; any other value restarts at 0.
        if (!messageModel.getIsForward().equals(1)) {
            newMsg.setProgressLoader(0);
        } else {
            newMsg.setProgressLoader(100);
        }
        newMsg.setIsForward(messageModel.getIsForward());
        // Copying after the shell is built lets the original's mime, body, media and location
        // fields override the shell's defaults.
        copyMessage(messageModel, newMsg);
        return newMsg;
    }

    /**
     * 已读回执消息发送
     * 
     * @param messageModel
     * @return
     */
    public MessageModel createReadReceiptMessageModel(MessageModel messageModel) {
        // The shell is not used, so the receipt keeps the read message's id and has no sending
        // status, timestamp or direction set.
        MessageModel msg = new MessageModel();
        msg.setMsgID(messageModel.getMsgID());
        msg.setMime("MSG_MIME_READ");
        msg.setBody("MSG_MIME_READ");
        msg.setMessageType("1");
        msg.setFromJID(messageModel.getFromJID());
        // FromJID and ToJID are copied as stored on the read message, without swapping.
        msg.setToJID(messageModel.getToJID());
        return msg;
    }

    /**
     * 转发一条消息
     * 
     * @param msgModel
     * @param toJID 转发消息接收方
     * @param toNickName 转发消息接收方昵称
     * @return
     */
    public MessageModel createForwardMessageModel(boolean isSingleChat, MessageModel msgModel,
            String toJID, String toNickName) {
        // The recipient passed here lands in FromJID, the same slot wrapMessageModel uses for the
        // chat partner in every other send.
        MessageModel messageModel = wrapMessageModel(isSingleChat, toJID, toNickName);
        messageModel.setIsForward(1);
        messageModel.setProgressLoader(100);
        copyMessage(msgModel, messageModel);
        return messageModel;
    }

    /**
     * 复制消息内容
     * 
     * @param oldMsg
     * @param newMsg
     */
    private void copyMessage(MessageModel oldMsg, MessageModel newMsg) {
        // Only content fields are copied; id, JIDs, timestamp, status and forward flag stay as the
        // caller set them on newMsg.
        newMsg.setResWidth(oldMsg.getResWidth());
        newMsg.setResHeight(oldMsg.getResHeight());
        newMsg.setResLength(oldMsg.getResLength());
        newMsg.setRemoteFileName(oldMsg.getRemoteFileName());
        newMsg.setLocalFilePath(oldMsg.getLocalFilePath());
        newMsg.setLocalThumbnailFilePath(oldMsg.getLocalThumbnailFilePath());
        newMsg.setMime(oldMsg.getMime());
        newMsg.setBody(oldMsg.getBody());

        newMsg.setLatitude(oldMsg.getLatitude());
        newMsg.setLongitude(oldMsg.getLongitude());
        newMsg.setLocation(oldMsg.getLocation());
    }

}
