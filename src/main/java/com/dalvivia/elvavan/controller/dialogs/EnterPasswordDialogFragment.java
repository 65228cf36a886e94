/*
 * Shows a password prompt for a network name passed under EXTRA_SSID and reports the outcome to
 * the hosting activity, which onAttach requires to implement DialogListener. The connect button
 * sends the typed password and the checkbox state, marks the dialog as accepted, then dismisses
 * it; onDismiss later reports that flag, so the listener sees onConnectClick before
 * onDismiss(true). The cancel button, the back key and an outside touch each end in onCancelClick.
 */
package com.dalvivia.elvavan.controller.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.App;

public class EnterPasswordDialogFragment extends DialogFragment
{

    public static final String EXTRA_SSID = "ssid";
    private EditText mPasswordEditText;
    private DialogListener dialogListener;
    /**
     * Set only by the connect button and read in onDismiss, so every other way of closing reports
     * false.
     */
    private boolean positiveButtonClicked = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_password, null);

        Bundle args = getArguments();
        if (args != null) {
            TextView ssidTextView = (TextView) v.findViewById(R.id.text_ssid);
            String ssid = args.getString(EXTRA_SSID);
            if(ssid != null)
                ssidTextView.setText(ssid);
        }

        mPasswordEditText = (EditText) v.findViewById(R.id.edit_text_password);
        final CheckBox addToDbCheckBox = (CheckBox) v.findViewById(R.id.add_to_db_check_box);
        // Posted with a 200 ms delay so the keyboard request runs after the dialog view is on
        // screen, not during onCreateDialog.
        mPasswordEditText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) App.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mPasswordEditText, 0);
        }, 200);

        Button connectBtn = (Button) v.findViewById(R.id.btn_connect);
        connectBtn.setOnClickListener(view -> {
            // Set before the null check, so onDismiss reports true even when the listener call
            // below is skipped.
            positiveButtonClicked = true;
            if (mPasswordEditText == null || addToDbCheckBox == null)
                return;

            dialogListener.onConnectClick(
                    mPasswordEditText.getText().toString(), addToDbCheckBox.isChecked());

            try {
                // dismissAllowingStateLoss still dismisses after the activity has saved its state;
                // any exception is logged here rather than thrown from the click handler.
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("DialogFragment", e.toString());
            }
        });

        Button cancelBtn = (Button) v.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(view -> {
            dialogListener.onCancelClick();

            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("DialogFragment", e.toString());
            }
        });

        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null)
            dialogListener.onDismiss(positiveButtonClicked);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached through the back key or an outside touch; the cancel button dismisses directly
        // and calls onCancelClick itself.
        super.onCancel(dialog);
        if(dialogListener != null)
            dialogListener.onCancelClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so the rest of the class may treat the activity as a
            // DialogListener while attached.
            dialogListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so dismiss or cancel callbacks that arrive after detaching do nothing.
        dialogListener = null;
        super.onDetach();
    }

    public interface DialogListener
    {
        void onCancelClick();
        void onConnectClick(String password, boolean addToDb);
        void onDismiss(boolean positiveButtonClicked);
    }

}
