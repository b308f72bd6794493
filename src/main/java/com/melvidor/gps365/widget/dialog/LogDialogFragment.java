/*
 * Dialog listing either crash files or app log files, chosen by the tag, with the newest first.
 * The newest file is preselected, and the user checks files in the list. Share zips the checked
 * files into the app cache and offers the zip through a system chooser. mSelectedFiles is shared
 * between the list rows, which add and remove files, and shareFile, which reads it.
 */
package com.melvidor.gps365.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.base.adapter.BaseHolder;
import com.melvidor.gps365.base.adapter.DefaultAdapter;
import com.melvidor.gps365.util.LogPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogDialogFragment extends BaseDialogFragment {
    public static final String TAG_TYPE_CRASH = "crash";
    public static final String TAG_TYPE_LOG = "log";
    /**
     * Only names starting with this prefix and ending with LOG_SUFFIX count as log files.
     */
    private static final String LOG_PREFIX = "app_";
    private static final String LOG_SUFFIX = ".log";

    List<File> mListFiles = new ArrayList<>();
    RecyclerView mList;
    /**
     * A HashSet of File compares by path, so a row and the sorted list refer to the same entry.
     */
    Set<File> mSelectedFiles = new HashSet<>();

    private String tag;

    public LogDialogFragment(String tag) {
        this.tag = tag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_log_dialog;
    }

    @Override
    public void create(Bundle savedInstanceState, View contentView) {
        initViews();

        // With a threshold of 0, the newest file is preselected whenever the list is not empty.
        int defaultSize = 0;

        // Any tag other than TAG_TYPE_CRASH lists log files.
        if (TAG_TYPE_CRASH.equals(tag)) {
            String crashDir = LogPaths.getCrashDir();
            List<File> crashFiles = FileUtils.listFilesInDir(crashDir);
            // The utility may return null when the crash directory is missing, which is treated as
            // no files.
            if (crashFiles != null) {
                mListFiles.addAll(crashFiles);
            }
        } else {
            mListFiles = listLogFiles();
        }

        // Sorts by last-modified time in descending order, so index 0 is the newest file and the
        // one preselected.
        Collections.sort(mListFiles, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        if (mListFiles.size() > defaultSize)
            mSelectedFiles.add(mListFiles.get(0));
        myApdater = new MyApdater(mListFiles);
        mList.setAdapter(myApdater);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        initListener();
    }

    MyApdater myApdater;

    @Override
    protected Builder builder() {
        // The 40 margin is in pixels, not dp.
        return new Builder().canceledOnTouchOutside(true).gravity(Gravity.CENTER)
                .width(ScreenUtils.getAppScreenWidth() - 40);
    }

    /**
     * Dismisses after shareFile returns normally, including the empty-selection case where only a
     * toast is shown; an IOException leaves the dialog open and shows the error.
     */
    public void onClickShare() {
        try {
            shareFile();
            dismiss();
        } catch (IOException e) {
            ToastUtils.showShort(e.toString());
        }
    }

    public void shareFile() throws IOException {
        String dir = PathUtils.getExternalAppCachePath() + File.separator + "compress";
        FileUtils.createOrExistsDir(dir);
        // The compress directory is emptied on each share so zips from earlier shares do not pile
        // up.
        FileUtils.deleteFilesInDir(dir);

        if (!CollectionUtils.isEmpty(mSelectedFiles)) {
            // The current time in milliseconds keeps each zip name distinct.
            String zip = dir + File.separator + "365GPS_Log_" + TimeUtils.getNowMills() + ".zip";
            File outputFile = new File(zip);
            Intent intent = new Intent(Intent.ACTION_SEND);
            ZipUtils.zipFiles(new ArrayList<>(mSelectedFiles), outputFile);
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(outputFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/zip");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags cleared the grant flag, so add it again
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser lets the user pick the target app for the zip.
            startActivity(Intent.createChooser(intent, "分享日志文件"));
        } else {
            ToastUtils.showShort("请先勾选需要分享的日志文件");
        }
    }

    private void initListener() {
        findViewById(R.id.btn_share).setOnClickListener((v) -> onClickShare());
    }

    private void initViews() {
        mList = (RecyclerView) findViewById(R.id.list);
    }


    public class MyApdater extends DefaultAdapter<File> {

        public MyApdater(List<File> list) {
            super(list);
        }

        @Override
        public BaseHolder<File> getHolder(View v, int viewType) {

            return new MyHolder(v);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_crash_log;
        }

    }

    public class MyHolder extends BaseHolder<File> {
        TextView mTvFileName;
        CheckBox mCx;

        public MyHolder(View v) {
            super(v);
            mTvFileName = (TextView) v.findViewById(R.id.tv_file_name);
            mCx = (CheckBox) v.findViewById(R.id.cx);
        }

        @Override
        public void setData(File file, int position) {
            mTvFileName.setText(file.getName());
            // The listener is cleared before setChecked so that rebinding a recycled row does not
            // add or remove the file it showed before.
            mCx.setOnCheckedChangeListener(null);
            mCx.setChecked(mSelectedFiles.contains(file));
            mCx.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    mSelectedFiles.add(file);
                } else {
                    mSelectedFiles.remove(file);
                }
            });
            // Tapping the row toggles the box, which fires the listener above and updates the
            // selection.
            itemView.setOnClickListener(v -> mCx.toggle());
        }
    }

    /**
     * Returns an empty list when the log root is missing or is not a directory, and keeps only
     * regular files with content that match the name pattern.
     */
    private List<File> listLogFiles() {
        List<File> result = new ArrayList<>();
        File dir = new File(LogPaths.getLogRootDir());
        if (!dir.exists() || !dir.isDirectory()) {
            return result;
        }
        File[] files = dir.listFiles((d, name) -> name.startsWith(LOG_PREFIX) && name.endsWith(LOG_SUFFIX));
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.length() > 0) {
                    result.add(f);
                }
            }
        }
        return result;
    }
}
