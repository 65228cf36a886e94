/*
 * Hosts the form fragment for adding a hot spot, hands an accepted form to a bound local sender
 * service, and then closes with RESULT_OK. The service is bound through the application context on
 * the first onStart and unbound in onDestroy. The connection callbacks set and clear the service
 * field, and the form handler acts only while that field is set. Prefill data arrives in the
 * launch extras as the chosen physical hot spot and the caller's location, and a missing location
 * ends the screen with a toast. Venue type picking opens a dialog, and its result returns through
 * onVenueTypeSelected into the fragment.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.dialogs.VenueTypeDialogFragment;
import com.dalvivia.elvavan.controller.fragments.AddHotSpotFragment;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.dalvivia.elvavan.model.utils.Analytics;

/** Activity с формой для добавления точки. */
public final class AddHotSpotActivity extends Activity implements
		VenueTypeDialogFragment.DialogListener {

	/**
	 * Guards onStart so that binding, prefill and the screen event run once per instance rather
	 * than on every return to the foreground.
	 */
	private boolean			isViewAlreadyInitialized			= false;
	private AddHotSpotFragment	mAddHotSpotFragment;

	/**
	 * Сервис для добавления точки.
	 */
	private NewHotSpotsInfoSenderService	service;

	/**
	 * Обработчик сервиса для управления его состоянием.
	 */
	private final ServiceConnection			serviceConn	= new ServiceConnection() {

															@Override
															public void onServiceConnected(final ComponentName name,
																	final IBinder service) {
																// The cast holds for a service running in the same
																// process that returns its LocalBinder from onBind.
																final NewHotSpotsInfoSenderService.LocalBinder binder = (NewHotSpotsInfoSenderService.LocalBinder) service;
																AddHotSpotActivity.this.service = binder.getService();
															}

															@Override
															public void onServiceDisconnected(final ComponentName name) {
																AddHotSpotActivity.this.service = null;
															}

														};

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hotspot);

		mAddHotSpotFragment = (AddHotSpotFragment) getFragmentManager().findFragmentById(R.id.fragment_add_hotspot);
		mAddHotSpotFragment.setFragmentListener(new AddHotSpotFragment.FragmentListener() {

			@Override
			public void onHotSpotAddActionAccept(final double actualLatitude, final double actualLongitude,
					final String ssid, final String password, final String venueTitle, final String address,
					final VenueType venueType) {
				// Until the connection callback has run, service is null. An accepted form is then
				// dropped with no feedback, and the screen stays open.
				if (AddHotSpotActivity.this.service != null) {
					// передаем новую точку на сервис
					AddHotSpotActivity.this.service.sendNewHotSpotAsync(actualLatitude, actualLongitude, ssid, password,
							venueTitle, address, venueType);
					// RESULT_OK makes ChooseHotSpotToAddActivity, which started this screen with
					// ADD_HOTSPOT_REQUEST_CODE, close as well.
					AddHotSpotActivity.this.setResult(RESULT_OK, new Intent());
					AddHotSpotActivity.this.finish();
				}
			}

			@Override
			public void
					onVenueTypeChoosing()
			{
				// The dialog reports back through DialogListener, which this activity implements
				// as onVenueTypeSelected.
				new VenueTypeDialogFragment().show(getFragmentManager(),
						VenueTypeDialogFragment.class.getSimpleName());
			}

		});

		final ActionBar ab = getActionBar();
		if (ab != null) ab.setDisplayHomeAsUpEnabled( true );
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session starts on every start, as onStop ends it.
		Analytics.initFlurryAgent(this);

		if (isViewAlreadyInitialized) return;

		// Установка соединения с сервисом.
		getApplicationContext().bindService(
				new Intent(getApplicationContext(), NewHotSpotsInfoSenderService.class), this.serviceConn,
				Context.BIND_AUTO_CREATE);

		// Extras are read only when present, so a launch without extras leaves the form empty. The
		// hot spot may come back null from getSerializable and is passed on as is, but a location
		// is required: without one the fragment gets no data and the activity finishes.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final PhysicalHotSpot hotSpot = (PhysicalHotSpot) bundle.getSerializable(ChooseHotSpotToAddActivity.EXTRAS_PHYSICAL_HOTSPOT);
			final Parcelable parcLocation = bundle.getParcelable(ChooseHotSpotToAddActivity.EXTRAS_MY_LOCATION);
			if (parcLocation != null) {
				final Location location = (Location) parcLocation;
				mAddHotSpotFragment.setHotSpotData( hotSpot, location.getLatitude(), location.getLongitude() );
			} else {
				Toast.makeText(this, this.getString(R.string.message_location_unknown), Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		isViewAlreadyInitialized = true;
		Analytics.sendScreen("Экран добавления точки");
	}

	@Override
	protected void onStop() {
		Analytics.stopFlurryAgent(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unbinds through the same application context that was used for binding in onStart, so
		// the pair matches. Clearing the field stops any later use of the released service.
		this.getApplicationContext().unbindService( this.serviceConn );
		service = null;
		super.onDestroy();
	}

	@Override
	public void onVenueTypeSelected(final int typeId, final String typeName) {
		// Only the type id is forwarded to the fragment; typeName is not used here.
		if (mAddHotSpotFragment != null) {
			mAddHotSpotFragment.setVenueType(typeId);
		}
	}
}
