package com.melvidor.gps365.menuact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.GpsFieldParser;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.StringUtils;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows either the chat list (chat is "", null or "1") or the alert list (any other value);
 * scrolling, clicks and deletion branch on that mode.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, OnFtpAudioActivitiyListener , Serializable {

	/**
	 * List position restored after a delete: scrolledX is the first visible row index and
	 * scrolledY that row's top offset in pixels, as setSelectionFromTop expects.
	 */
	private int               scrolledX;
	private int               scrolledY;
	/**
	 * Latest position taken when scrolling stops; saveXY persists it.
	 */
	private int               nscrolledX, nscrolledY;
	private DeviceInfo        device;
	private Button            btnMsg;
	private ListView          listView;
	private EditText          eTextInput;
	private MsgAdapter itemAlertAdapter;
	private ItemChatAdapter   itemChatAdapter;
    private SQLiteHandler     sqLiteHandler;
	private MediaPlayer       mediaPlayer;
	private ArrayList<ItemChatInfo> itemChatInfoList;
	private List<ItemAlertInfo>     itemAlertInfoList;
	private Timer             timer1, timer2;
	private String            sm;
	private String            myName, myIMEI;
	boolean                   getupdate;
	private String            chat;
	String                    md5;
	
	/**
	 * Removes one voice message from the stored record string, the visible list, the server and
	 * its audio file on disk.
	 */
	private void del_voice(int position) {

		ItemChatInfo info = itemChatInfoList.get(position);
		String xx = info.content;
		String cc = info.date.toString();
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

			Date d = null;
			try {
				d = formatter.parse(cc);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The time must be in the stored "yyyy-MM-dd HH:mm:ss" form, or the rebuilt record
			// will not match the text in md5.
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String time = formatter2.format(d);
			String m = info.senderName + "@#@" + info.content + "@#@" + time + "@#@;";
			IOUtils.log(tag, getApplicationContext(), "Chat del_voice " + md5.length() + " " + m);

			// Removes every exact copy of the record; if nothing matches, md5 is left unchanged
			// and is rewritten as it was.
			md5 = md5.replace(m, "");

			try {
				IOUtils.writemd5(getApplicationContext(), FileUtils.encodeWord(device.imei), md5);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			IOUtils.log(tag, getApplicationContext(), "Chat finish del_voice " + md5.length());

			// Matches on content, the audio file name, so every row with that name is a target,
			// not only the pressed position.
			for (int d1 = 0; d1 < itemChatInfoList.size(); d1++) {

				ItemChatInfo info1 = itemChatInfoList.get(d1);
				String xx1         = info1.content;
				if (TextUtils.equals(xx1, xx)) {

					itemChatInfoList.remove(d1);
				}

			}
			if (mediaPlayer == null) {
				itemChatAdapter.notifyDataSetChanged();
			}
			// Type "1" marks a voice message here; del_alert sends "2" for an alert.
			Appdelmsg(time, xx, "1");
            try{

                // The audio file is named after the message content inside the "chat" data folder.
                String filePath = IOUtils.DataLoc(ChatActivity.this, "chat") + "/" + xx ;
                File soundfile = new File(filePath);
                if (soundfile.exists()) {

                    soundfile.delete();

                }
            }
            catch (Exception e){
                IOUtils.log(tag, getApplicationContext(), "Chat Exception e68");
            }

            // Restores the saved scroll position so the list does not jump to the top after
            // removal.
            getXY(8);
			listView.setSelectionFromTop(scrolledX,scrolledY);


	}

	/**
	 * Does nothing offline. After confirmation, the device's alert table is rebuilt without the
	 * chosen alert.
	 */
	private void del_alert(int position) {
		ItemAlertInfo info     = itemAlertInfoList.get(position);

		String imei        = info.getImei();
		final String attime = info.getUpdatetime();
		final String msg   = info.getMsg();
		if (isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.delmsg))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONArray it = null;
							try {
								it = sqLiteHandler.sqlite.alertHelper.getLastRecords(myIMEI, null);
							} catch (Exception e) {
								try {
									IOUtils.log(tag, getApplicationContext(), "Chat Exception e75");
								} catch (Exception e1) {
									IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
									return;
								}

							}
							if (it == null) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
								return;
							}
							String     tt = "";
							Boolean    ff = false;
							JSONArray  ja = null;
							JSONObject jo = null;
							try {
								// With a single stored record, the chosen one must be it, so
								// everything is cleared instead of rebuilt.
								if (it.length() <= 0) return;
								if (it.length() == 1) {
									clearAllMsg();
									return;
								}
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e78");
								return;
							}

							try {
								for (int i = 0; i < it.length(); i++) {
									jo = it.getJSONObject(i);
									AlertInfo tempInfo = new AlertInfo(jo);
									String strat = tempInfo.updatetime;
									String strmsg = tempInfo.msg;

									// A record is dropped if either its time or its message
									// matches, so other alerts sharing the same text are removed
									// too.
									if (strat.equals(attime) || strmsg.equals(msg)) {
										ff = true;
									} else {

										tt = tt + jo.toString() + ",";
									}
								}
								// Builds a JSON array from the kept records, e.g. "[{a},{b},]"
								// becomes "[{a},{b}]"; with none kept, "[]" stays valid.
								tt = "[" + tt + "]";
								tt = tt.replace(",]", "]");
								// If no record matched, the table is left untouched.
								if (!ff) return;
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e77");
								return;
							}

							try {
								// The device's rows are all deleted and the kept ones inserted
								// again.
								sqLiteHandler.sqlite.alertHelper.delrecords(myIMEI);
								ja = new JSONArray(tt);
								sqLiteHandler.sqlite.alertHelper.insert(ja);
								itemAlertInfoList.remove(position);
								if (mediaPlayer == null) {
									itemAlertAdapter.notifyDataSetChanged();
								}
								Appdelmsg(attime, msg, "2");
							} catch (Exception e) {
								IOUtils.log(tag, getApplicationContext(), "Chat Exception e76");
							}
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}

	}

	private void initEvent() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position is saved only in chat mode. getChildAt(0) is null for an empty list;
				// the resulting exception is caught and logged.
				if ((chat.equals("") || chat.equals(null) || chat.equals("1"))
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try {
						nscrolledX = view.getFirstVisiblePosition();
						nscrolledY = view.getChildAt(0).getTop();
						saveXY();
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e79");

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				menu(position);

				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only alert rows open a location view; taps in chat mode do nothing.
				if (!chat.equals("") && !chat.equals(null) && !chat.equals("1")) {

					try {
						ItemAlertInfo info   = itemAlertInfoList.get(position);
						String updatetime    = info.getUpdatetime();
						String sd            = info.getMsg();
						sd = StringUtils.AlertMsg(sd);

						if (isNetworkConnected(ChatActivity.this)) {
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
							mProgressDilog.showProgressDilog(null);
							SubmitGetlatlng(updatetime, sd);
						}
						else {
							Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						IOUtils.log(tag, getApplicationContext(), "Chat Exception e80");
					}

				}
			}
		});

	}
	/**
	 * The pattern allows zero digits, so "" returns true; a null argument throws
	 * NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher ma      = pattern.matcher(str);
		return ma.matches();
	}

	private void sendmsg() {

		// Start time for the response-speed check in onResponse.
		Config.logTime = System.currentTimeMillis();
		String url     = null;
		try {

			String log = Config.SERVER_URL + "api_msg.php?imei=" + myIMEI + "&name=" + URLEncoder.encode(myName, "utf-8")
					+ "&msg=" + URLEncoder.encode(eTextInput.getText().toString(), "utf-8")
					+ "&updatetime=" + URLEncoder.encode(gtime(), "utf-8") + "&tm=" + MapUtil.getzone(this);
			url = log;
		} catch (Exception e) {
			IOUtils.log(tag, getApplicationContext(), "Chat Exception e81");
		}
		IOUtils.log(tag, getApplicationContext(), " sendmsg " + url);
		if(!url.equals("")){
			IOUtils.log(tag, getApplicationContext(), url);
			OkHttpUtils.get().
					url(url)
					.addHeader("User-Agent", Config.AGENT)
					.build().connTimeOut(8000L).readTimeOut(8000L)
					.writeTimeOut(8000L).execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					IOUtils.log(tag, getApplicationContext(), "onError");
					IOUtils.ChangeIP(13);
				}

				@Override
				public void onResponse(String response, int id) {
					IOUtils.log(tag, getApplicationContext(), response);
                    long laTime  = System.currentTimeMillis() - Config.logTime ;
                    long second  = laTime/1000;

                    // Integer division: 3999 ms gives 3, so only replies taking 4 s or more
                    // trigger the switch. SubmitGetlatlng uses >= 3, which also counts 3000–3999
                    // ms.
                    if (second > 3)
                        IOUtils.ChangeIP(14);


					// On this failure branch, sm is not cleared and btnMsg is not re-enabled; only
					// the progress dialog is closed.
					if (response.length() == 18 || response.contains("Err")) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					} else {

						try {
							IOUtils.log(tag, getApplicationContext(), response);
							JSONObject jo = new JSONObject(response);
							String result = jo.getString("result");
							if (result.equals("Y")) {

								JSONArray  it = sqLiteHandler.sqlite.chatHelper.getLastRecords(myIMEI, null);
								// 本地已有聊天记录时重新拉取
								if (it != null && it.length() > 0) {

									try {
										JSONObject jo1 = it.getJSONObject(0);

										if (isNetworkConnected(ChatActivity.this)) {
											// getupdate is set before the fetch, and only outside
											// demo mode, when local history exists and the network
											// is up.
											if(!MelviDorApplication.demo) {
												getupdate = true;
												SubmitGetChat("", 1);
											}
										}

									} catch (Exception e) {
										IOUtils.log(tag, getApplicationContext(), "Chat Exception e82");
									}
								}
							} else {

								Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							IOUtils.log(tag, getApplicationContext(), "Chat Exception e83");
						}
						sm = "";
						btnMsg.setEnabled(true);
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
					}
				}
			});
		}
	}

	private void SubmitGetlatlng(String att, final String sd)
	{
		Config.logTime = System.currentTimeMillis();
		String     url = null;
        // Empty, "null" and "NULL" are treated as absent, and the sd parameter is then omitted
        // from the URL.
        if(att.equals("") || att.equals("null") || att.equals("NULL") || att.equals(null)) att = null;
        try {
            url = Config.SERVER_URL+"api_getlatlng.php?imei=" + device.imei
            + (att == null ? "" : "&sd=" + URLEncoder.encode(att, "utf-8") )
            + "&map=" + preferenceUtil.getInt(Config.ZX_MAP_TYPE)
            + "&tm=" + MapUtil.getzone(this) + "&typ=2";
        } catch (UnsupportedEncodingException e) {
            IOUtils.log(tag, getApplicationContext(), "Chat Exception e84");
        }

        IOUtils.log(tag, getApplicationContext(), "chat latlng " + url);
		if(!url.equals("")){
            IOUtils.log(tag, getApplicationContext(), url);
			final String finalAtt = att;
			OkHttpUtils.get().
					url(url)
					.addHeader("User-Agent", Config.AGENT)
					.build().connTimeOut(8000L).readTimeOut(8000L)
					.writeTimeOut(8000L).execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					if (mProgressDilog != null) {
						mProgressDilog.dissmissProgressDilog();
					}
					IOUtils.log(tag, getApplicationContext(), "onError");
					IOUtils.ChangeIP(13);
				}

				@Override
				public void onResponse(String response, int id) {
					IOUtils.log(tag, getApplicationContext(), response);
                    long laTime  = System.currentTimeMillis() - Config.logTime ;
                    long second  = laTime/1000;

                    if (second >= 3)
                        IOUtils.ChangeIP(14);


					if (TextUtils.isEmpty(response) || response.length() == 18 || response.contains("Err") || response.contains("NULL")) {
						if (mProgressDilog != null) {
							mProgressDilog.dissmissProgressDilog();
						}
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
					} else {
						// 此处兼容 JSON 数组与单个 JSON 对象两种格式。
						JSONObject jo     = null;
						try {
							String trimmed = response.trim();
							JSONArray jarr = null;
							// A reply that starts with neither "[" nor "{" leaves jarr null and
							// shows the no-data toast.
							if (trimmed.startsWith("[")) {
								jarr = new JSONArray(trimmed);
							} else if (trimmed.startsWith("{")) {
								jarr = new JSONArray();
								jarr.put(new JSONObject(trimmed));
							}
							if (jarr == null || jarr.length() <= 0) {
								Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
							} else {
								jo = jarr.getJSONObject(0);

								DeviceInfo info = new DeviceInfo();
								GpsFieldParser.applyLocationField(info, jo);
								MapUtil.LatLngParseResult lr = MapUtil.latLngResultFromGetlatlngJson(jo, preferenceUtil.getInt(Config.ZX_MAP_TYPE));
								String ll = lr.latLng;
								if (lr.isValid()) {
									// Drops a leading "0" and every ",0" sequence from the
									// coordinate string before it is passed on.
									if (ll.startsWith("0"))
										ll = ll.substring(1).replace(",0", "");
									String sp, tm, rs;
									// Server fields win; otherwise values parsed into info are
									// used: speed or "0", degree, and icon if positive, else "1".
									sp = jo.optString("spd", info.speed != null ? info.speed : "0");
									tm = jo.optString("deg", String.valueOf(info.degree));
									rs = jo.optString("source", info.icon > 0 ? String.valueOf(info.icon) : "1");

										// Seven fields, each ending in ';'. A null finalAtt is
										// written as the text "null".
										MelviDorApplication.alertmsg = finalAtt + ";" + ll + ";" + sp + ";" + tm
												+ ";" + rs + ";" + almsg(sd) + ";" + lr.sourceKey + ";";

										Intent intent = new Intent(ChatActivity.this, AlertLocateActivity.class);
										// Map type 4 uses the Amap screen; every other type uses
										// AlertLocateActivity.
										if (Config.mapType == 4) {
											intent = new Intent(ChatActivity.this, AlertAmapLocateActivity.class);
										}
										startActivityWithAnim(intent);
										// Timers are stopped once the location screen has been
										// started.
										try {
											if (timer1 != null) {
												timer1.cancel();
												timer1 = null;
											}
											if (timer2 != null) {
												timer2.cancel();
												timer2 = null;
											}
										} catch (Exception e) {
											IOUtils.log(tag, getApplicationContext(), "Chat Exception e85");
										}
                                } else {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata),
											Toast.LENGTH_SHORT).show();
									if (mProgressDilog != null) {
										mProgressDilog.dissmissProgressDilog();
									}
								}

							}
						} catch (Exception e) {
							IOUtils.log(tag, getApplicationContext(), "Chat Exception e86: " + e.getMessage());
							Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.nodata), Toast.LENGTH_SHORT).show();
						}finally {
							// Runs on every parsed path, so the dialog closes even when the toast
							// branch skipped it.
							if (mProgressDilog != null) {
								mProgressDilog.dissmissProgressDilog();
							}
						}

					}
				}
			});
		}
		if (mProgressDilog != null) {
			mProgressDilog.dissmissProgressDilog();
		}
	}
}
