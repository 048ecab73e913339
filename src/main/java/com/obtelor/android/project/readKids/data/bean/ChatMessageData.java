/*
 * Gson bean for one history message exactly as the server sends it. Every field is a String,
 * including coordinates, media sizes and time, so callers parse the numbers they need. messagetype
 * is compared against "1" as text, not as a number. Missing keys leave fields null.
 */
package com.obtelor.android.project.readKids.data.bean;

/**
 * One message of the server history. messagetype "1" is a single chat, anything else a group;
 * type 0 text, 1 image, 2 video, 3 voice, 4 sticker, 5 location. Numbers come as text.
 */
public class ChatMessageData {
	private String messagetype;
	private String sender;
	private String receiver;
	private String receivernickname;
	private String groupjid;
	private String nickname;
	private String body;
	/**
	 * Used by location messages (type "5"); latitude and longitude arrive as text and must be
	 * parsed before use.
	 */
	private String latitude;
	private String longitude;
	private String type;
	private String msgid;
	private String filename;
	private String height;
	private String length;
	private String width;
	/**
	 * Unlike the all-lowercase keys above, this key is camel-cased, so with Gson's default field
	 * naming the JSON key must be exactly "sendTime".
	 */
	private String sendTime;

	public String getMessagetype() { return messagetype; }

	public String getSender() { return sender; }

	public String getReceiver() { return receiver; }

	public String getReceivernickname() { return receivernickname; }

	public String getGroupjid() { return groupjid; }

	public String getNickname() { return nickname; }

	public String getBody() { return body; }

	public String getLatitude() { return latitude; }

	public String getLongitude() { return longitude; }

	public String getType() { return type; }

	public String getMsgid() { return msgid; }

	public String getFilename() { return filename; }

	public String getHeight() { return height; }

	public String getLength() { return length; }

	public String getWidth() { return width; }

	public String getSendTime() { return sendTime; }
}
