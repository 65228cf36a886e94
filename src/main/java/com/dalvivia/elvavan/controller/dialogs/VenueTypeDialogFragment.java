/*
 * Builds a dialog listing the venue types, supplied by VenueTypesListAdapter. The host activity
 * becomes the listener in onAttach and is released in onDetach. A tap on a row reads that row's
 * item from the adapter, notifies the listener and then dismisses the dialog.
 */
package com.dalvivia.elvavan.controller.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dalvivia.elvavan.controller.adapters.VenueTypesListAdapter;
import com.dalvivia.elvavan.model.pojo.VenueTypeListItem;
import com.elvavan.R;

/**
 * Dialog listing the venue types. A tapped row goes to the host activity through DialogListener
 * with its position and name.
 */
public class VenueTypeDialogFragment extends DialogFragment
{

    private DialogListener dialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_venue_type, null);

        ListView venueTypesListView = (ListView) v.findViewById(R.id.list_venue_types);
        venueTypesListView.setAdapter(new VenueTypesListAdapter(getActivity()));
        venueTypesListView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is taken from the list's own adapter at the tapped position, so its name
            // always matches the row the user saw.
            VenueTypeListItem item = (VenueTypeListItem) parent.getAdapter().getItem(position);
            if (dialogListener != null)
                dialogListener.onVenueTypeSelected(position, item.getVenueTypeName());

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
        // Cleared so a tap after detaching calls no listener and the activity is not kept.
        dialogListener = null;
        super.onDetach();
    }

    public interface DialogListener
    {
        void onVenueTypeSelected(int typeId, String typeName);
    }

}
