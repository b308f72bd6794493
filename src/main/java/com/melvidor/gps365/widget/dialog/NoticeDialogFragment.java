/*
 * Shows a server notice in a dialog and decides whether it should appear at all. showNoticeDialog
 * checks the activity, the stored state for the notice id and the end time, then builds the
 * fragment with the notice in its arguments. create reads the notice back, fills the views through
 * showNotice and wires OK to record the id and dismiss, so later calls for that id return early.
 */
package com.melvidor.gps365.widget.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.bean.NoticeResponse;
import com.melvidor.gps365.databinding.DialogFragmentNoticeBinding;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.MySPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoticeDialogFragment extends BindingBaseDialogFragment<DialogFragmentNoticeBinding> {

    private static final String TAG = NoticeDialogFragment.class.getSimpleName();
    /**
     * Shared by the instance and static code, so notice start and end times are expected at minute
     * precision without seconds.
     */
    private static SimpleDateFormat mDateSimpleFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private NoticeResponse mNoticeResponse;

    /** Android recreates the dialog (rotation, process restore) through this; the notice comes back from the arguments. */
    public NoticeDialogFragment() {
    }

    public NoticeDialogFragment(NoticeResponse noticeResponse) {
        Bundle args = new Bundle();
        args.putSerializable("notice", noticeResponse);
        setArguments(args);
    }

    @Override
    public void create(Bundle savedInstanceState, View view) {
        // Must run before the OK listener or showNotice use mNoticeResponse; the arguments come
        // from the one-argument constructor.
        mNoticeResponse = (NoticeResponse) getArguments().getSerializable("notice");
        binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        binding.ok.setOnClickListener(v -> {
            //每日点击一次OK，当天不再弹窗
            MySPUtils.updateNoticeQueryStatus(mNoticeResponse.getResult().getId());
            dismiss();
        });
        showNotice();
    }

    @Override
    protected Builder builder() {
        // Taps outside do not close the dialog; the sizes are dp converted to pixels.
        return new Builder()
                .canceledOnTouchOutside(false)
                .gravity(Gravity.CENTER)
                .width(ConvertUtils.dp2px(282f))
                .height(ConvertUtils.dp2px(291f));
    }

    private void showNotice() {
        NoticeResponse.ResultDTO result = mNoticeResponse.getResult();
        // Each time is parsed at minute precision and rewritten with seconds, so HH:mm becomes
        // HH:mm:00, before DateUtil.transform gives the strings shown in the labels.
        Date dtStart = TimeUtils.string2Date(result.getStarttime(), mDateSimpleFormat);
        Date dtEnd = TimeUtils.string2Date(result.getEndtime(), mDateSimpleFormat);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        String start = TimeUtils.date2String(dtStart, format);
        String end = TimeUtils.date2String(dtEnd, format);

        String si = DateUtil.transform(start);
        String ei = DateUtil.transform(end);
        // For any type but "app" (ignoring case) only the first msg entry is read, and its field
        // is picked by the R.string.lang value with English as the fallback; "app" instead formats
        // the transformed start and end into notice_content.
        if (!StringUtils.equalsIgnoreCase(result.getType(), "app")) {
            NoticeResponse.ResultDTO.MsgDTO msgDTO = result.getMsg().get(0);
            String lang = getString(R.string.lang);
            if (StringUtils.equalsIgnoreCase(lang, "chi")) {
                showContent(msgDTO.getChi());
            } else if (StringUtils.equalsIgnoreCase(lang, "chs")) {
                showContent(msgDTO.getChs());
            } else if (StringUtils.equalsIgnoreCase(lang, "fr")) {
                showContent(msgDTO.getFr());
            } else if (StringUtils.equalsIgnoreCase(lang, "es")) {
                showContent(msgDTO.getEs());
            } else {
                showContent(msgDTO.getEng());
            }
        } else {
            //app版本
            showContent(getString(R.string.notice_content, si, ei));
        }
        binding.tvStartDate.setText(getString(R.string.start_date_ns, si));
        binding.tvEndDate.setText(getString(R.string.end_date_ns, ei));
    }

    private void showContent(String content) {
        binding.tvContent.setText(content);
    }

    /**
     * Returns with a debug log when the activity is not alive, data is null, the id is already
     * recorded or the end time has passed; any exception while checking or showing becomes a long
     * toast.
     */
    public static void showNoticeDialog(AppCompatActivity activity, NoticeResponse data) {
        try {
            if (ActivityUtils.isActivityAlive(activity)) {
                if (data == null) {
                    Log.d(TAG, "showNoticeDialog: data is null");
                    return;
                }
                String id = data.getResult().getId();
                if (MySPUtils.isShownOfNotice(id)) {
                    Log.d(TAG, "showNoticeDialog: notice has been shown today");
                    return;
                }

                //判断公告是否过期
                String endtime = data.getResult().getEndtime();
                // Same parse, reformat and transform as showNotice, then parsed back with the
                // seconds pattern so it can be compared with the current time.
                Date end=TimeUtils.string2Date(endtime, mDateSimpleFormat);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String transform = DateUtil.transform(TimeUtils.date2String(end,format));
                Date date=TimeUtils.string2Date(transform,format);
                if (date.before(new Date())){
                    Log.d(TAG, "showNoticeDialog: notice end time is over");
                    return;
                }

                new NoticeDialogFragment(data).show(activity.getSupportFragmentManager(), "showNoticeDialog");
            } else {
                Log.d(TAG, "showNoticeDialog: activity is not alive");
            }
        } catch (Exception e) {
            ToastUtils.showLong("showNoticeDialog exception" + e.getMessage());
        }
    }
}
