/*
 * Builds chat-style list rows from ItemPicInfo items: each row shows either a date label or a
 * message bubble on the mine or the other side, chosen by msgType and isMine. createView inflates
 * a row for each position and passes the chosen side to setChatHolder, which sets the sender name,
 * content visibility and sender avatar. For image messages it also loads a matching file from the
 * local chat data folder with Picasso and sends taps to the OnFtpAudioActivitiyListener. The item
 * list is the caller's own ArrayList, held by reference and grown through addDate.
 */
package com.melvidor.gps365.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.ItemPicInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on AdapterBase for the list and mInflater fields; this class only replaces or appends to
 * list.
 */
public class ItemPicAdapter extends AdapterBase {
    private Context mContext = null;
    /**
     * Receives image taps; set once in the constructor and read only when a tap fires.
     */
    private OnFtpAudioActivitiyListener onFtpAudioActivitiyListener = null;

    public ItemPicAdapter(Context context, ArrayList arrayList, OnFtpAudioActivitiyListener onFtpAudioActivitiyListener) {
        super(context, arrayList);
        this.mContext = context;
        // Assigns the same list reference again after the super call, so list holds the caller's
        // ArrayList itself and the caller's later changes show up in the adapter.
        setDateList(arrayList);
        this.onFtpAudioActivitiyListener = onFtpAudioActivitiyListener;
    }

    /**
     * Replaces the backing list without copying it and without refreshing; the caller must trigger
     * a redraw.
     */
    public void setDateList(ArrayList arrayList) {
        this.list = arrayList;
    }

    /**
     * Appends to the shared list in place; nothing here notifies the view, so the new row shows
     * only after the adapter is refreshed.
     */
    public void addDate(Object object) {
        this.list.add(object);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // convertView is returned only if the cast or the lookup on the next lines throws;
        // otherwise a fresh row is inflated on every call and recycled views are not reused.
        View view = convertView;
        try {
            final ItemPicInfo info = (ItemPicInfo) this.list.get(position);
            // The holder is local and is not stored as a tag; it only groups the view lookups for
            // this one call.
            final ViewHolder holder = new ViewHolder();
            view = this.mInflater.inflate(R.layout.item_pic, null);
            holder.tViewDate = (TextView) view.findViewById(R.id.tViewDate);
            holder.myChat.layout = (RelativeLayout) view.findViewById(R.id.layoutMy);
            holder.myChat.layoutInfo = (RelativeLayout) view.findViewById(R.id.layoutMyInfo);
            holder.myChat.iViewIcon = (ImageView) view.findViewById(R.id.iViewMyIcon);
            holder.myChat.tViewName = (TextView) view.findViewById(R.id.tViewMyName);
            holder.myChat.layoutContent = (RelativeLayout) view.findViewById(R.id.layoutMyContent);
            holder.myChat.iViewImage = (ImageView) view.findViewById(R.id.iViewMyImage);
            holder.weChat.layout = (RelativeLayout) view.findViewById(R.id.layoutWe);
            holder.weChat.layoutInfo = (RelativeLayout) view.findViewById(R.id.layoutWeInfo);
            holder.weChat.iViewIcon = (ImageView) view.findViewById(R.id.iViewWeIcon);
            holder.weChat.tViewName = (TextView) view.findViewById(R.id.tViewWeName);
            holder.weChat.layoutContent = (RelativeLayout) view.findViewById(R.id.layoutWeContent);
            holder.weChat.iViewImage = (ImageView) view.findViewById(R.id.iViewWeImage);
            // Date rows show only the date label; every other type picks one of the two bubble
            // layouts by isMine and hides the other.
            if (info.msgType != ItemPicInfo.MSG_TYPE_DATE) {
                holder.tViewDate.setVisibility(View.GONE);
                if (info.isMine) {
                    holder.myChat.layout.setVisibility(View.VISIBLE);
                    holder.weChat.layout.setVisibility(View.GONE);
                    // setChatHolder returns the same holder it was given, so this assignment keeps
                    // the same object.
                    holder.myChat = setChatHolder(holder.myChat, info);
                    return view;
                }
                holder.myChat.layout.setVisibility(View.GONE);
                holder.weChat.layout.setVisibility(View.VISIBLE);
                holder.weChat = setChatHolder(holder.weChat, info);
                return view;
            }
            holder.tViewDate.setVisibility(View.VISIBLE);
            holder.tViewDate.setText(info.content);
            holder.myChat.layout.setVisibility(View.GONE);
            holder.weChat.layout.setVisibility(View.GONE);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds one bubble. The first switch sets content by msgType: 0 and 1 show the content area, 3
     * hides it, and any other value leaves the layout defaults. The second switch picks an avatar
     * by senderType. Returns its argument.
     */
    private ChatHolder setChatHolder(final ChatHolder chatHolder, final ItemPicInfo info) {
        switch (info.msgType) {
            case 0:
                chatHolder.layoutContent.setVisibility(View.VISIBLE);
                chatHolder.iViewImage.setVisibility(View.GONE);
                chatHolder.tViewName.setText(info.senderName);
                break;
            case 1:
                chatHolder.tViewName.setText(info.senderName);
                chatHolder.layoutContent.setVisibility(View.VISIBLE);
                chatHolder.iViewImage.setVisibility(View.VISIBLE);

                // The listener captures info and this holder's image view; each bind sets a new
                // listener, replacing any earlier one.
                chatHolder.iViewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFtpAudioActivitiyListener.startFtpImageActivity(info, chatHolder.iViewImage);
                    }
                });
                // Only the part count is checked; the file name below is the whole content string,
                // not a split part. Content made only of "#" gives zero parts and skips the
                // lookup.
                String[] tempURL = info.content.split("#");
                if (tempURL.length > 0) {
                    try {
                        // Looks for the image in the chat folder FtpUtil.getFile saves to, e.g. "a.jpg" gives
                        // ".../chat/a.jpg". Only an existing file sets localFilePath and loads
                        // into the view.
                        File file = new File(com.melvidor.gps365.util.IOUtils.DataLoc(mContext, "chat"), info.content);
                        // If the file is missing, localFilePath keeps its earlier value and the
                        // image view keeps what the inflated layout shows.
                        if (file.exists()) {
                            info.localFilePath = file.getAbsolutePath();
                            Picasso.with(mContext).load(file).into(chatHolder.iViewImage);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            case 3:
                chatHolder.layoutContent.setVisibility(View.GONE);
                break;
        }
        // senderType 0 maps to head_1 up through 8 to head_9; values outside 0 to 8 keep the
        // layout's default icon.
        switch (info.senderType) {
            case 0:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_1);
                break;
            case 1:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_2);
                break;
            case 2:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_3);
                break;
            case 3:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_4);
                break;
            case 4:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_5);
                break;
            case 5:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_6);
                break;
            case 6:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_7);
                break;
            case 7:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_8);
                break;
            case 8:
                chatHolder.iViewIcon.setImageResource(R.drawable.head_9);
                break;
        }
        return chatHolder;
    }


    /**
     * Per-row view references: the date label plus one ChatHolder each for the mine and other
     * sides.
     */
    class ViewHolder {
        TextView tViewDate;
        ChatHolder myChat = new ChatHolder();
        ChatHolder weChat = new ChatHolder();
    }

    /**
     * Views of one bubble side, looked up by createView and bound by setChatHolder.
     */
    class ChatHolder {
        RelativeLayout layout;
        RelativeLayout layoutInfo;
        ImageView iViewIcon;
        TextView tViewName;
        RelativeLayout layoutContent;
        ImageView iViewImage;
    }
}
