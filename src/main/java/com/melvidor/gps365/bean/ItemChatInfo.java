/*
 * Represents one chat message for a device, made either directly from a type and content or parsed
 * from a fastjson object with name, msg and updatetime keys. The parsing constructor decides
 * whether the current user sent the message, classifies it as audio, image or plain by its
 * content, and parses the UTC timestamp into date. It then calls setDate to cache the four
 * formatted strings that the getters return.
 */
package com.melvidor.gps365.bean;

import com.alibaba.fastjson.JSONObject;
import com.melvidor.gps365.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ItemChatInfo {
	// 0-为文本消息  1-为图片  2-为语音 3-为时间
	public static final int MSG_TYPE_TEXT = 4;
	public static final int MSG_TYPE_DATE = 3;
	public static final int MSG_TYPE_IMAGE = 1;
	public static final int MSG_TYPE = 0;
	public static final int MSG_TYPE_AUDIO = 2;
	public boolean isPending = false; // 是否为发送待定
	
	public boolean isMine = true; // 是否为自己发送的，false为接收的消息

	public String senderName = null; // 发送者名字

	public int msgType = MSG_TYPE; // 标识信息类型

	public String content = null; // 发送内容

	public Date date = null; // 发送的日期
	public String urlDateFormat = null;
	public String ftpDateFormat = null;
	public String chatDateFormat = null;
	public String sqlDateFormat = null;
	
	public String msgId = "";
	public String localFilePath = "";

	public String DeviceName = null; // 设备名称
	
	public int senderType = -1; // 标识发送者
	
	public int marker = 0;	// 设备标记
	
	public String imei = ""; // 设备imei
	
	public ItemChatInfo() {

	}

	public ItemChatInfo(int msgtype, String content) {
		this.msgType = msgtype;
		this.content = content;
	}
	
	/**
	 * Any exception, such as a missing key or a null user, is printed and leaves the fields not
	 * yet reached at their defaults.
	 */
	public ItemChatInfo(String imei,String user, int type, JSONObject jsonobj, int marker) {
		try{
			String buser = jsonobj.getString("name");
			// The "_@" suffix is cut only for the comparison, so "tom_@12" matches user "tom",
			// while senderName keeps the full name.
			if (buser.indexOf("_@")>-1) {
				buser = buser.substring(0, buser.indexOf("_@"));
			}
			if (user.equals(buser)) {
				isMine = true;
				senderName = jsonobj.getString("name");
				senderType = type;
			} else {
				isMine = false;
				senderName = jsonobj.getString("name");
				senderType = type;
			}
			
			this.marker = marker;
			
			this.imei = imei;
			
			content = jsonobj.getString("msg");
			msgType = MSG_TYPE;
			// Audio is checked first: content with ".amr" and "#" is audio, content with ".jpg"
			// and "#" is an image, and anything else stays MSG_TYPE.
			if (content.indexOf(".amr")>-1
					&&content.indexOf("#")>-1) {
				msgType = MSG_TYPE_AUDIO;
			} else if (content.indexOf(".jpg")>-1
					&&content.indexOf("#")>-1) {
				msgType = MSG_TYPE_IMAGE;
			}
			
			String datetime = jsonobj.getString("updatetime");
			
			SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			try {
				// 转换时间类型后再转换成文本
				formate.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = formate.parse(datetime);
				setDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}catch(Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Needs date set first. chatDateFormat uses the formatter's default time zone, while the other
	 * three go through DateUtil. An exception at any step is printed, and the strings after it
	 * keep their earlier values.
	 */
	public void setDate() {
		try {
			urlDateFormat = DateUtil.getUTCDateInUrlFormat("yyyy/MM/dd HH:mm:ss", date);
			ftpDateFormat = DateUtil.getUTCDateInUrlFormat("yyyyMMddHHmmss", date);
			chatDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
			sqlDateFormat = DateUtil.getUTCDateInUrlFormat("yyyy-MM-dd HH:mm:ss", date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	


	public String getUrlDateFormat() {
		return urlDateFormat;
	}

	public String getFtpDateFormat() {
		return ftpDateFormat;
	}

	public String getChatDateFormat() {
		return chatDateFormat;
	}
	public String getSqlDateFormat() {
		return sqlDateFormat;
	}
	@Override
	public String toString() {
		return  "isPending="+isPending+
				",isMine="+isMine+
				",senderName="+senderName+
				",msgType="+msgType+
				",content="+content+
				",date="+date+
				",urlDateFormat="+urlDateFormat+
				",ftpDateFormat="+ftpDateFormat+
				",chatDateFormat="+chatDateFormat;
	}
}
