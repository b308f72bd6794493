/*
 * Edits or adds a Wi-Fi tag record, with the `tagInfo` field as the one record that every
 * listener, picker and network callback reads and writes. `onCreate` reads the record, the
 * existing tag list and the mode flags from the launching Intent, then either loads the record
 * into the views (edit) or hides the advanced rows and forces default settings (add). On Save,
 * `updateTagInfoFromUI` copies the views back into the record and encodes them into the setting
 * string. Name, location and MAC checks then run before `HttpHelper.updateTagStatus` sends the
 * record; success returns RESULT_OK and finishes. Location picking goes to BaseTagLocationActivity
 * with request code 1001 and comes back through `onActivityResult`. In add mode a main-thread
 * Handler can poll the server every 2 s for the tag's MAC, keeping Save disabled until one
 * arrives.
 */
package com.melvidor.gps365.activity.tag;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.api.HttpHelper;
import com.melvidor.gps365.api.response.CommonResponse;
import com.melvidor.gps365.databinding.ActivityEditTagBinding;
import com.melvidor.gps365.enu.TagType;
import com.melvidor.gps365.model.TagInfo;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.SettingEncoder;
import com.melvidor.gps365.util.TagDialogUtils;
import com.melvidor.gps365.util.TagLatLngUtils;
import com.melvidor.gps365.util.TagNameValidator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

/**
 * The `binding` used throughout is not declared here, so it is inherited from BaseActivity for the
 * ActivityEditTagBinding layout.
 */
public class EditTagActivity extends BaseActivity<ActivityEditTagBinding> {

    /**
     * Shared record written by every switch, picker, dialog and poll callback and sent on save. It
     * may be null when the Intent carries no "tagInfo", so each writer creates it on demand.
     */
    private TagInfo tagInfo;
    /**
     * Chooses the add layout (advanced rows hidden, defaults forced) or the edit layout. It also
     * makes name validation pass null instead of the current tag.
     */
    private boolean isAddMode = false;
    /**
     * Existing tags, handed to the name dialog and the name validator. It is null when the Intent
     * has no "tagList" extra.
     */
    private List<TagInfo> tagList;
    /**
     * When true, saving goes through `saveNewBaseTag`, and both MAC polling and the MAC
     * requirement are skipped.
     */
    private boolean isNewBaseTag;

    /** When true (Wi-Fi tag add, not a new base tag), poll until the tag's MAC is available. */
    public static final String EXTRA_NEED_MAC_POLL = "needMacPoll";

    /**
     * Delay between poll rounds, used after a miss, an error, or a missing `typ`.
     */
    private static final long MAC_POLL_INTERVAL_MS = 2000L;

    /**
     * Bound to the main looper, so each poll round (and the view updates that follow it) starts on
     * the UI thread.
     */
    private final Handler mMacPollHandler = new Handler(Looper.getMainLooper());
    /**
     * One runnable reused for every round, so a single `removeCallbacks` in
     * `cancelMacAddressPolling` drops whichever round is pending.
     */
    private Runnable mMacPollRunnable;
    /**
     * Read from EXTRA_NEED_MAC_POLL. It is only acted on in add mode, through
     * `setupMacRowForWifiAdd` and the MAC check in `saveTag`.
     */
    private boolean needMacPoll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.edit_tag);
        // Each extra has a fallback: booleans default to false, and the Parcelable extras come
        // back null when absent.
        isAddMode = getIntent().getBooleanExtra("isAddMode", false);
        tagInfo = getIntent().getParcelableExtra("tagInfo");
        tagList = getIntent().getParcelableArrayListExtra("tagList");
        isNewBaseTag = getIntent().getBooleanExtra("isNewBaseTag", false);
        needMacPoll = getIntent().getBooleanExtra(EXTRA_NEED_MAC_POLL, false);

        // Add mode: hide the advanced rows, wire Save and the fence switch, then overwrite the
        // record's settings with defaults.
        if (isAddMode) {
            hideUnnecessaryViews();
            if (binding.btnSaveAdd != null) {
                binding.btnSaveAdd.setVisibility(View.GONE);
            }
            if (binding.btnSave != null) {
                binding.btnSave.setVisibility(View.VISIBLE);
            }

            // Set click listener
            if (binding.btnSave != null) {
                binding.btnSave.setOnClickListener(v -> saveTag());
            }

            // Keeps `tagInfo.fence` in step with the switch as "1" or "0"; `updateTagInfoFromUI`
            // reads the switch again on save anyway.
            binding.switchFence.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setFence(isChecked ? "1" : "0");
            });

            // Shows a hint when the switch is disabled, which happens whenever no location has
            // been set.
            binding.switchFence.setOnClickListener(v -> {
                if (!binding.switchFence.isEnabled()) {
                    ToastUtils.showShort(getString(R.string.tag_fence_disabled_hint));
                }
            });

            // The fence can only be turned on once a location exists; an incoming record with a
            // non-empty `latlng` enables it immediately.
            if (tagInfo != null && !TextUtils.isEmpty(tagInfo.getLatlng())) {
                binding.tvLocation.setText(getString(R.string.ok_settings));
                binding.switchFence.setEnabled(true);
            } else {
                binding.tvLocation.setText(getString(R.string.no_settings));
                binding.switchFence.setEnabled(false);
            }

            // Defaults replace whatever the Intent supplied: every level and flag is "0", the
            // schedule covers the whole day (00:00–23:59) and the fence is off. Name, location and
            // MAC are left untouched.
            if (tagInfo == null) {
                tagInfo = new TagInfo();
            }
            tagInfo.setStrength("0");
            tagInfo.setPower("0");
            tagInfo.setShake("0");
            tagInfo.setLight("0");
            tagInfo.setSound("0");
            tagInfo.setSignal("0");
            tagInfo.setStartTime("00:00");
            tagInfo.setEndTime("23:59");
            tagInfo.setFence("0");

            // Runs after the defaults so the record is guaranteed non-null; it depends only on the
            // MAC, which the defaults do not touch.
            setupMacRowForWifiAdd();
        }else {
            if (binding.btnSaveAdd != null) {
                binding.btnSaveAdd.setVisibility(View.GONE);
            }
            if (binding.btnSave != null) {
                binding.btnSave.setVisibility(View.VISIBLE);
            }

            // Set click listener
            if (binding.btnSave != null) {
                binding.btnSave.setOnClickListener(v -> saveTag());
            }

            // Without a record the views keep their layout defaults until the user edits them.
            if (tagInfo != null) {
                loadTagData();
            }
        }

        // Set tag name click listener
        View.OnClickListener tagNameClickListener = v -> {
            TagDialogUtils.showInputTagNameDialog(this, TagType.WIFI, tagList, tagInfo, (tagType, s) -> {
                binding.tvTagName.setText(s);
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setName(s);
            });
        };
        binding.llTagNameRow.setOnClickListener(tagNameClickListener);
        binding.tvTagName.setOnClickListener(tagNameClickListener);
        binding.ivTagNameEditHint.setOnClickListener(tagNameClickListener);

        // Set location click listener
        binding.tvLocation.setOnClickListener(v -> {
            // The leading letter of `latlng` selects the map type handed to the picker. For
            // example, "g22.543100,114.057900" gives mapType "g". When no letter matches, mapType
            // stays null.
            if (tagInfo != null && !TextUtils.isEmpty(tagInfo.getLatlng())) {
                String latlng = tagInfo.getLatlng();
                String mapType = null;
                
                if (latlng.startsWith("a")) {
                    mapType = "a";
                } else if (latlng.startsWith("g")) {
                    mapType = "g";
                }
                
                // Null means the string could not be split into two numbers; the picker then opens
                // without a preset position.
                double[] coords = parseLatLng(latlng);
                if (coords != null) {
                    BaseTagLocationActivity.startTagLocationActivity(this, 1001, coords[0], coords[1], mapType);
                } else {
                    BaseTagLocationActivity.startTagLocationActivity(this, 1001);
                }
            } else {
                BaseTagLocationActivity.startTagLocationActivity(this, 1001);
            }
        });

        // Only set other feature listeners in edit mode
        if (!isAddMode) {
            // Set start time click listener with null checks
            if (binding.tvStartTime != null) {
                binding.tvStartTime.setOnClickListener(v -> showTimePicker(binding.tvStartTime));
            }

            // Set end time click listener with null checks
            if (binding.tvEndTime != null) {
                binding.tvEndTime.setOnClickListener(v -> showTimePicker(binding.tvEndTime));
            }

            // Set strength click listener with null checks
            if (binding.tvStrength != null) {
                binding.tvStrength.setOnClickListener(v -> showStrengthPicker());
            }

            // Set signal click listener with null checks
            if (binding.tvSignal != null) {
                binding.tvSignal.setOnClickListener(v -> showSignalPicker());
            }

            // Set fence switch click listener
            binding.switchFence.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setFence(isChecked ? "1" : "0");
            });

            binding.switchFence.setOnClickListener(v -> {
                if (!binding.switchFence.isEnabled()) {
                    ToastUtils.showShort(getString(R.string.tag_fence_disabled_hint));
                }
            });

            // Power, shake, light and sound switches each store "1" or "0" in their own field on
            // the shared record.
            binding.switchPower.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setPower(isChecked ? "1" : "0");
            });

            binding.switchShake.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setShake(isChecked ? "1" : "0");
            });

            binding.switchLight.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setLight(isChecked ? "1" : "0");
            });

            binding.switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (tagInfo == null) {
                    tagInfo = new TagInfo();
                }
                tagInfo.setSound(isChecked ? "1" : "0");
            });
        }
    }

    /**
     * Fills the views from the record. Called only in edit mode, before any change listeners are
     * attached.
     */
    private void loadTagData() {
        if (tagInfo != null) {
            // Always load tag name
            binding.tvTagName.setText(tagInfo.getName());

            // Decode setting field if it exists
            if (!TextUtils.isEmpty(tagInfo.getSetting())) {
                Log.d("EditTagActivity", "Decoding setting: " + tagInfo.getSetting());
                // Decodes the packed setting string into the same record's fields, so it must run
                // before the fields below are read into the views.
                SettingEncoder.decodeSetting(tagInfo.getSetting(), tagInfo);
            }

            // Load location
            String latlng = tagInfo.getLatlng();
            // The `trim` check makes a whitespace-only value count as "no location", which also
            // disables the fence.
            if (!TextUtils.isEmpty(latlng) && !"".equals(latlng.trim())) {
                binding.tvLocation.setText(getString(R.string.ok_settings));
                binding.switchFence.setEnabled(true);
            } else {
                binding.tvLocation.setText(getString(R.string.no_settings));
                binding.switchFence.setEnabled(false);
            }

            binding.switchFence.setChecked("1".equals(tagInfo.getFence()));

            // Only load advanced features in edit mode
            if (!isAddMode) {
                // Load start time
                String startTime = tagInfo.getStartTime();
                // Both time fields fall back to "00:00" when empty, whereas add mode defaults the
                // end time to "23:59".
                binding.tvStartTime.setText(TextUtils.isEmpty(startTime) ? "00:00" : startTime);

                // Load end time
                String endTime = tagInfo.getEndTime();
                binding.tvEndTime.setText(TextUtils.isEmpty(endTime) ? "00:00" : endTime);

                // Load strength
                String strength = tagInfo.getStrength();
                binding.tvStrength.setText(TextUtils.isEmpty(strength) ? "0" : strength);

                // Load signal
                String signal = tagInfo.getSignal();
                binding.tvSignal.setText(TextUtils.isEmpty(signal) ? "0" : signal);

                // Load switches
                binding.switchPower.setChecked("1".equals(tagInfo.getPower()));
                binding.switchShake.setChecked("1".equals(tagInfo.getShake()));
                binding.switchLight.setChecked("1".equals(tagInfo.getLight()));
                binding.switchSound.setChecked("1".equals(tagInfo.getSound()));
            }
        }
    }

    /**
     * Hides the parent container of each advanced view so its label disappears with it. The
     * `instanceof` test is needed because `getParent` returns a ViewParent, not necessarily a
     * View.
     */
    private void hideUnnecessaryViews() {
        // Hide time related views
        if (binding.tvStartTime != null && binding.tvStartTime.getParent() instanceof View) {
            ((View) binding.tvStartTime.getParent()).setVisibility(View.GONE);
        }

        if (binding.tvEndTime != null && binding.tvEndTime.getParent() instanceof View) {
            ((View) binding.tvEndTime.getParent()).setVisibility(View.GONE);
        }

        // Hide strength and signal views
        if (binding.tvStrength != null && binding.tvStrength.getParent() instanceof View) {
            ((View) binding.tvStrength.getParent()).setVisibility(View.GONE);
        }

        if (binding.tvSignal != null && binding.tvSignal.getParent() instanceof View) {
            ((View) binding.tvSignal.getParent()).setVisibility(View.GONE);
        }

        // Hide switch views
        if (binding.switchPower != null && binding.switchPower.getParent() instanceof View) {
            ((View) binding.switchPower.getParent()).setVisibility(View.GONE);
        }

        if (binding.switchShake != null && binding.switchShake.getParent() instanceof View) {
            ((View) binding.switchShake.getParent()).setVisibility(View.GONE);
        }

        if (binding.switchLight != null && binding.switchLight.getParent() instanceof View) {
            ((View) binding.switchLight.getParent()).setVisibility(View.GONE);
        }

        if (binding.switchSound != null && binding.switchSound.getParent() instanceof View) {
            ((View) binding.switchSound.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Only a Wi-Fi add that asked for polling and is not a new base tag needs a MAC. Save stays
     * disabled while the MAC is null, empty or blank; for example, "  " trims to empty, so Save is
     * disabled and polling starts.
     */
    private void setupMacRowForWifiAdd() {
        if (!needMacPoll || isNewBaseTag) {
            return;
        }
        if (binding.btnSave != null) {
            binding.btnSave.setEnabled(tagInfo != null && !TextUtils.isEmpty(tagInfo.getMac()) && !tagInfo.getMac().trim().isEmpty());
        }
        if (tagInfo == null || TextUtils.isEmpty(tagInfo.getMac()) || tagInfo.getMac().trim().isEmpty()) {
            startMacAddressPolling();
        }
    }

    private void startMacAddressPolling() {
        // Cancels first so that a repeated start never leaves two chains of rounds running.
        cancelMacAddressPolling();
        mMacPollRunnable = this::pollMacOnce;
        mMacPollHandler.post(mMacPollRunnable);
    }

    /**
     * Runs one poll round; each path either stops the chain or re-posts the same runnable. The
     * chain ends once the activity is finishing.
     */
    private void pollMacOnce() {
        if (isFinishing()) {
            return;
        }
        final String typ = tagInfo != null ? tagInfo.getTyp() : null;
        // Without a `typ` the server entry cannot be matched, so no request is sent and the round
        // is simply retried later.
        if (TextUtils.isEmpty(typ)) {
            mMacPollHandler.postDelayed(mMacPollRunnable, MAC_POLL_INTERVAL_MS);
            return;
        }
        // Fetches the tag list for this `typ` and looks for the entry with the same `typ`. A
        // non-blank MAC is copied into the record (plus `num` when present), which stops polling
        // and enables Save. Otherwise the round repeats in 2 s.
        HttpHelper.readTagList(typ, new Observer<List<TagInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<TagInfo> tagInfos) {
                TagInfo found = findTagByTyp(tagInfos, typ);
                if (found != null && !TextUtils.isEmpty(found.getMac()) && !found.getMac().trim().isEmpty()) {
                    tagInfo.setMac(found.getMac());
                    if (!TextUtils.isEmpty(found.getNum())) {
                        tagInfo.setNum(found.getNum());
                    }
                    cancelMacAddressPolling();
                    if (binding.btnSave != null) {
                        binding.btnSave.setEnabled(true);
                    }
                    return;
                }
                mMacPollHandler.postDelayed(mMacPollRunnable, MAC_POLL_INTERVAL_MS);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are not shown to the user; they just schedule another round, so polling
                // continues until a MAC arrives or the activity is finishing.
                mMacPollHandler.postDelayed(mMacPollRunnable, MAC_POLL_INTERVAL_MS);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Returns the first entry whose `typ` equals the given one. It returns null when either
     * argument is null or nothing matches.
     */
    private static TagInfo findTagByTyp(List<TagInfo> tagInfos, String typ) {
        if (tagInfos == null || typ == null) {
            return null;
        }
        for (TagInfo info : tagInfos) {
            if (typ.equals(info.getTyp())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Removes only a round that is already posted. A request already sent can still post another
     * round when it answers; `pollMacOnce` drops that round once the activity is finishing.
     */
    private void cancelMacAddressPolling() {
        if (mMacPollRunnable != null) {
            mMacPollHandler.removeCallbacks(mMacPollRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before `super.onDestroy` keeps a queued round from starting after the screen
        // is torn down.
        cancelMacAddressPolling();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful result from the location picker (request 1001) with data is handled;
        // anything else leaves the record unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            String mapType = data.getStringExtra("mapType");
            
            String latlngStr;
            // Locale.US keeps the decimal point as '.', so the comma stays the only separator. For
            // example, lat 22.5431, lng 114.0579 and mapType "a" give "a22.543100,114.057900".
            // Missing lat or lng extras become 0, and an unknown mapType gives no prefix.
            if ("a".equals(mapType)) {
                latlngStr = String.format(Locale.US, "a%.6f,%.6f", lat, lng);
            } else if ("g".equals(mapType)) {
                latlngStr = String.format(Locale.US, "g%.6f,%.6f", lat, lng);
            } else {
                latlngStr = String.format(Locale.US, "%.6f,%.6f", lat, lng);
            }
            
            if (tagInfo == null) {
                tagInfo = new TagInfo();
            }
            tagInfo.setLatlng(latlngStr);
            binding.tvLocation.setText(getString(R.string.ok_settings));
            binding.tvLocation.setTextColor(getResources().getColor(android.R.color.black));
            // Having a location now enables the fence switch, matching the rule used when loading.
            binding.switchFence.setEnabled(true);
        }
    }

    /**
     * Opens an hour/minute picker seeded from the target view's "HH:mm" text. Text that does not
     * split into exactly two integers leaves the picker at 00:00.
     */
    private void showTimePicker(TextView targetView) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        NumberPicker npHour = dialogView.findViewById(R.id.np_hour);
        NumberPicker npMinute = dialogView.findViewById(R.id.np_minute);

        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);

        // Get current time from text view
        String currentTime = targetView.getText().toString();
        String[] timeParts = currentTime.split(":");
        int hour = 0;
        int minute = 0;
        if (timeParts.length == 2) {
            try {
                hour = Integer.parseInt(timeParts[0]);
                minute = Integer.parseInt(timeParts[1]);
            } catch (Exception e) {
                // Use default values
            }
        }

        npHour.setValue(hour);
        npMinute.setValue(minute);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // Zero-pads both parts, so 7 and 5 become "07:05", the same shape the parser above
            // accepts.
            String time = String.format("%02d:%02d", npHour.getValue(), npMinute.getValue());
            targetView.setText(time);
            if (tagInfo == null) {
                tagInfo = new TagInfo();
            }
            // Set the appropriate time field based on which view was clicked
            if (targetView == binding.tvStartTime) {
                tagInfo.setStartTime(time);
            } else if (targetView == binding.tvEndTime) {
                tagInfo.setEndTime(time);
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Strength is limited to 0–15. Unparseable view text seeds the picker at 0, and the chosen
     * value is written to both the view and the record.
     */
    private void showStrengthPicker() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_number_picker, null);
        NumberPicker npNumber = dialogView.findViewById(R.id.np_number);

        npNumber.setMinValue(0);
        npNumber.setMaxValue(15);

        // Get current value from text view
        String currentValue = binding.tvStrength.getText().toString();
        try {
            npNumber.setValue(Integer.parseInt(currentValue));
        } catch (Exception e) {
            npNumber.setValue(0);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tag_strength))
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            int value = npNumber.getValue();
            binding.tvStrength.setText(String.valueOf(value));
            if (tagInfo == null) {
                tagInfo = new TagInfo();
            }
            tagInfo.setStrength(String.valueOf(value));
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Same flow as the strength picker, but with a 0–255 range and the signal field.
     */
    private void showSignalPicker() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_number_picker, null);
        NumberPicker npNumber = dialogView.findViewById(R.id.np_number);

        npNumber.setMinValue(0);
        npNumber.setMaxValue(255);

        // Get current value from text view
        String currentValue = binding.tvSignal.getText().toString();
        try {
            npNumber.setValue(Integer.parseInt(currentValue));
        } catch (Exception e) {
            npNumber.setValue(0);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.tag_signal_strength))
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            int value = npNumber.getValue();
            binding.tvSignal.setText(String.valueOf(value));
            if (tagInfo == null) {
                tagInfo = new TagInfo();
            }
            tagInfo.setSignal(String.valueOf(value));
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Checks run in a fixed order: connection flag, copy from the views, name, location, MAC, then
     * the base-tag route. The copy must come first because every later check reads the record
     * rather than the views. Any failed check shows a toast and keeps the screen open.
     */
    private void saveTag() {
        // Check if connected to server
        if (!Config.state) {
            ToastUtils.showShort(getString(R.string.tag_device_offline));
            return;
        }

        // Update tagInfo with all values from UI
        updateTagInfoFromUI();

        // Validate tag name
        TagNameValidator.ValidationResult nameValidation =
            TagNameValidator.validateTagName(
                this, tagInfo.getName(), tagList, isAddMode ? null : tagInfo);

        if (!nameValidation.isValid()) {
            ToastUtils.showShort(nameValidation.getErrorMessage());
            return;
        }

        // Validate location is selected
        if (TextUtils.isEmpty(tagInfo.getLatlng()) || "".equals(tagInfo.getLatlng().trim())) {
            ToastUtils.showShort(getString(R.string.tag_pls_select_location));
            return;
        }

        // Enforces on save the same MAC rule that keeps Save disabled during polling.
        if (isAddMode && needMacPoll && !isNewBaseTag
                && (TextUtils.isEmpty(tagInfo.getMac()) || tagInfo.getMac().trim().isEmpty())) {
            ToastUtils.showShort(getString(R.string.tag_mac_required));
            return;
        }

        // New base tags are saved separately
        if (isNewBaseTag) {
            saveNewBaseTag();
            return;
        }

        // The flag is always false here, because the base-tag case returned above.
        HttpHelper.updateTagStatus(tagInfo, isNewBaseTag, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CommonResponse response) {
                // A response that is not OK, or a network error, only shows a toast; the user can
                // correct the input and save again.
                if (!response.isOK()) {
                    ToastUtils.showShort(getString(R.string.tag_save_failed));
                    return;
                }
                ToastUtils.showShort(getString(R.string.tag_save_success));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(getString(R.string.tag_save_failed));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sends the record with the base-tag flag set to true and repeats the connection check.
     * Success behaves exactly as in `saveTag`.
     */
    private void saveNewBaseTag() {

        // Check if connected to server
        if (!Config.state) {
            ToastUtils.showShort(getString(R.string.tag_device_offline));
            return;
        }

        HttpHelper.updateTagStatus(tagInfo, true, new Observer<CommonResponse>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(CommonResponse response) {
                if (!response.isOK()) {
                    ToastUtils.showShort(getString(R.string.tag_save_failed));
                    return;
                }
                ToastUtils.showShort(getString(R.string.tag_save_success));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(getString(R.string.tag_save_failed));
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Delegates to TagLatLngUtils; a null result is treated by the caller as "no usable position".
     */
    private double[] parseLatLng(String latlng) {
        return TagLatLngUtils.parseLatLngComponents(latlng);
    }

    /**
     * Treats the views as the source of truth and copies them into the record. In add mode, the
     * status becomes "1" and the hidden advanced fields keep the defaults set in `onCreate`.
     */
    private void updateTagInfoFromUI() {
        if (tagInfo == null) {
            tagInfo = new TagInfo();
        }
        
        // Update basic info
        tagInfo.setName(binding.tvTagName.getText().toString());
        // The fence is read from the switch, so in add mode the forced "0" default gives way to
        // the switch state.
        tagInfo.setFence(binding.switchFence.isChecked() ? "1" : "0");
        
        // For add mode, set default status
        if (isAddMode) {
            tagInfo.setStatus("1");
        }
        
        // Only update advanced features in edit mode
        if (!isAddMode) {
            // Update time fields
            String startTime = binding.tvStartTime.getText().toString();
            // Empty view text falls back to the same values `loadTagData` shows: "00:00" for both
            // times and "0" for the numeric fields.
            tagInfo.setStartTime(TextUtils.isEmpty(startTime) ? "00:00" : startTime);
            
            String endTime = binding.tvEndTime.getText().toString();
            tagInfo.setEndTime(TextUtils.isEmpty(endTime) ? "00:00" : endTime);
            
            // Update numeric fields
            String strength = binding.tvStrength.getText().toString();
            tagInfo.setStrength(TextUtils.isEmpty(strength) ? "0" : strength);
            
            String signal = binding.tvSignal.getText().toString();
            tagInfo.setSignal(TextUtils.isEmpty(signal) ? "0" : signal);
            
            // Update boolean fields
            tagInfo.setPower(binding.switchPower.isChecked() ? "1" : "0");
            tagInfo.setShake(binding.switchShake.isChecked() ? "1" : "0");
            tagInfo.setLight(binding.switchLight.isChecked() ? "1" : "0");
            tagInfo.setSound(binding.switchSound.isChecked() ? "1" : "0");
        }
        
        // Encode all settings into setting field
        String encodedSetting = SettingEncoder.encodeSetting(tagInfo);
        // The packed setting string is produced from the fields set above, so it must be computed
        // after all of them.
        tagInfo.setSetting(encodedSetting);
        
        // Log the encoded setting
        Log.d("EditTagActivity", "Encoded setting: " + encodedSetting);
        
        // Test decoding to verify encode/decode consistency
        TagInfo testDecoded = new TagInfo();
        // Decodes into a separate TagInfo, so this round-trip check only feeds the log and leaves
        // the record to be sent as it is.
        SettingEncoder.decodeSetting(encodedSetting, testDecoded);
        Log.d("EditTagActivity", "Test decode - Strength: " + testDecoded.getStrength() + 
              ", Power: " + testDecoded.getPower() + 
              ", Shake: " + testDecoded.getShake() + 
              ", Light: " + testDecoded.getLight() + 
              ", Sound: " + testDecoded.getSound() + 
              ", Signal: " + testDecoded.getSignal() + 
              ", StartTime: " + testDecoded.getStartTime() + 
              ", EndTime: " + testDecoded.getEndTime() + 
              ", Fence: " + testDecoded.getFence());
        
        // Show an example setting for reference
        String exampleSetting = SettingEncoder.createExampleSetting();
        Log.d("EditTagActivity", "Example setting: " + exampleSetting);
        
        Log.d("EditTagActivity", "Setting length: " + encodedSetting.length() + " characters");
        Log.d("EditTagActivity", "Example setting length: " + exampleSetting.length() + " characters");
        // Validate the setting format
        Log.d("EditTagActivity", "Setting format valid: " + SettingEncoder.isValidSetting(encodedSetting));
        Log.d("EditTagActivity", "Example setting format valid: " + SettingEncoder.isValidSetting(exampleSetting));
        
        SettingEncoder.testEncodeDecode();
    }
}
