/*
 * Collects the data needed to add a Wi-Fi hotspot and hands it to a listener set through
 * setFragmentListener. setHotSpotData must run first: it stores the hotspot and coordinates,
 * reverse-geocodes them in the background, and then fills the SSID and address and shows the
 * fields that fit the hotspot status. The add button validates those fields by the same status and
 * passes coordinates, SSID, password, venue title, address and venue type to
 * onHotSpotAddActionAccept. The venue type comes from the spinner or setVenueType, both mapping a
 * zero-based row to a one-based VenueType value.
 */
package com.dalvivia.elvavan.controller.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.adapters.VenueTypesSpinnerAdapter;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.GeocoderExtensions;

import java.util.Locale;

public final class AddHotSpotFragment extends Fragment
{
    private FragmentListener fragmentListener;

    private PhysicalHotSpot physicalHotSpot;

    private View mRootView;
    private ProgressBar mProgressBar;
    /**
     * Null until a spinner selection or setVenueType sets it; it is passed to the listener as is.
     */
    private VenueType venueType;
    /**
     * Coordinates from setHotSpotData, passed unchanged to the listener; both stay 0 until that
     * call.
     */
    private double locLat = 0;
    private double locLng = 0;

    public interface FragmentListener
    {
        void onHotSpotAddActionAccept(double lat, double lon, String ssid, String password, String venueTitle, String address, VenueType venueType);
        void onVenueTypeChoosing();
    }


    private TextView mSSIDTextView;
    private TextView mAddressTextView;
    private EditText mPasswordEditText;
    private EditText mVenueTitleEditText;
    private Spinner mVenueTypeSpinner;


    public AddHotSpotFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_hotspot, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mSSIDTextView = (TextView) rootView.findViewById(R.id.text_ssid);
        mAddressTextView = (TextView) rootView.findViewById(R.id.text_address);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.edit_text_password);
        mVenueTitleEditText = (EditText) rootView.findViewById(R.id.edit_text_venue_title);
        mVenueTypeSpinner = (Spinner) rootView.findViewById(R.id.spinner_venue_type);
        mRootView = rootView.findViewById(R.id.view_root);

        View addBtn = rootView.findViewById(R.id.btn_add_hotspot);
        // Nothing happens without a listener; otherwise the analytics event is sent on every tap.
        // physicalHotSpot must already be set by setHotSpotData. Only OPEN and UNKNOWN_PASSWORD
        // submit; other statuses stop after the event.
        addBtn.setOnClickListener(view -> {
            if(fragmentListener == null) return;

            Analytics.sendEvent("\u042d\u043a\u0440\u0430\u043d \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u0442\u043e\u0447\u043a\u0438",
                    "\u041d\u0430\u0436\u0430\u0442\u0438\u0435 \u043a\u043d\u043e\u043f\u043a\u0438",
                    "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0442\u043e\u0447\u043a\u0443 WiFi");
            switch (physicalHotSpot.getHotSpotStatus()) {
                // An open network needs no password, so an empty string is passed and only the
                // venue title is checked.
                case OPEN:
                    String venueTitleStrOpen = mVenueTitleEditText.getText().toString();
                    if(venueTitleStrOpen.isEmpty()) {
                        mVenueTitleEditText.setError(getString(R.string.venue_name_field_cannot_be_empty));
                        mVenueTitleEditText.requestFocus();
                        return;
                    }
                    fragmentListener.onHotSpotAddActionAccept(
                            locLat, locLng, mSSIDTextView.getText().toString(),
                            "", mVenueTitleEditText.getText().toString(), mAddressTextView.getText().toString(), venueType);
                    break;
                // Checks run in order: password present, password matching PASSWORD_REGEX, then
                // venue title present. The first failing check marks its field, focuses it and
                // returns.
                case UNKNOWN_PASSWORD:
                    String passwordStr = mPasswordEditText.getText().toString();
                    String venueTitleStrUK = mVenueTitleEditText.getText().toString();
                    if (passwordStr.isEmpty()) {
                        mPasswordEditText.setError(getString(R.string.password_field_cannot_be_empty));
                        mPasswordEditText.requestFocus();
                        return;
                    }

                    // Password must not contain Cyrillic letters
                    if(!passwordStr.matches(ApplicationConstants.PASSWORD_REGEX)) {
                        mPasswordEditText.setError(null);
                        mPasswordEditText.setError(getString(R.string.password_must_be_without_cyrillic));
                        mPasswordEditText.requestFocus();
                        return;
                    }

                    if(venueTitleStrUK.isEmpty()) {
                        // Clears a password error left by an earlier tap, so only the title field
                        // shows an error now.
                        mPasswordEditText.setError(null);
                        mVenueTitleEditText.setError(null);
                        mVenueTitleEditText.setError(getString(R.string.venue_name_field_cannot_be_empty));
                        mVenueTitleEditText.requestFocus();
                        return;
                    }

                    fragmentListener.onHotSpotAddActionAccept(
                            locLat, locLng, mSSIDTextView.getText().toString(),
                            mPasswordEditText.getText().toString(), mVenueTitleEditText.getText().toString(), mAddressTextView.getText().toString(), venueType);
                    break;
                default:
                    break;
            }
        });

        mVenueTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner rows start at 0 while VenueType values start at 1: row 0 maps to
                // fromInteger(1), row 2 to fromInteger(3).
                venueType = VenueType.fromInteger(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Returning true consumes every touch, so the spinner never opens its own list; on finger
        // lift the listener's onVenueTypeChoosing is called instead.
        mVenueTypeSpinner.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                if (fragmentListener != null)
                    fragmentListener.onVenueTypeChoosing();
            return true;
        });

        // Tapping a field clears its validation error.
        mVenueTitleEditText.setOnClickListener(view -> mVenueTitleEditText.setError(null));
        mPasswordEditText.setOnClickListener(view -> mPasswordEditText.setError(null));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        VenueTypesSpinnerAdapter adapter =
                new VenueTypesSpinnerAdapter(getActivity());
        mVenueTypeSpinner.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * The views are touched only in onPostExecute, so onCreateView must have run before the lookup
     * finishes.
     */
    public void setHotSpotData(PhysicalHotSpot physicalHotSpot, double lat, double lon) {
        this.physicalHotSpot = physicalHotSpot;
        locLat = lat;
        locLng = lon;

        new AsyncTask<PhysicalHotSpot, Integer, String>() {
            @Override
            protected String doInBackground(PhysicalHotSpot... hotSpots) {
                String address = "";
                try {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    // Asks for at most one address; any exception leaves the address empty, and
                    // the form is still filled.
                    address = GeocoderExtensions.getAddress(geocoder.getFromLocation(locLat, locLng, 1));
                } catch(Exception ex) {

                }

                return address;
            }

            @Override
            protected void onPostExecute(String address) {
                Activity curActivity = getActivity();
                // The fragment may have been detached while the lookup ran; then nothing is
                // updated.
                if(curActivity == null) return;

                // onPostExecute already runs on the main thread, so this block runs at once.
                curActivity.runOnUiThread(() -> {

                    if(mSSIDTextView != null)
                        mSSIDTextView.setText(physicalHotSpot.getSSID());
                    if(mAddressTextView != null)
                        mAddressTextView.setText(address);

                    // Visible fields by status: OPEN shows the title and venue type,
                    // KNOWN_PASSWORD shows only the password, UNKNOWN_PASSWORD shows all three.
                    // OTHERS is preselected at its value minus one, the reverse of the mapping in
                    // onItemSelected.
                    switch (physicalHotSpot.getHotSpotStatus()) {
                        case OPEN:
                            mPasswordEditText.setVisibility(View.GONE);
                            mVenueTypeSpinner.setVisibility(View.VISIBLE);
                            mVenueTypeSpinner.setSelection(VenueType.OTHERS.getValue() - 1);
                            mVenueTitleEditText.setVisibility(View.VISIBLE);
                            break;
                        case KNOWN_PASSWORD:
                            mPasswordEditText.setVisibility(View.VISIBLE);
                            mVenueTypeSpinner.setVisibility(View.GONE);
                            mVenueTitleEditText.setVisibility(View.GONE);
                            break;
                        case UNKNOWN_PASSWORD:
                            mPasswordEditText.setVisibility(View.VISIBLE);
                            mVenueTypeSpinner.setVisibility(View.VISIBLE);
                            mVenueTypeSpinner.setSelection(VenueType.OTHERS.getValue() - 1);
                            mVenueTitleEditText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                    // Swaps the progress bar for the form once the lookup ends, whether or not an
                    // address was found.
                    mProgressBar.setVisibility(View.GONE);
                    mRootView.setVisibility(View.VISIBLE);
                });
            }
        }.execute(physicalHotSpot);
    }

    /**
     * Takes a zero-based row so the stored type and the spinner selection agree: row 0 gives
     * fromInteger(1). The spinner exists only after onCreateView.
     */
    public void setVenueType(int venueTypePosition) {
        this.venueType = VenueType.fromInteger(venueTypePosition + 1);
        mVenueTypeSpinner.setSelection(venueTypePosition);
    }
}
