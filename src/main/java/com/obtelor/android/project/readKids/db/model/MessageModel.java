/*
 * Represents one chat message as stored and shown, used for received, sent and forwarded messages
 * alike. The msgID ties these paths together: it becomes the XMPP packet ID on sending, it is the
 * key ChatsManager and SendMessageQueue look rows up by, and a read receipt carries the same ID as
 * the message it acknowledges. The shown code writes the state flags as the strings "true" or
 * "false".
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 聊天消息
 */
public class MessageModel {

	private Long id;
	/**
	 * ChatsManager drops an incoming message whose msgID is already stored, so the value must be
	 * unique across all rows.
	 */
	private String msgID;
	/**
	 * For received messages of type "1" ChatsManager cuts off the resource, for example
	 * "bob@host/phone" becomes "bob@host"; SendMessageQueue addresses outgoing packets to this
	 * value.
	 */
	private String fromJID;
	private String fromNickName;
	/**
	 * ChatsManager overwrites it with the logged-in account's JID on every stored incoming
	 * message.
	 */
	private String toJID;
	private String toNickName;
	private String body;
	/**
	 * The value "MSG_MIME_READ" marks a read receipt rather than content; ChatsManager and
	 * SendMessageQueue both branch on it before any other handling.
	 */
	private String mime;
	/**
	 * "1" is sent as an XMPP chat message, and any other value, including null, as a groupchat
	 * message.
	 */
	private String messageType;
	private String sendOrRcv;
	/**
	 * Set to "true" when a receipt for this message arrives, or when the receipt sent for it has
	 * gone out.
	 */
	private String isRead;
	/**
	 * SendMessageQueue writes "true" when the packet could not be sent (no authenticated
	 * connection, or an exception) and "false" otherwise, and sets isSending to "false" in both
	 * cases.
	 */
	private String isError;
	private String isSending;
	private String voice_isread;
	/**
	 * Copied unchanged into the outgoing request extension as its timestamp, so its format is
	 * whatever the sender stored.
	 */
	private String timeStamp;
	private String groupMemberJID;
	private String groupName;
	private String remoteFileName;
	private String localFilePath;
	private String localThumbnailFilePath;
	private String location;
	private Integer isForward;
	/**
	 * Reset to 0 for every stored incoming message, as is unReadStatisticsFlag.
	 */
	private Integer progressLoader;
	private Integer unReadStatisticsFlag;
	/**
	 * These three sizes, remoteFileName, location and the coordinates are copied as they are into
	 * the outgoing message extension.
	 */
	private Integer resWidth;
	private Integer resHeight;
	private Integer resLength;
	private Double latitude;
	private Double longitude;

	public MessageModel() {
	}

	/**
	 * Arguments follow the field order exactly; many neighbouring parameters share the type String
	 * or Integer, so a swapped pair still compiles.
	 */
	public MessageModel(Long id, String msgID, String fromJID, String fromNickName, String toJID, String toNickName, String body, String mime, String messageType, String sendOrRcv, String isRead, String isError, String isSending, String voice_isread, String timeStamp, String groupMemberJID, String groupName, String remoteFileName, String localFilePath, String localThumbnailFilePath, String location, Integer isForward, Integer progressLoader, Integer unReadStatisticsFlag, Integer resWidth, Integer resHeight, Integer resLength, Double latitude, Double longitude) {
		this.id = id;
		this.msgID = msgID;
		this.fromJID = fromJID;
		this.fromNickName = fromNickName;
		this.toJID = toJID;
		this.toNickName = toNickName;
		this.body = body;
		this.mime = mime;
		this.messageType = messageType;
		this.sendOrRcv = sendOrRcv;
		this.isRead = isRead;
		this.isError = isError;
		this.isSending = isSending;
		this.voice_isread = voice_isread;
		this.timeStamp = timeStamp;
		this.groupMemberJID = groupMemberJID;
		this.groupName = groupName;
		this.remoteFileName = remoteFileName;
		this.localFilePath = localFilePath;
		this.localThumbnailFilePath = localThumbnailFilePath;
		this.location = location;
		this.isForward = isForward;
		this.progressLoader = progressLoader;
		this.unReadStatisticsFlag = unReadStatisticsFlag;
		this.resWidth = resWidth;
		this.resHeight = resHeight;
		this.resLength = resLength;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getToNickName() {
		return toNickName;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getSendOrRcv() {
		return sendOrRcv;
	}

	public void setSendOrRcv(String sendOrRcv) {
		this.sendOrRcv = sendOrRcv;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsError() {
		return isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public String getIsSending() {
		return isSending;
	}

	public void setIsSending(String isSending) {
		this.isSending = isSending;
	}

	public String getVoice_isread() {
		return voice_isread;
	}

	public void setVoice_isread(String voice_isread) {
		this.voice_isread = voice_isread;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getGroupMemberJID() {
		return groupMemberJID;
	}

	public void setGroupMemberJID(String groupMemberJID) {
		this.groupMemberJID = groupMemberJID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getLocalThumbnailFilePath() {
		return localThumbnailFilePath;
	}

	public void setLocalThumbnailFilePath(String localThumbnailFilePath) {
		this.localThumbnailFilePath = localThumbnailFilePath;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getIsForward() {
		return isForward;
	}

	public void setIsForward(Integer isForward) {
		this.isForward = isForward;
	}

	public Integer getProgressLoader() {
		return progressLoader;
	}

	public void setProgressLoader(Integer progressLoader) {
		this.progressLoader = progressLoader;
	}

	public Integer getUnReadStatisticsFlag() {
		return unReadStatisticsFlag;
	}

	public void setUnReadStatisticsFlag(Integer unReadStatisticsFlag) {
		this.unReadStatisticsFlag = unReadStatisticsFlag;
	}

	public Integer getResWidth() {
		return resWidth;
	}

	public void setResWidth(Integer resWidth) {
		this.resWidth = resWidth;
	}

	public Integer getResHeight() {
		return resHeight;
	}

	public void setResHeight(Integer resHeight) {
		this.resHeight = resHeight;
	}

	public Integer getResLength() {
		return resLength;
	}

	public void setResLength(Integer resLength) {
		this.resLength = resLength;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
