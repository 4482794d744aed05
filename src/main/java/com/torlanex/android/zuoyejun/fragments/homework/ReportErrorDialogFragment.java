/*
 * Shows a dialog without a title, holding a text field and cancel/submit buttons. Submit passes
 * the entered text to the host activity through InputCompleteListener when it is 5 to 250
 * characters long; otherwise it shows a hint toast and the dialog stays open.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.listeners.InputCompleteListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.lm.android.utils.StringUtils;

public class ReportErrorDialogFragment extends DialogFragment {

    /**
     * This tag is passed to both click listeners below.
     */
    private final String tag = ReportErrorDialogFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog shows its content, which is why
        // it is set while the view is still being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_report_error, container, false);
        final TextInputEditText inputEdit = (TextInputEditText) view.findViewById(R.id.input);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView submit = (TextView) view.findViewById(R.id.submit);
        cancel.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                String content = inputEdit.getEditableText().toString();
                // Length counts UTF-16 characters, spaces included. For example, "abcd" (4) is
                // rejected, "abcde" (5) is accepted, and 251 characters are rejected.
                if (!StringUtils.isEmpty(content) && content.length() >= 5 && content
                        .length() <= 250) {
                    // The host activity must implement InputCompleteListener, or this cast throws.
                    // The null check covers only a fragment that has no activity.
                    InputCompleteListener listener = (InputCompleteListener) getActivity();
                    if (listener != null) {
                        listener.onInputComplete(content);
                    }
                    // The dialog closes only on valid input, so an invalid entry can be corrected
                    // in place.
                    dismiss();
                } else {
                    ToastUtils.showResToast(getActivity(), R.string.homework_report_hint);
                }
            }
        });
        return view;
    }
}
