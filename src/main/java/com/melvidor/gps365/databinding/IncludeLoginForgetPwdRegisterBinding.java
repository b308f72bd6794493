/*
 * Inflates include_login_forget_pwd_register directly into a parent that the caller must supply,
 * and binds two TextViews from it, with the parent itself as root. The only inflate overload takes
 * no attach flag, because the views always join parent. bind then looks up both children beneath
 * that parent and throws, naming the first one missing.
 */
package com.melvidor.gps365.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvidor.gps365.R;

public final class IncludeLoginForgetPwdRegisterBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    public final TextView tbDemo;

    public final TextView tbPW;

    private IncludeLoginForgetPwdRegisterBinding(@NonNull View rootView, TextView tbDemo,
            TextView tbPW) {
        this.rootView = rootView;
        this.tbDemo = tbDemo;
        this.tbPW = tbPW;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLoginForgetPwdRegisterBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check makes the failure name the parameter instead of surfacing inside the
        // inflater.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // This inflate attaches the layout's views to parent, which is why bind is given parent as
        // the root rather than a new view.
        inflater.inflate(R.layout.include_login_forget_pwd_register, parent);
        return bind(parent);
    }

    @NonNull
    public static IncludeLoginForgetPwdRegisterBinding bind(@NonNull View rootView) {
        // Looks up each required child; a missing one breaks out with its id.
        int id;
        // tbDemo is checked before tbPW, so when both are missing, the message names tbDemo.
        missingId: {
            id = R.id.tbDemo;
            TextView tbDemo = ViewBindings.findChildViewById(rootView, id);
            if (tbDemo == null) {
                break missingId;
            }

            id = R.id.tbPW;
            TextView tbPW = ViewBindings.findChildViewById(rootView, id);
            if (tbPW == null) {
                break missingId;
            }

            // There is no cast here: the root stays a plain View, so a parent of any ViewGroup
            // type is accepted.
            return new IncludeLoginForgetPwdRegisterBinding(rootView, tbDemo, tbPW);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
