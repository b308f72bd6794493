/*
 * Chat-list entry, built either directly from a type and text or from one server or local-table
 * JSON row. The JSON constructor decides whether the row belongs to the given sender and marks
 * image messages. It then parses the row's timestamp as UTC and calls setDate to fill four
 * preformatted date strings that the getters return unchanged.
 */
package com.melvidor.gps365.bean;

import com.melvidor.gps365.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ItemPicInfo {

	public boolean isPending = false;
	public boolean isMine = true;
	public String senderName = null;
	public int senderType = -1;
	public static final int MSG_TYPE = 0;
	public static final int MSG_TYPE_IMAGE = 1;
	public static final int MSG_TYPE_DATE = 3;
	public int msgType = MSG_TYPE;
	public String content = null;
	public Date date = null;
	public String urlDateFormat = null;
	public String ftpDateFormat = null;
	public String chatDateFormat = null;
	public String sqlDateFormat = null;
	public String msgId = "";
	public String localFilePath = "";

	public ItemPicInfo() {
		super();
	}

	public ItemPicInfo(int msgType, String content) {
		super();
		this.msgType = msgType;
		this.content = content;
	}

	/**
	 * Any exception while reading the JSON is printed and swallowed, so a partly built item keeps
	 * its defaults: isMine true, msgType MSG_TYPE, null date strings.
	 */
	public ItemPicInfo(String imei, String senderName, int senderType, JSONObject json) {
		super();
		try {
			// A row counts as the caller's own only when both imei and name match; otherwise the
			// row's own name is used and senderType stays -1.
			if (imei.equals(json.getString("imei")) && senderName.equals(json.getString("name"))) {
				isMine = true;
				this.senderName = senderName;
				this.senderType = senderType;
			} else {
				isMine = false;
				this.senderName = json.getString("name");
			}
			content = json.getString("msg");
			String[] split = content.split("#");
			// Image messages are detected by content shape: "a#b#c.jpg" splits into three parts
			// and the third contains ".jpg", so msgType becomes MSG_TYPE_IMAGE.
			if (split.length >= 3 && split[2].indexOf(".jpg") > -1) {
				msgType = MSG_TYPE_IMAGE;
			}

			// rows read back from the local chat table keep only "updatetime" (UTC as well)
			String updatetime_GMT_0 = json.has("updatetime_GMT_0") ? json.getString("updatetime_GMT_0") : json.getString("updatetime");
			// The pattern must match the stored text exactly; a parse failure leaves date null and
			// skips setDate, but the message text is kept.
			SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				this.date = parseFormat.parse(updatetime_GMT_0);
				setDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs date to be set first. chatDateFormat is formatted with a plain SimpleDateFormat, which
	 * uses the device's default time zone, while the other three go through DateUtil.
	 */
	public void setDate() {
		try {
			urlDateFormat = DateUtil.getUTCDateInUrlFormat("yyyy/MM/dd HH:mm:ss", date);
			ftpDateFormat = DateUtil.getUTCDateInUrlFormat("yyyyMMddHHmmss", date);
			chatDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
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
		return "isPending=" + isPending + ",isMine=" + isMine + ",senderName=" + senderName + ",msgType=" + msgType + ",content=" + content
				+ ",date=" + date + ",urlDateFormat=" + urlDateFormat + ",ftpDateFormat=" + ftpDateFormat + ",chatDateFormat=" + chatDateFormat;
	}

}
