/*
 * Dialog that shows the scrollable privacy text and a close button. newInstance stores the
 * caller's CloseListener in a static field, so all instances share it and each newer call replaces
 * it. The listener is called when the close button is pressed and again whenever the dialog is
 * dismissed, and is then cleared.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

public class PrivacyFragment extends DialogFragment {
    /**
     * Static, so it always holds whichever listener the last newInstance call passed, until the
     * dialog is dismissed.
     */
    private static CloseListener mCloseListener;

    static PrivacyFragment newInstance(CloseListener closeListener) {
        PrivacyFragment f = new PrivacyFragment();
        mCloseListener = closeListener;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        TextView txtPrivacy = view.findViewById(R.id.txtPrivacy);
        // ScrollingMovementMethod lets the TextView scroll its own long text without a surrounding
        // ScrollView.
        txtPrivacy.setMovementMethod(new ScrollingMovementMethod());
        // getText, unlike getString, keeps any styling spans in the string resource.
        txtPrivacy.setText(getText(R.string.privacy_term));

        AppCompatButton btnClose = view.findViewById(R.id.btnFechar);
        // The button calls onClose and then dismiss(), which reaches onDismiss and calls onClose
        // again. A listener therefore sees two calls per button close and must tolerate that.
        btnClose.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.onClose();
            }
            dismiss();
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including a back press or a tap outside the dialog, so the
        // listener hears about all of them.
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
        // Cleared so the static field does not keep the caller alive after it is gone.
        mCloseListener = null;
    }

    public interface CloseListener {
        void onClose();
    }
}
