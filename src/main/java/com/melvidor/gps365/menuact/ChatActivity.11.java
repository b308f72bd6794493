package com.melvidor.gps365.menuact;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.melvidor.gps365.R;
import com.melvidor.gps365.adapter.CommonAdapter;
import com.melvidor.gps365.adapter.ViewHolder;
import com.melvidor.gps365.bean.ItemAlertInfo;
import com.melvidor.gps365.bean.ItemChatInfo;
import com.melvidor.gps365.listener.OnFtpAudioActivitiyListener;
import com.melvidor.gps365.startact.BaseActivity;
import com.melvidor.gps365.util.DateUtil;
import com.melvidor.gps365.util.IOUtils;
import com.melvidor.gps365.util.UIUtils;
import java.io.Serializable;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener,  OnFtpAudioActivitiyListener,
        Serializable {

    /**
     * This adapter is an inner, non-static class. It reads the activity's tag and application
     * context through ChatActivity.this, so it can only be created from an activity instance. Each
     * ItemAlertInfo fills one row with its time, its IMEI in brackets, and a message resolved from
     * either a numeric alert code or prefixed text.
     */
    public class MsgAdapter extends CommonAdapter<ItemAlertInfo> {

        public MsgAdapter(Context context, List<ItemAlertInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder h, ItemAlertInfo item) {
            h.setText(R.id.tvTime, DateUtil.transform(item.getUpdatetime()));
            // String concatenation turns a null IMEI into "[null]".
            h.setText(R.id.tvImei, "[" + item.getImei() + "]");
            String msg = item.getMsg();
            if (msg != null) {
                try {
                    // Only a message that is entirely a decimal int selects a code here. parseInt
                    // rejects surrounding spaces, any letters and values beyond int range, and
                    // each of those throws into the catch below, where the message is treated as
                    // text instead. A leading plus sign is accepted, so "+7" shows as code 7.
                    switch (Integer.valueOf(Integer.parseInt(msg))) {
                        // Codes 1 to 82 map one-to-one onto alert_type_1 through alert_type_82. A
                        // new code needs both a case here and a matching string resource.
                        case 1:
                            msg = UIUtils.getString(R.string.alert_type_1);
                            break;
                        case 2:
                            msg = UIUtils.getString(R.string.alert_type_2);
                            break;
                        case 3:
                            msg = UIUtils.getString(R.string.alert_type_3);
                            break;
                        case 4:
                            msg = UIUtils.getString(R.string.alert_type_4);
                            break;
                        case 5:
                            msg = UIUtils.getString(R.string.alert_type_5);
                            break;
                        case 6:
                            msg = UIUtils.getString(R.string.alert_type_6);
                            break;
                        case 7:
                            msg = UIUtils.getString(R.string.alert_type_7);
                            break;
                        case 8:
                            msg = UIUtils.getString(R.string.alert_type_8);
                            break;
                        case 9:
                            msg = UIUtils.getString(R.string.alert_type_9);
                            break;
                        case 10:
                            msg = UIUtils.getString(R.string.alert_type_10);
                            break;
                        case 11:
                            msg = UIUtils.getString(R.string.alert_type_11);
                            break;
                        case 12:
                            msg = UIUtils.getString(R.string.alert_type_12);
                            break;
                        case 13:
                            msg = UIUtils.getString(R.string.alert_type_13);
                            break;
                        case 14:
                            msg = UIUtils.getString(R.string.alert_type_14);
                            break;
                        case 15:
                            msg = UIUtils.getString(R.string.alert_type_15);
                            break;
                        case 16:
                            msg = UIUtils.getString(R.string.alert_type_16);
                            break;
                        case 17:
                            msg = UIUtils.getString(R.string.alert_type_17);
                            break;
                        case 18:
                            msg = UIUtils.getString(R.string.alert_type_18);
                            break;
                        case 19:
                            msg = UIUtils.getString(R.string.alert_type_19);
                            break;
                        case 20:
                            msg = UIUtils.getString(R.string.alert_type_20);
                            break;
                        case 21:
                            msg = UIUtils.getString(R.string.alert_type_21);
                            break;
                        case 22:
                            msg = UIUtils.getString(R.string.alert_type_22);
                            break;
                        case 23:
                            msg = UIUtils.getString(R.string.alert_type_23);
                            break;
                        case 24:
                            msg = UIUtils.getString(R.string.alert_type_24);
                            break;
                        case 25:
                            msg = UIUtils.getString(R.string.alert_type_25);
                            break;
                        case 26:
                            msg = UIUtils.getString(R.string.alert_type_26);
                            break;
                        case 27:
                            msg = UIUtils.getString(R.string.alert_type_27);
                            break;
                        case 28:
                            msg = UIUtils.getString(R.string.alert_type_28);
                            break;
                        case 29:
                            msg = UIUtils.getString(R.string.alert_type_29);
                            break;
                        case 30:
                            msg = UIUtils.getString(R.string.alert_type_30);
                            break;
                        case 31:
                            msg = UIUtils.getString(R.string.alert_type_31);
                            break;
                        case 32:
                            msg = UIUtils.getString(R.string.alert_type_32);
                            break;
                        case 33:
                            msg = UIUtils.getString(R.string.alert_type_33);
                            break;
                        case 34:
                            msg = UIUtils.getString(R.string.alert_type_34);
                            break;
                        case 35:
                            msg = UIUtils.getString(R.string.alert_type_35);
                            break;
                        case 36:
                            msg = UIUtils.getString(R.string.alert_type_36);
                            break;
                        case 37:
                            msg = UIUtils.getString(R.string.alert_type_37);
                            break;
                        case 38:
                            msg = UIUtils.getString(R.string.alert_type_38);
                            break;
                        case 39:
                            msg = UIUtils.getString(R.string.alert_type_39);
                            break;
                        case 40:
                            msg = UIUtils.getString(R.string.alert_type_40);
                            break;
                        case 41:
                            msg = UIUtils.getString(R.string.alert_type_41);
                            break;
                        case 42:
                            msg = UIUtils.getString(R.string.alert_type_42);
                            break;
                        case 43:
                            msg = UIUtils.getString(R.string.alert_type_43);
                            break;
                        case 44:
                            msg = UIUtils.getString(R.string.alert_type_44);
                            break;
                        case 45:
                            msg = UIUtils.getString(R.string.alert_type_45);
                            break;
                        case 46:
                            msg = UIUtils.getString(R.string.alert_type_46);
                            break;
                        case 47:
                            msg = UIUtils.getString(R.string.alert_type_47);
                            break;
                        case 48:
                            msg = UIUtils.getString(R.string.alert_type_48);
                            break;
                        case 49:
                            msg = UIUtils.getString(R.string.alert_type_49);
                            break;
                        case 50:
                            msg = UIUtils.getString(R.string.alert_type_50);
                            break;
                        case 51:
                            msg = UIUtils.getString(R.string.alert_type_51);
                            break;
                        case 52:
                            msg = UIUtils.getString(R.string.alert_type_52);
                            break;
                        case 53:
                            msg = UIUtils.getString(R.string.alert_type_53);
                            break;
                        case 54:
                            msg = UIUtils.getString(R.string.alert_type_54);
                            break;
                        case 55:
                            msg = UIUtils.getString(R.string.alert_type_55);
                            break;
                        case 56:
                            msg = UIUtils.getString(R.string.alert_type_56);
                            break;
                        case 57:
                            msg = UIUtils.getString(R.string.alert_type_57);
                            break;
                        case 58:
                            msg = UIUtils.getString(R.string.alert_type_58);
                            break;
                        case 59:
                            msg = UIUtils.getString(R.string.alert_type_59);
                            break;
                        case 60:
                            msg = UIUtils.getString(R.string.alert_type_60);
                            break;
                        case 61:
                            msg = UIUtils.getString(R.string.alert_type_61);
                            break;
                        case 62:
                            msg = UIUtils.getString(R.string.alert_type_62);
                            break;
                        case 63:
                            msg = UIUtils.getString(R.string.alert_type_63);
                            break;
                        case 64:
                            msg = UIUtils.getString(R.string.alert_type_64);
                            break;
                        case 65:
                            msg = UIUtils.getString(R.string.alert_type_65);
                            break;
                        case 66:
                            msg = UIUtils.getString(R.string.alert_type_66);
                            break;
                        case 67:
                            msg = UIUtils.getString(R.string.alert_type_67);
                            break;
                        case 68:
                            msg = UIUtils.getString(R.string.alert_type_68);
                            break;
                        case 69:
                            msg = UIUtils.getString(R.string.alert_type_69);
                            break;
                        case 70:
                            msg = UIUtils.getString(R.string.alert_type_70);
                            break;
                        case 71:
                            msg = UIUtils.getString(R.string.alert_type_71);
                            break;
                        case 72:
                            msg = UIUtils.getString(R.string.alert_type_72);
                            break;
                        case 73:
                            msg = UIUtils.getString(R.string.alert_type_73);
                            break;
                        case 74:
                            msg = UIUtils.getString(R.string.alert_type_74);
                            break;
                        case 75:
                            msg = UIUtils.getString(R.string.alert_type_75);
                            break;
                        case 76:
                            msg = UIUtils.getString(R.string.alert_type_76);
                            break;
                        case 77:
                            msg = UIUtils.getString(R.string.alert_type_77);
                            break;
                        case 78:
                            msg = UIUtils.getString(R.string.alert_type_78);
                            break;
                        case 79:
                            msg = UIUtils.getString(R.string.alert_type_79);
                            break;
                        case 80:
                            msg = UIUtils.getString(R.string.alert_type_80);
                            break;
                        case 81:
                            msg = UIUtils.getString(R.string.alert_type_81);
                            break;
                        case 82:
                            msg = UIUtils.getString(R.string.alert_type_82);
                            break;
                        // Numbers outside 1 to 82, such as 0, -3 or 83, land here. Digits never
                        // start with any of the listed words, so these reach the view unchanged as
                        // the raw number.
                        default:
                            // This list matches the one in the catch block. A word added only here
                            // would never be tried on a message that begins with that word,
                            // because such a message never parses as a number.
                            if (msg.startsWith("离开")) {
                                msg = msg.replace("离开", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("Leave")) {
                                msg = msg.replace("Leave", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("離開")) {
                                msg = msg.replace("離開", UIUtils.getString(R.string.exit));
                            } else if (msg.startsWith("返回")) {
                                msg = msg.replace("返回", UIUtils.getString(R.string.back));
                            } else if (msg.startsWith("Back")) {
                                msg = msg.replace("Back", UIUtils.getString(R.string.back));
                            }
                            break;
                    }
                } catch (Exception e) {
                    // This block is where text messages get translated, since any message starting
                    // with a word fails parseInt and arrives here. The words are matched
                    // case-sensitively and tried in this order, so only the first match is
                    // swapped.
                    if (msg.startsWith("离开")) {
                        // replace swaps every occurrence of the word in the message, not just the
                        // leading one. For example, "Back to Back" becomes two copies of the back
                        // text.
                        msg = msg.replace("离开", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("Leave")) {
                        msg = msg.replace("Leave", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("離開")) {
                        msg = msg.replace("離開", UIUtils.getString(R.string.exit));
                    } else if (msg.startsWith("返回")) {
                        msg = msg.replace("返回", UIUtils.getString(R.string.back));
                    } else if (msg.startsWith("Back")) {
                        msg = msg.replace("Back", UIUtils.getString(R.string.back));
                    }

                    // This runs on every bind of a row whose message is not a plain number.
                    // Scrolling a list of text messages therefore writes this log line repeatedly.
                    IOUtils.log(ChatActivity.this.tag, ChatActivity.this.getApplicationContext(), "Chat Exception e36");
                }

            } else {
                // A null message shows as an empty cell rather than the text "null".
                msg = "";
            }
            // Every path reaches this line with a non-null string, so a row that is bound again
            // never keeps an earlier message.
            h.setText(R.id.tvMsg, msg);
        }
    }

    /**
     * This is a non-static inner class, so each task holds a reference to the enclosing activity
     * as well as the chat item, Button and SeekBar passed to it. The type arguments are String
     * parameters, Integer progress values and a String result.
     */
    private class FtpDownloadAudioTask extends AsyncTask<String, Integer, String> {
        ItemChatInfo itemChatInfo;
        Button btn;
        SeekBar sb;

        /**
         * The three references are stored as given, and null is not checked here.
         */
        FtpDownloadAudioTask(ItemChatInfo itemChatInfo, Button btn, SeekBar sb) {
            this.itemChatInfo = itemChatInfo;
            this.btn = btn;
            this.sb = sb;
        }

    }
}
