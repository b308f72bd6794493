/*
 * Renders a chat list in which each row is a date header, a bubble from the user, or a bubble from
 * the other party. createView inflates a fresh row for each item, shows only the matching section
 * and hands the visible side to setChatHolder, which fills it by message type: 0 and 4 are text, 1
 * is an image, 2 is audio and 3 hides the content area. Image and audio taps go to the
 * OnFtpAudioActivitiyListener. Audio state is shared through the static ChatActivity.PLAYING and
 * ChatActivity.unread strings, which this adapter reads and, for the user's own audio rows, also
 * edits. Local media files are looked up under IOUtils.DataLoc(context, "chat"), using the message
 * content as the file name.
 */
package com.melvidor.gps365.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.menuact.ChatActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DrawableUtil;
import com.melvidor.gps365.util.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The list and mInflater fields come from AdapterBase. The list is raw, and createView casts each
 * element to ItemChatInfo; an element of another type throws, and that exception is caught there.
 */
public class ItemChatAdapter extends AdapterBase {

    /**
     * Built anew on every createView call and never stored on the view. Holds the date header plus
     * one ChatHolder for the user's own side and one for the other party's side.
     */
    class ViewHolder {
        TextView tViewDate;
        ChatHolder myChat = new ChatHolder();
        ChatHolder weChat = new ChatHolder();
    }

    /**
     * Groups the views of one bubble side. Both sides are filled from parallel layout ids, with My
     * and We prefixes.
     */
    class ChatHolder {
        RelativeLayout layout;
        RelativeLayout layoutInfo;
        ImageView iViewIcon;
        TextView tViewName;
        RelativeLayout layoutContent;
        TextView tViewMessage;
        Button btnAudio;
        Button btnTel;
        SeekBar weseekbar;
        ImageView iViewWeRead;
        TextView tViewAudioTime;
        ImageView iViewImage;
    }

    /**
     * Every image and audio click handler calls this without a null check, so it must be non-null
     * whenever such rows can be tapped.
     */
    private OnFtpAudioActivitiyListener onFtpAudioActivitiyListener = null;

    private Context mContext;

    /**
     * The list reaches the base class first and is then assigned to the same field again through
     * setDateList. The adapter keeps a reference to the caller's list, not a copy.
     */
    public ItemChatAdapter(Context context, ArrayList list, OnFtpAudioActivitiyListener listener) {
        super(context, list);
        this.mContext = context;
        setDateList(list);
        this.onFtpAudioActivitiyListener = listener;
    }

    /**
     * Only swaps the list reference. Nothing in this method refreshes the displayed rows.
     */
    public void setDateList(ArrayList list) {
        this.list = list;
    }

    /**
     * Appends to the list shared with the caller. Nothing here triggers a redraw.
     */
    public void addDate(Object obj) {
        list.add(obj);
    }

    @Override
    public View createView(final int position, View view, ViewGroup parent) {
        try {
            final ItemChatInfo info = (ItemChatInfo) list.get(position);
            ViewHolder vh = new ViewHolder();

            // Inflating with a null parent means the root element's layout_ attributes are not
            // applied.
            view = mInflater.inflate(R.layout.item_chat, null);

            vh.tViewDate = view.findViewById(R.id.tViewDate);

            // 自己
            vh.myChat.layout = view.findViewById(R.id.layoutMy);
            vh.myChat.layoutInfo = view.findViewById(R.id.layoutMyInfo);
            vh.myChat.iViewIcon = view.findViewById(R.id.iViewMyIcon);
            vh.myChat.tViewName = view.findViewById(R.id.tViewMyName);
            vh.myChat.layoutContent = view.findViewById(R.id.layoutMyContent);
            vh.myChat.tViewMessage = view.findViewById(R.id.tViewMyMessage);
            vh.myChat.btnAudio = view.findViewById(R.id.btnMyAudio);
            vh.myChat.weseekbar = view.findViewById(R.id.Myseekbar);
            vh.myChat.iViewWeRead = view.findViewById(R.id.iViewMyRead);
            vh.myChat.tViewAudioTime = view.findViewById(R.id.tViewMyAudioTime);
            vh.myChat.iViewImage = view.findViewById(R.id.iViewMyImage);

            // 对方
            vh.weChat.layout = view.findViewById(R.id.layoutWe);
            vh.weChat.layoutInfo = view.findViewById(R.id.layoutWeInfo);
            vh.weChat.iViewIcon = view.findViewById(R.id.iViewWeIcon);
            vh.weChat.tViewName = view.findViewById(R.id.tViewWeName);
            vh.weChat.layoutContent = view.findViewById(R.id.layoutWeContent);
            vh.weChat.tViewMessage = view.findViewById(R.id.tViewWeMessage);
            vh.weChat.btnAudio = view.findViewById(R.id.btnWeAudio);
            vh.weChat.weseekbar = view.findViewById(R.id.Weseekbar);
            vh.weChat.iViewWeRead = view.findViewById(R.id.iViewWeRead);
            vh.weChat.tViewAudioTime = view.findViewById(R.id.tViewWeAudioTime);
            vh.weChat.iViewImage = view.findViewById(R.id.iViewWeImage);

            // A date item hides both bubble sides. Any other item hides the date header and shows
            // exactly one side, chosen by isMine.
            if (info.msgType != ItemChatInfo.MSG_TYPE_DATE) {
                vh.tViewDate.setVisibility(View.GONE);
                if (info.isMine) {
                    vh.myChat.layout.setVisibility(View.VISIBLE);
                    vh.weChat.layout.setVisibility(View.GONE);
                    // setChatHolder returns the holder it was given, so this reassignment leaves
                    // the reference unchanged.
                    vh.myChat = setChatHolder(vh.myChat, info);
                } else {
                    vh.myChat.layout.setVisibility(View.GONE);
                    vh.weChat.layout.setVisibility(View.VISIBLE);
                    vh.weChat = setChatHolder(vh.weChat, info);
                }
            } else {
                vh.tViewDate.setVisibility(View.VISIBLE);
                // Shows the text after the first space, trimmed; for example, "abc def" gives
                // "def". With no space, indexOf is -1, so the whole content is shown.
                vh.tViewDate.setText(info.content.substring(info.content.indexOf(" ") + 1).trim());
                vh.myChat.layout.setVisibility(View.GONE);
                vh.weChat.layout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sets visibility and content for one bubble by msgType. The row is always freshly inflated,
     * so views a case does not touch keep their layout defaults, and a msgType outside 0 to 4
     * leaves the whole bubble at its defaults.
     */
    private ChatHolder setChatHolder(final ChatHolder holder, final ItemChatInfo info) {
        switch (info.msgType) {
            case 0:
                holder.layoutContent.setVisibility(View.VISIBLE);
                holder.tViewMessage.setVisibility(View.VISIBLE);
                holder.tViewMessage.setTextSize(15f);
                holder.btnAudio.setVisibility(View.GONE);
                holder.weseekbar.setVisibility(View.GONE);
                holder.iViewImage.setVisibility(View.GONE);
                holder.iViewWeRead.setVisibility(View.GONE);
                holder.tViewName.setText(info.senderName);
                holder.tViewMessage.setText(info.content);
                break;

            // Image message: content is the name of a file in the chat data folder. Tapping the
            // image passes the item and the ImageView to startFtpImageActivity.
            case 1:
                holder.tViewName.setText(info.senderName);
                holder.layoutContent.setVisibility(View.VISIBLE);
                holder.tViewMessage.setVisibility(View.GONE);
                holder.btnAudio.setVisibility(View.GONE);
                holder.iViewWeRead.setVisibility(View.GONE);
                holder.iViewImage.setVisibility(View.VISIBLE);
                holder.iViewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFtpAudioActivitiyListener.startFtpImageActivity(info, holder.iViewImage);
                    }
                });
                // split drops trailing empty strings, so this is false only when content consists
                // solely of '#' characters.
                if (info.content.split("#").length > 0) {
                    try {
                        File file = new File(IOUtils.DataLoc(mContext, "chat") + "/" + info.content);
                        // The image is loaded only when the file exists locally; localFilePath is
                        // filled then and left alone otherwise.
                        if (file.exists()) {
                            info.localFilePath = file.getAbsolutePath();
                            Picasso.with(mContext).load(file).into(holder.iViewImage);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Icon choice: for a received message whose sender prefix before "_@" equals
                // Config.NAME, marker 0 to 10 picks m0 to m10. Marker 11 uses a per-device .ads
                // bitmap named by imei, with m11 as fallback. Every other case uses the phone
                // icon. A senderName without "_@" makes substring(0, -1) throw, and createView
                // catches it.
                if (!info.isMine) {
                    if (info.senderName.substring(0, info.senderName.indexOf("_@")).toString().equals(Config.NAME)) {
                        if (info.marker == 0) {
                            holder.iViewIcon.setImageResource(R.drawable.m0);
                        } else if (info.marker == 1) {
                            holder.iViewIcon.setImageResource(R.drawable.m1);
                        } else if (info.marker == 2) {
                            holder.iViewIcon.setImageResource(R.drawable.m2);
                        } else if (info.marker == 3) {
                            holder.iViewIcon.setImageResource(R.drawable.m3);
                        } else if (info.marker == 4) {
                            holder.iViewIcon.setImageResource(R.drawable.m4);
                        } else if (info.marker == 5) {
                            holder.iViewIcon.setImageResource(R.drawable.m5);
                        } else if (info.marker == 6) {
                            holder.iViewIcon.setImageResource(R.drawable.m6);
                        } else if (info.marker == 7) {
                            holder.iViewIcon.setImageResource(R.drawable.m7);
                        } else if (info.marker == 8) {
                            holder.iViewIcon.setImageResource(R.drawable.m8);
                        } else if (info.marker == 9) {
                            holder.iViewIcon.setImageResource(R.drawable.m9);
                        } else if (info.marker == 10) {
                            holder.iViewIcon.setImageResource(R.drawable.m10);
                        } else if (info.marker == 11) {
                            String adspath = IOUtils.DataLoc(mContext, "chat") + "/" + info.imei + ".ads";
                            File file = new File(adspath);
                            if (file.exists()) {
                                Bitmap bm = DrawableUtil.getLoacalBitmap(adspath);
                                holder.iViewIcon.setImageBitmap(bm);
                            } else {
                                holder.iViewIcon.setImageResource(R.drawable.m11);
                            }
                        } else if (info.marker == 99) {
                            holder.iViewIcon.setImageResource(R.drawable.phone);
                        } else {
                            holder.iViewIcon.setImageResource(R.drawable.phone);
                        }
                    } else {
                        holder.iViewIcon.setImageResource(R.drawable.phone);
                    }
                } else {
                    holder.iViewIcon.setImageResource(R.drawable.phone);
                }
                holder.iViewWeRead.setVisibility(View.GONE);
                break;

            // Audio message. Taps on the bubble, the read marker or the duration label all go to
            // starthareActivity, while the audio button goes to startFtpAudioActivity.
            case 2:
                holder.layoutContent.setVisibility(View.VISIBLE);
                holder.tViewMessage.setVisibility(View.VISIBLE);
                holder.btnAudio.setVisibility(View.VISIBLE);
                holder.tViewAudioTime.setVisibility(View.VISIBLE);
                holder.iViewImage.setVisibility(View.GONE);
                holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onFtpAudioActivitiyListener.starthareActivity(info);
                    }
                });
                String audioTimeString = "";
                // Derives the duration label from senderName. For "bob_@1_12", the text after "@"
                // plus 2 is "_12", which is non-empty. The last "_" is not the final character, so
                // the label becomes " 12'". In the else branch, only the second assignment takes
                // effect, using the text from three characters after "@".
                if (info.senderName.substring(info.senderName.indexOf("@") + 2).length() > 0) {
                    int pos = info.senderName.lastIndexOf("_");
                    if (pos > 0 && pos < (info.senderName.length() - 1)) {
                        audioTimeString = " " + info.senderName.substring(pos + 1) + "'";
                    } else {
                        audioTimeString = info.senderName.substring(info.senderName.indexOf("@") + 1).substring(0, 1);
                        audioTimeString = " " + info.senderName.substring(info.senderName.indexOf("@") + 3) + "'";
                    }
                }

                holder.btnAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Playback starts only when nothing is playing (PLAYING is "") or when
                        // this same clip is the one playing. Taps on other clips during playback
                        // do nothing.
                        if (ChatActivity.PLAYING.equals("") || info.content.equals(ChatActivity.PLAYING)) {
                            onFtpAudioActivitiyListener.startFtpAudioActivity(info, holder.btnAudio, holder.iViewWeRead, holder.weseekbar);
                        }
                    }
                });
                holder.iViewWeRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onFtpAudioActivitiyListener.starthareActivity(info);
                    }
                });

                holder.tViewAudioTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        onFtpAudioActivitiyListener.starthareActivity(info);
                    }
                });

                File editfile = new File(IOUtils.DataLoc(mContext, "chat") + "/" + info.content);
                long diffDays = 0;
                // The third '#'-separated field is read as yyyyMMdd, and diffDays counts whole
                // days from that date to now in GMT. For example, a date ten days ago gives 10.
                // Fewer than three fields, or a non-numeric date, throws inside the try; diffDays
                // then stays 0, so the clip counts as recent.
                String[] array = info.content.split("#");
                if (array.length > 0) {
                    try {
                        if (!array[2].equals("") && !array[2].equals("null") && !array[2].equals(null)) {
                            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            Calendar calc = Calendar.getInstance(TimeZone.getTimeZone("GMT0"));
                            int year = Integer.valueOf(array[2].substring(0, 4));
                            int month = Integer.valueOf(array[2].substring(4, 6));
                            int day = Integer.valueOf(array[2].substring(6, 8));
                            calc.set(Calendar.YEAR, year);
                            calc.set(Calendar.MONTH, month - 1);
                            calc.set(Calendar.DAY_OF_MONTH, day);
                            long diff = today.getTimeInMillis() - calc.getTimeInMillis();
                            diffDays = diff / 1000 / 60 / 60 / 24;
                        }
                    } catch (Exception e) {
                        // 日期无法解析时按未过期处理
                    }
                }

                // No local file: the clip is marked as an error once it is older than
                // Config.amrdate days, and as downloadable otherwise. With a local file, the clip
                // that is currently playing gets the playing background and is re-attached to the
                // new row's views through startAudioActivity; any other clip shows the play
                // background.
                if (!editfile.exists()) {
                    if (diffDays > Config.amrdate) {
                        holder.btnAudio.setBackgroundResource(R.drawable.msg_err);
                    } else {
                        holder.btnAudio.setBackgroundResource(R.drawable.msg_dl);
                    }
                } else {
                    if (ChatActivity.PLAYING.equals(info.content)) {
                        holder.btnAudio.setBackgroundResource(R.drawable.msg_sp1);
                        onFtpAudioActivitiyListener.startAudioActivity(info, holder.btnAudio, holder.iViewWeRead, holder.weseekbar);
                    } else {
                        holder.btnAudio.setBackgroundResource(R.drawable.msg_play);
                    }
                }

                // Keeps the bare duration label before the IN/OUT prefix below is added, so the
                // integer parse further down sees only the number.
                String audioLenString = audioTimeString;
                // The label is the text between the first "@" and the next "#", with a space added
                // after IN or OUT. For example, "a@IN5#x" with a duration of " 12'" shows "IN 5
                // 12''". The "@IN" check ignores case, but replace matches only uppercase.
                if (info.content.toUpperCase().indexOf("@IN") > -1) {
                    String audiolen = info.content.substring(info.content.indexOf("@") + 1);
                    audiolen = audiolen.substring(0, audiolen.indexOf("#")).replace("IN", "IN ").trim();
                    audioTimeString = audiolen + " " + audioTimeString + "'";
                } else if (info.content.toUpperCase().indexOf("@OUT") > -1) {
                    String audiolen = info.content.substring(info.content.indexOf("@") + 1);
                    audiolen = audiolen.substring(0, audiolen.indexOf("#")).replace("OUT", "OUT ").trim();
                    audioTimeString = audiolen + " " + audioTimeString + "'";
                }
                // With the quote marks removed, the duration taken before any IN or OUT prefix
                // must be a plain integer. Anything
                // else throws NumberFormatException, which is caught in createView with the row
                // half filled. For example, " 12'" gives 12.
                int audiotime = Integer.valueOf(audioLenString.replace("'", "").trim());
                holder.tViewMessage.setText("                     ");
                // The seek bar's range is the parsed duration, so progress is in the same units as
                // the label.
                holder.weseekbar.setMax(audiotime);
                holder.tViewAudioTime.setText(audioTimeString);
                // The name is set to the sender prefix before "_@" but then hidden; the parse
                // throws if "_@" is missing.
                holder.tViewName.setText(info.senderName.substring(0, info.senderName.indexOf("_@")));
                holder.tViewName.setVisibility(View.GONE);
                if (!info.isMine) {
                    if (info.senderName.substring(0, info.senderName.indexOf("_@")).toString().equals(Config.NAME)) {
                        if (info.marker == 0) {
                            holder.iViewIcon.setImageResource(R.drawable.m0);
                        } else if (info.marker == 1) {
                            holder.iViewIcon.setImageResource(R.drawable.m1);
                        } else if (info.marker == 2) {
                            holder.iViewIcon.setImageResource(R.drawable.m2);
                        } else if (info.marker == 3) {
                            holder.iViewIcon.setImageResource(R.drawable.m3);
                        } else if (info.marker == 4) {
                            holder.iViewIcon.setImageResource(R.drawable.m4);
                        } else if (info.marker == 5) {
                            holder.iViewIcon.setImageResource(R.drawable.m5);
                        } else if (info.marker == 6) {
                            holder.iViewIcon.setImageResource(R.drawable.m6);
                        } else if (info.marker == 7) {
                            holder.iViewIcon.setImageResource(R.drawable.m7);
                        } else if (info.marker == 8) {
                            holder.iViewIcon.setImageResource(R.drawable.m8);
                        } else if (info.marker == 9) {
                            holder.iViewIcon.setImageResource(R.drawable.m9);
                        } else if (info.marker == 10) {
                            holder.iViewIcon.setImageResource(R.drawable.m10);
                        } else if (info.marker == 11) {
                            String adspath = IOUtils.DataLoc(mContext, "chat") + "/" + info.imei + ".ads";
                            File file = new File(adspath);
                            if (file.exists()) {
                                Bitmap bm = DrawableUtil.getLoacalBitmap(adspath);
                                holder.iViewIcon.setImageBitmap(bm);
                            } else {
                                holder.iViewIcon.setImageResource(R.drawable.m11);
                            }
                        } else if (info.marker == 99) {
                            holder.iViewIcon.setImageResource(R.drawable.phone);
                        } else {
                            holder.iViewIcon.setImageResource(R.drawable.phone);
                        }
                    } else {
                        holder.iViewIcon.setImageResource(R.drawable.phone);
                    }
                    // ChatActivity.unread holds content entries, each followed by "@#@". A
                    // received clip shows the unread marker while its entry is present. An own
                    // clip removes its entry; for example, "a@#@b@#@" with content "a" becomes
                    // "b@#@".
                    if (ChatActivity.unread.indexOf(info.content) > -1) {
                        holder.iViewWeRead.setVisibility(View.VISIBLE);
                    } else {
                        holder.iViewWeRead.setVisibility(View.GONE);
                    }
                } else {
                    if (ChatActivity.unread.indexOf(info.content) > -1) {
                        ChatActivity.unread = ChatActivity.unread.replace(info.content + "@#@", "");
                    }
                    holder.iViewIcon.setImageResource(R.drawable.phone);
                    holder.iViewWeRead.setVisibility(View.GONE);
                }
                break;

            // Hides only the content area; the name and icon keep their layout defaults.
            case 3:
                holder.layoutContent.setVisibility(View.GONE);
                break;

            // Sets the same views to the same values as type 0, so both types look identical.
            case 4:
                holder.layoutContent.setVisibility(View.VISIBLE);
                holder.tViewMessage.setVisibility(View.VISIBLE);
                holder.tViewMessage.setTextSize(15f);
                holder.btnAudio.setVisibility(View.GONE);
                holder.weseekbar.setVisibility(View.GONE);
                holder.iViewImage.setVisibility(View.GONE);
                holder.tViewName.setText(info.senderName);
                holder.iViewWeRead.setVisibility(View.GONE);
                holder.tViewMessage.setText(info.content);
                break;
        }
        return holder;
    }
}
