/*
 * Message model that Android can pass between components as a Parcelable. Values are set one at a
 * time through the setters. writeToParcel and readFromParcel copy the twelve instance fields in
 * one fixed order, and CREATOR rebuilds instances through the package-private Parcel constructor.
 * status has no setter and toName has no getter, so both are only carried through the parcel.
 */
package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

//消息的Model
public class EkpMessage implements Parcelable{

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");
	private static final ParsePosition PARSE_POSITION = new ParsePosition(0);
	//消息的标题
	private String title;
	//消息的Id
	private String messageId;
	//消息的描述
	private String description;
	//消息的url
	private String url;
	//消息的状态
	private String status;
	//消息的主题
	private String subject;
	//消息的内容
	private String content;
	//消息的类型
	private int type;
	//消息的数量
	private int count;
	private String time;
	private String fromName;
	private String toName;
	
	//获取消息的Id
	public String getMessageId() {
		return messageId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	//获取消息的标题
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	//获取消息的描述
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	//获取消息的Url
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	//获取消息的主题
	public String getSubject() {
		return subject;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	/**
	 * The server's message id, kept as the subject that readers take as the id.
	 */
	public void setId(String id) {
		this.subject = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFrom() {
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public int getType() {
		return type;
	}
	public void setMsgType(int type) {
		this.type = type;
	}
	public int getCount() {
		return count;
	}
	
	/**
	 * Writes the same field as setId, so whichever of the two runs last decides what getSubject
	 * returns.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * The write order here must stay identical to the read order in readFromParcel; adding,
	 * removing or moving a field in only one of them shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(messageId);
		dest.writeString(status);
		dest.writeString(subject);
		dest.writeString(description);
		dest.writeString(content);
		dest.writeInt(type);
		dest.writeInt(count);
		dest.writeString(time);
		dest.writeString(fromName);
		dest.writeString(toName);
	}

	/**
	 * Android looks up this static field by name when it unparcels instances.
	 */
	public static final Parcelable.Creator CREATOR = new EkpMessageCreator();

	/**
	 * Package-private, so that only classes in this package, such as EkpMessageCreator, rebuild
	 * messages from a Parcel.
	 */
	EkpMessage(Parcel in) {
		readFromParcel(in);
	}

	public EkpMessage() {
	}

	private void readFromParcel(Parcel in) {
		url = in.readString();
		title = in.readString();
		messageId = in.readString();
		status = in.readString();
		subject = in.readString();
		description = in.readString();
		content = in.readString();
		type = in.readInt();
		count = in.readInt();	
		time = in.readString();
		fromName = in.readString();
		toName = in.readString();
	}
}
