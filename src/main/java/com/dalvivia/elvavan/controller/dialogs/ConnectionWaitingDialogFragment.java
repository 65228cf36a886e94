/*
 * Builds a dialog from an inflated layout whose message names the network being joined, read from
 * the fragment arguments under EXTRA_SSID. The host activity becomes the listener in onAttach and
 * is released in onDetach. Pressing cancel first notifies that listener, then dismisses the
 * dialog.
 */
package com.dalvivia.elvavan.controller.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvavan.R;

/**
 * Dialog shown while a network is being connected. Its cancel button reaches the host activity
 * through DialogListener.
 */
public class ConnectionWaitingDialogFragment extends DialogFragment
{

    /**
     * Argument key under which the caller puts the SSID shown in the wait message.
     */
    public static final String EXTRA_SSID = "ssid";
    private DialogListener dialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_connection_waiting, null);

        Bundle args = getArguments();
        // Missing arguments and a missing SSID both give null here, and the message then gets an
        // empty string.
        String ssid = args == null ? null : args.getString(EXTRA_SSID);
        TextView waitMessageTextView = (TextView) v.findViewById(R.id.text_wait_message);
        waitMessageTextView.setText(getString(R.string.connection_wait_message, ssid == null ? "" : ssid));

        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            // The listener is null once the fragment has detached, so a late click only dismisses.
            if (dialogListener != null)
                dialogListener.onCancelConnectionWaitClick();

            try {
                // dismissAllowingStateLoss also works after the activity has saved its state; any
                // exception it throws is only logged.
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("DialogFragment", e.toString());
            }
        });

        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DialogListener fails here with a message naming the
            // activity.
            dialogListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the dialog holds no reference to an activity it has left.
        dialogListener = null;
        super.onDetach();
    }

    public interface DialogListener
    {
        void onCancelConnectionWaitClick();
    }

}
