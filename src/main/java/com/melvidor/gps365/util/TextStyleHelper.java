/*
 * Fills a TextView with a localized consent sentence in which the user agreement and privacy
 * policy titles become tappable links. Each title is wrapped in 《》, and tapping it opens
 * UserAgreementActivity with true for the agreement and false for the policy.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melvidor.gps365.R;
import com.melvidor.gps365.menuact.UserAgreementActivity;

public class TextStyleHelper {
    public static void setUserPrivateSpanStyle(final Context context, TextView textView) {
        String userProtocol = "《" + context.getString(R.string.user_protocol) + "》";
        String privateProtocol = "《" + context.getString(R.string.private_protocol) + "》";
        // 创建一个SpannableString，并设置点击事件
        SpannableString spannableString = new SpannableString(context.getString(R.string.private_procity_user_protocol, userProtocol, privateProtocol));

        // The format resource must place both titles in the text, since each span's range starts
        // at the index where that title is found.
        int indexFW = spannableString.toString().indexOf(userProtocol);
        int endIndexFW = indexFW + userProtocol.length();

        ClickableSpan clickableSpanFW = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UserAgreementActivity.startUserAgreementActivity(context, true);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the title outside the
        // link.
        spannableString.setSpan(clickableSpanFW, indexFW, endIndexFW, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int indexYS = spannableString.toString().indexOf(privateProtocol);
        int endIndexYS = indexYS + privateProtocol.length();

        ClickableSpan clickableSpanYS = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                UserAgreementActivity.startUserAgreementActivity(context, false);
            }
        };
        spannableString.setSpan(clickableSpanYS, indexYS, endIndexYS, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
