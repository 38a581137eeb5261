/*
 * DialogFragment that builds an AlertDialog with OK and Cancel buttons; OK calls the listener set
 * through setOnConfirmListener, and Cancel only dismisses.
 */
package com.cyranor.utilslibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A yes/no dialog whose message is the string resource in the "message" argument. */
public class ConfirmDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Held only by this instance. A dialog recreated by the fragment manager, as after rotation,
     * has no listener, and OK does nothing until one is set again.
     */
    private OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing "message" key both give 0. No message is then set, and
        // the dialog shows only its buttons.
        int message = getArguments() == null ? 0 : getArguments().getInt("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (listener != null) listener.onConfirm();
                });
        if (message != 0) builder.setMessage(message);
        return builder.create();
    }
}
