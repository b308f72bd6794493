package com.melvidor.gps365.activity.home.tab;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.melvidor.gps365.R;
import com.melvidor.gps365.MelviDorApplication;
import com.melvidor.gps365.adapter.ItemChatAdapter;
import com.melvidor.gps365.base.TabBaseFragment2;
import com.melvidor.gps365.bean.AlertInfo;
import com.melvidor.gps365.bean.DeviceInfo;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.sql.SQLiteHandler;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DeviceHelper;
import com.melvidor.gps365.util.DeviceStatusStringUtils;
import com.melvidor.gps365.util.FileUtils;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.MapUtil;
import com.melvidor.gps365.util.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对讲
 */
public class TabChatFragment extends TabBaseFragment2 implements View.OnClickListener, OnFtpAudioActivitiyListener, Serializable {

	private int refreshTime;
	int sec;
	int req;
	int rec_alert;
	private Timer timer1;
	private Timer timer2;
	private String recpg;
	private String today;
	private NotificationManager notificationManager;
	private Button tvTalk;
	private Button tvAlert;
	private ImageView ivDel;
	private ImageView ivCal;
	private ImageView micImage;
	private LinearLayout recordingContainer;
	private Drawable[] micImages;
	private TextView recordingHint;
	private MediaRecorder recorder;
	private File audiofile;
	private Button chat_audio;
	private Button chat_voice;
	private TextView tvrec;
	private DeviceInfo device;
	private MsgAdapter itemAlertAdapter;
	private ItemChatAdapter itemChatAdapter;

	
	private ArrayList<ItemChatInfo> itemChatInfoList;
	private List<ItemAlertInfo> itemAlertInfoList;
	private ListView listView;
	String md5;
	private Handler handler;
	private Handler rechandler;
	private Runnable recTimer;
	private Runnable amrTimer;
	boolean getupdate;

	private MediaPlayer mediaPlayer;
	private TextView tvvTitle;
	private boolean chating;
	private RelativeLayout functionkey;
	private Button btnaudio;
	private Button btnMsg;
	private String chat;
	private SQLiteHandler sqLiteHandler;
	private String myIMEI;
	private int BASE;
	private int SPACE;// 间隔取样时间
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 删除
			case R.id.ivDel:
				// Deleting is skipped in demo mode and needs a network connection, because the
				// server copy is cleared too.
				if(!MelviDorApplication.demo)
				{
					if (isNetworkConnected(mContext)) {
						AlertDialog dlg = new AlertDialog.Builder(mContext)
								.setMessage(UIUtils.getString(R.string.DelAllMsg)).setTitle(UIUtils.getString(R.string.hint))
								// 确定按钮
								.setPositiveButton(UIUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										clearAllMsg();
									}
								})// 关闭按钮
								.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						dlg.show();
					} else {
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					}
				}
			 break;
		// 告警消息
			case R.id.tvAlert:
				// Switching tabs resets the selected date to today, stops playback and cancels
				// timer2.
				Config.SELDATE=today;
				tvvTitle.setText(device.name);
				tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
				ivCal.setVisibility(View.INVISIBLE);
				try {
					amr_stop(10);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvAlert Exception e1");
				}
				try {
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvAlert Exception e2");
				}
				
				tvAlert.setTextColor(Color.WHITE);
				tvTalk.setTextColor(Color.BLUE);
				tvAlert.setBackgroundResource(R.drawable.btn_pressed);
				tvTalk.setBackground(null);
				// The chosen tab is saved as "2" for alerts and "1" for voice, which clearAllMsg
				// reads later.
				chat = "2";
				preferenceUtil.putString("chat", chat);
				functionkey.setVisibility(View.GONE);
				// Loads the locally stored alerts before the network fetch, so the list is not
				// blank while waiting.
				refreshAlertView(6);
				itemAlertAdapter = new MsgAdapter(mContext, itemAlertInfoList, R.layout.item_msg);
				listView.setAdapter(itemAlertAdapter);
				
				if (isNetworkConnected(mContext)) {
					getupdate=true;
					if (mProgressDilog != null)
						mProgressDilog.dissmissProgressDilog();
					try {
						SubmitGetAlert("");
					} catch (Exception e1) {
						IOUtils.log(getApplicationContext(), "Chat Exception e24");	
					}
				} else {
					Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					refreshAlertView(1);
					itemAlertAdapter = new MsgAdapter(mContext, itemAlertInfoList, R.layout.item_msg);
					listView.setAdapter(itemAlertAdapter);
				}
				////定时器
                if(timer1!=null)
                {
                    timer1.cancel();
                    timer1 = null;
                }
                // SELDATE was just set to today, so the refresh loop restarts each time this tab
                // is chosen.
                if (Config.SELDATE.equals(today)) {
                    updateData(1);
                    timer1 = new Timer();
                    // Fires at once and then every refreshTime seconds. TimerTask runs off the UI
                    // thread, so the work is posted back to it with runOnUiThread.
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime * 1000);
                }
			break;
		// 语音消息
			case R.id.tvTalk:
				Config.SELDATE=today;
				ivCal.setVisibility(View.VISIBLE);
				// Shows the selected date without its first five characters after the device name.
				tvvTitle.setText(device.name +" "+Config.SELDATE.substring(5).trim());
				tvAlert.setText(UIUtils.getString(R.string.alert_msg));
				try {
					amr_stop(7);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvTalk Exception e1");
				}
				recpg = "";
				functionkey.setVisibility(View.VISIBLE);
				// While sec is above zero a voice request is in progress, so both voice buttons
				// stay hidden.
				if(sec>0){
					chat_audio.setVisibility(View.GONE);
					chat_voice.setVisibility(View.GONE);
				}
				else{
					if (chating) {
						chat_voice.setVisibility(View.VISIBLE);
					} else {
						chat_voice.setVisibility(View.GONE);
					}
					tvrec.setText("");
				}
					
				// Demo mode is on exactly when the IMEI equals this value. Both the reference test
				// and equals must fail for it to be off.
				if (device.imei != "200000000000001" && !device.imei.equals("200000000000001")) 
					MelviDorApplication.demo = false;
				else
				{
					MelviDorApplication.demo = true;
					btnaudio.setVisibility(View.INVISIBLE);
				} 
				try {
					if (timer2 != null) {
						timer2.cancel();
						timer2 = null;
					}
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "tvTalk Exception e2");
				}
				tvTalk.setTextColor(Color.WHITE);
				tvAlert.setTextColor(Color.BLUE);
				tvTalk.setBackgroundResource(R.drawable.btn_pressed);
				tvAlert.setBackground(null);
				chat = "1";
				preferenceUtil.putString("chat", chat);
				itemChatAdapter = new ItemChatAdapter(mContext, itemChatInfoList, this);
				listView.setAdapter(itemChatAdapter);

				if (isNetworkConnected(mContext)) {
					if (!MelviDorApplication.demo) {
						try {
							SubmitGetChat("", 4);
						} catch (Exception e1) {
							IOUtils.log(getApplicationContext(), "Chat Exception e23");	
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
				}
				if (!MelviDorApplication.demo) {
					itemChatAdapter.notifyDataSetChanged();
					handler.postDelayed(amrTimer, 10);
				}
                if(timer1!=null)
                {
                    timer1.cancel();
                    timer1 = null;
                }
                if (Config.SELDATE.equals(today)) {
                    updateData(1);
                    timer1 = new Timer();
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateData(2);
                                }
                            });
                        }
                    }, new Date(), refreshTime * 1000);
                }
			break;
			
		case R.id.ivCal:
			initCal();
			break;
			
		case R.id.btnMsg:
			// In demo mode nothing is sent, but the calendar still opens.
			if(!MelviDorApplication.demo)
			{
				if (Config.state) 
				{
					if (isNetworkConnected(mContext))
						sendMessage();
					else
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
			}
			initCal();
			break;
			
		case R.id.chat_audio:
			if(!MelviDorApplication.demo && !DeviceHelper.showToastForSpecialDevice())
			{
				if (Config.state)
			   {
					if (isNetworkConnected(mContext)) {
						try{
							// Keeps the screen on during the voice request. A failure here is only
							// logged and does not stop the request.
							this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
							catch (Exception e1) {
								IOUtils.log(getApplicationContext(), "Chat Exception e22");
							}
						// Devices whose type starts with "8" let the user choose a duration,
						// mapped to req 31, 32 or 33. req is set to 32 before the choice is made.
						// All other devices use req 3 with no dialog.
						if (device.device.startsWith("8")) {
							req = 32;
							AlertDialog dlg = new AlertDialog.Builder(mContext)
									.setSingleChoiceItems(new String[] { "10's", "30's", "60's" }, -1, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (which == 0)
												req = 31;
											else if (which == 1)
												req = 32;
											else if (which == 2)
												req = 33;
											// Sends the request, then resets sec and starts the
											// progress timer one second later. The voice buttons
											// are hidden until that finishes.
											AppReq();
											sec=0;
											recpg = UIUtils.getString(R.string.voice_connect);
											chat_audio.setVisibility(View.GONE);
											chat_voice.setVisibility(View.GONE);
											rechandler.postDelayed(recTimer, 1000);
											dialog.cancel();
										}
									}).create();
									dlg.show();
						} 
						else {
								req = 3;
								AppReq();
								sec=0;
								recpg = UIUtils.getString(R.string.voice_connect);
								chat_audio.setVisibility(View.GONE);
								chat_voice.setVisibility(View.GONE);
								rechandler.postDelayed(recTimer, 1000);
							}
						}
					else 
					{
						Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
					}
					}
					else
						Toast.makeText(getApplicationContext(), device.imei + " " + DeviceStatusStringUtils.getOffline(), Toast.LENGTH_SHORT).show();
			}
		 break;
		default:
		 break;
		}
	}

	

	private void delfile(String act) {
		try {
			String cmd = "Del:";
			IOUtils.log(getApplicationContext(), cmd + act);
			File dir;
			dir = new File(IOUtils.DataLoc(mContext, "chat"));
			for (File child : dir.listFiles()) {
				// Matches files that contain the IMEI anywhere in their name or that start with
				// its encoded form.
				if (child.getName().indexOf(device.imei) > -1 || child.getName().startsWith(FileUtils.encodeWord(device.imei))) {
					// Files are deleted only when act is empty or "null". A null listFiles result
					// ends up in the catch.
					if (act.equals("") || act.equals("null") || act.equals(null))
						child.delete();
				}
			}
		} catch (Exception e1) {
			IOUtils.log(getApplicationContext(), "Chat Exception e25");
		}
	}

	
	private void clearAllMsg(){
		String server_url="";
		// An empty chat value or "1" means the voice tab, which is cleared along with its files
		// and chat records. Anything else clears the alert list and uses req=2 instead of req=1.
		if (chat.equals("") || chat.equals(null) || chat.equals("1")) {
			itemChatInfoList.clear();
			md5 = "";
			tvTalk.setText(UIUtils.getString(R.string.ic_menu_talk));
			// The list is redrawn only while no playback is active.
			if (mediaPlayer == null)
				itemChatAdapter.notifyDataSetChanged();
			delfile("");
			server_url = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=1&tm=" + MapUtil.getzone(mContext);
			try {
				  sqLiteHandler.sqlite.chatHelper.delrecords(device.imei);
				} catch (Exception e1) {
					IOUtils.log(getApplicationContext(), "Chat Exception e271");	
				}
		} else {
			itemAlertInfoList.clear();
			if (mediaPlayer == null)
				itemAlertAdapter.notifyDataSetChanged();
			server_url = Config.SERVER_URL + "api_dalert.php?imei=" + MelviDorApplication.currentImei + "&req=2&tm=" + MapUtil.getzone(mContext);
			try {
				getDB().delrecords(myIMEI);
			} catch (Exception e1) {
				IOUtils.log(getApplicationContext(), "Chat Exception e27");	
			}
			tvAlert.setText(UIUtils.getString(R.string.alert_msg));
		}
		notificationManager.cancelAll();
		if (isNetworkConnected(mContext)) {
			IOUtils.log(getApplicationContext(),"clear all "+server_url);
			final String url = server_url;
			Config.logTime = System.currentTimeMillis();
			if (!url.equals("")) {
				IOUtils.log(getApplicationContext(),url);
				OkHttpUtils
						.get()
						.url(url)
						.addHeader("User-Agent", Config.AGENT)
						.build().connTimeOut(8000).readTimeOut(8000).writeTimeOut(8000)
						.execute(new StringCallback() {
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						IOUtils.log(getApplicationContext(),"OnError");
						if (mProgressDilog != null)
							mProgressDilog.dissmissProgressDilog();	
						IOUtils.ChangeIP(21);
					}

					@Override
					public void onResponse(String arg0, int arg1) {
						IOUtils.log(getApplicationContext(),arg0);
						// Integer seconds, so a reply after 3999 ms counts as 3 and does not
						// trigger ChangeIP. One after 4000 ms counts as 4 and does.
						long now=System.currentTimeMillis();
						if((now-Config.logTime)/1000>3)
							IOUtils.ChangeIP(14);
						// A reply of exactly 18 characters, or one containing "Err", is not parsed
						// and gives no toast. The progress dialog is still dismissed.
						if (arg0.length() != 18 && !arg0.contains("Err")) {
							String result = "";
							try {
								JSONObject allResultJson = new JSONObject(arg0);
								result = allResultJson.getString("result");
								if ("Y".equals(result)) {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e1) {
								IOUtils.log(getApplicationContext(), "Chat Exception e28");
							}
							if (mProgressDilog != null)
								mProgressDilog.dissmissProgressDilog();
						} else {
							if (mProgressDilog != null)
								mProgressDilog.dissmissProgressDilog();
						}
					}
				});
			} 
		}
		else
			Toast.makeText(getApplicationContext(), UIUtils.getString(R.string.net_no_link), Toast.LENGTH_SHORT).show();
	}

	private void init() {
		micImage = (ImageView) findViewById(R.id.ivRecordPic);
		recordingHint = (TextView) findViewById(R.id.tvTime);
		recordingContainer = (LinearLayout) findViewById(R.id.recordContainer);
		// Holds the 14 animation frames shown while recording.
		micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12), getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };

	}
	
	/**
	 * Stops and releases the recorder only when the output file exists. Setting recorder to null
	 * also ends the updateMicStatus loop.
	 */
	private void stopRecoder() {
		try {
			if (audiofile != null && audiofile.exists()) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e1) {
			IOUtils.log(getApplicationContext(), "Chat Exception e32");	
		}
	}
	private Runnable mUpdateMicStatusTimer;

	/**
	 * Turns the recorder's peak amplitude into a level and posts it to mHandler, then reschedules
	 * itself every SPACE ms. The loop stops once recorder is null. Integer division means, for
	 * example, amplitude 6000 with BASE 600 gives ratio 10, db 20 and a message of 10. Any ratio
	 * of 1 or less gives 0.
	 */
	private void updateMicStatus() {
		if (recorder != null) {
			int ratio = recorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			mHandler.sendEmptyMessage(db / 2);
		}
	}

	private final Handler mHandler;

	/**
	 * Rebuilds the alert list from the local store and returns the update time of the first stored
	 * record, or the string "null" when the store holds none. Exact duplicate records are dropped,
	 * and if any were found the store is rewritten with only the unique ones.
	 */
	private String refreshAlertView(int x) {
		if (itemAlertInfoList != null)
			itemAlertInfoList.clear();
		String s = null;
		JSONArray volume = null;
		try {
			volume = getDB().getLastRecords(myIMEI,null);
		} catch (Exception e) {
			IOUtils.log(getApplicationContext(), "Chat Exception e33");	
		}
		rec_alert=volume.length();
		if (volume.length() == 0)
			return "null";

		if (volume != null && volume.length() > 0)  {
			try {
				String chktimestr = "";
				String s2 = "";
				Boolean xx = false;
				for (int i = 0; i < volume.length(); i++) {
					JSONObject jsonObject = volume.getJSONObject(i);
					AlertInfo itemInfo = new AlertInfo(jsonObject);
					// A record is kept only if it differs from the one just kept and does not
					// already appear in the running text s2. For records A, A, B this gives s2 =
					// "A,B," and xx = true.
					if (!chktimestr.equals(jsonObject.toString())) {
						if (s2.indexOf(jsonObject.toString()) < 0) {
							ItemAlertInfo alertinfo = new ItemAlertInfo(itemInfo.imei, itemInfo.msg, itemInfo.updatetime, itemInfo.updatetime);
							itemAlertInfoList.add(alertinfo);
							chktimestr = jsonObject.toString();
							s2 += jsonObject.toString() + ",";
						} else
							xx = true;
					} else
						xx = true;
					if (i == 0)
						s = itemInfo.updatetime;
				}
				// Wraps the joined records as a JSON array and removes the trailing comma, so
				// "A,B," becomes "[A,B]".
				String s1 = "[" + s2 + "]";
				s1 = s1.replace(",]", "]");
				// The store is cleared and refilled only when a duplicate was seen, so a list with
				// no duplicates is never rewritten.
				if (xx) {
					try {
						getDB().delrecords(myIMEI);
						JSONArray ja = new JSONArray(s1);						
						getDB().insertAll(ja);
					} catch (Exception e) {
						IOUtils.log(getApplicationContext(), "Chat Exception e34");
					}
				}
			} catch (Exception e) {
				IOUtils.log(getApplicationContext(), "Chat Exception e35");	
			}
		}
		// The tab label shows the count after duplicates are removed. The delete icon is shown
		// only when the list has entries.
		tvAlert.setText(UIUtils.getString(R.string.alert_msg) + " (" + itemAlertInfoList.size() + ")");
		if (itemAlertInfoList.size() > 0)
			ivDel.setVisibility(View.VISIBLE);
		else
			ivDel.setVisibility(View.INVISIBLE);
		return s;
	}
	
}
