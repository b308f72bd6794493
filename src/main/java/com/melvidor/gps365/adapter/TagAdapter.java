/*
 * Backs a RecyclerView of TagInfo entries. Each row shows the tag name, a type label derived from
 * the second character of its MAC string, an enable switch that is on when status is "1", and a
 * delete icon. Switch changes, delete taps and whole-row taps all go to one OnTagActionListener,
 * along with the row's adapter position read at event time. The adapter owns its list: submitList
 * copies entries in, getTagList exposes the live list and getCurrentList returns a snapshot. The
 * removal methods send a single-item removal notification rather than a full refresh.
 */
package com.melvidor.gps365.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.enu.TagType;
import com.melvidor.gps365.model.TagInfo;
import com.melvidor.gps365.togglebutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    
    /**
     * Never null: it is created here, and submitList only clears and refills it.
     */
    private List<TagInfo> tagList = new ArrayList<>();
    /**
     * Optional. While it is null, switch changes and taps are silently ignored.
     */
    private OnTagActionListener actionListener;
    
    /**
     * The position is read when the event fires and can be RecyclerView.NO_POSITION (-1) if the
     * row is mid-removal.
     */
    public interface OnTagActionListener {
        void onSwitchChanged(TagInfo tag, boolean isChecked, int position);
        void onDelete(TagInfo tag, int position);
        void onEdit(TagInfo tag, int position);
    }
    
    public void setOnTagActionListener(OnTagActionListener listener) {
        this.actionListener = listener;
    }
    
    /**
     * Copies the entries into the internal list, so later changes to the argument do not affect
     * the adapter; null empties the list. Every row is then redrawn.
     */
    public void submitList(List<TagInfo> list) {
        tagList.clear();
        if (list != null) {
            tagList.addAll(list);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Returns the live internal list. Changing it directly does not update the display until a
     * notify call.
     */
    public List<TagInfo> getTagList() {
        return tagList;
    }

    /**
     * Returns a copy, so callers can change it freely without affecting the adapter.
     */
    public List<TagInfo> getCurrentList() {
        return new ArrayList<>(tagList);
    }
    
    /**
     * 根据MAC地址解析标签类型
     * MAC地址第二位为1-WiFi,为2-蓝牙,为3-基站
     * @param macAddr MAC地址
     * @return 标签类型，无法确定时返回null
     */
    private TagType parseTagTypeFromMac(String macAddr) {
        // Only the second character decides the type. For example, "A2:..." gives BLUETOOTH. A
        // null or one-character string, or any other digit, gives null.
        if (StringUtils.isEmpty(macAddr) || macAddr.length() < 2) {
            return null;
        }
        
        char typeChar = macAddr.charAt(1); // 获取第二位字符
        switch (typeChar) {
            case '1':
                return TagType.WIFI;
            case '2':
                return TagType.BLUETOOTH;
            case '3':
                return TagType.BASE;
            default:
                return null;
        }
    }
    
    /**
     * 获取标签类型的显示文本
     * @param tagType 标签类型
     * @return 显示文本资源ID
     */
    private int getTagTypeDisplayText(TagType tagType) {
        // null falls back to the WiFi label, so a tag with an unrecognized MAC is shown as WiFi.
        if (tagType == null) {
            return R.string.wifi_tag; // 默认为WiFi标签
        }
        
        switch (tagType) {
            case WIFI:
                return R.string.wifi_tag;
            case BLUETOOTH:
                return R.string.bluetooth_tag;
            case BASE:
                return R.string.base_tag;
            default:
                return R.string.wifi_tag;
        }
    }
    
    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach=false applies the item's layout params without adding the
        // view twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // The holder caches no views, so every bind looks them up again from itemView.
        TagInfo tagInfo = tagList.get(position);
        
        // 获取视图组件
        TextView tvTagName = holder.itemView.findViewById(R.id.tv_tag_name);
        TextView tvTagType = holder.itemView.findViewById(R.id.tv_tag_type);
        SwitchButton sbEnable = holder.itemView.findViewById(R.id.switch_enable);
        ImageView ivDelete = holder.itemView.findViewById(R.id.iv_delete);
        
        // 设置数据
        tvTagName.setText(tagInfo.getName());

        // 根据MAC地址判断标签类型并显示对应类型
        TagType tagType = parseTagTypeFromMac(tagInfo.getMac());
        tvTagType.setText(StringUtils.getString(getTagTypeDisplayText(tagType)));
        
        // 设置开关状态
        sbEnable.setOnCheckedChangeListener(null); // 先移除监听器避免触发
        // Removing the listener first stops setChecked from firing the listener left over from a
        // previous bind, which would report the old tag with a change the user never made.
        sbEnable.setChecked("1".equals(tagInfo.getStatus()));
        sbEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (actionListener != null) {
                // position is read when the event fires, so it stays current even when other
                // rows are removed without this row being rebound.
                actionListener.onSwitchChanged(tagInfo, isChecked, holder.getAdapterPosition());
            }
        });
        
        // 删除按钮点击事件
        ivDelete.setOnClickListener(v -> {
            if (actionListener != null) {
                // Only reports the tap. The row disappears only after the listener calls
                // removeItem or removeItemByTag.
                actionListener.onDelete(tagInfo, holder.getAdapterPosition());
            }
        });
        
        // 整个item点击事件（用于编辑）
        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onEdit(tagInfo, holder.getAdapterPosition());
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return tagList != null ? tagList.size() : 0;
    }
    
    /**
     * 删除指定位置的项目
     */
    public void removeItem(int position) {
        // Out-of-range positions, including NO_POSITION, are ignored without notifying.
        if (position >= 0 && position < tagList.size()) {
            tagList.remove(position);
            notifyItemRemoved(position);
        }
    }
    
    /**
     * 根据TagInfo删除项目
     */
    public void removeItemByTag(TagInfo tagInfo) {
        // Matches on num and mac together with equals and removes only the first match. A listed
        // tag with a null num, or a null mac when its num matches, throws NullPointerException.
        int index = -1;
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).getNum().equals(tagInfo.getNum())
                    && tagList.get(i).getMac().equals(tagInfo.getMac())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            tagList.remove(index);
            notifyItemRemoved(index);
        }
    }
    
    /**
     * Stores nothing beyond itemView; the views are found in onBindViewHolder.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }
}
