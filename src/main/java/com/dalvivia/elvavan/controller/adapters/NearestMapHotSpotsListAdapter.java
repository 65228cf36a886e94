package com.dalvivia.elvavan.controller.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.pojo.NearestMapHotSpot;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * Map Hotspots list adapter.
 * Adapter for showing the list of nearest map hotspots
 *
 */
public final class NearestMapHotSpotsListAdapter implements ListAdapter {
    /**
     * Shared buffer reused by every getView call to build the distance label. It is cleared before
     * each use, so the adapter must only be drawn from one thread.
     */
    private final StringBuilder stringBuilder = new StringBuilder(16);
    /**
     * Always one decimal digit with at least one integer digit, e.g. 12.345 gives "12.3" and 0.04
     * gives "0.0". The decimal separator follows the default locale.
     */
    private final NumberFormat distanceFormatter = new DecimalFormat("0.0");
    /**
     * Held by reference, not copied. Changes made by the caller show on the next redraw of a row.
     */
    private List<NearestMapHotSpot> listData;
    private Context context;

    /**
     * Instantiates map hotspot list adapter
     */
    public NearestMapHotSpotsListAdapter(Context context, List<NearestMapHotSpot> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * See description from super class
     */
    public int getCount() {
        return listData.size();
    }

    /**
     * See description from super class
     */
    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * See description from super class
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * See description from super class
     */
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * See description from super class
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderListItem holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Recycled rows skip this branch, so the holder lookups run once per inflated view.
            convertView = View.inflate(context, R.layout.list_item_nearest_map_hotspot, null);
            holder = new ViewHolderListItem();
            holder._img_VenueType = (ImageView) convertView.findViewById(R.id.img_venue_type);
            holder._text_VenueTitleOrSSID = (TextView) convertView.findViewById(R.id.text_venue_title_or_ssid);
            holder._text_Address = (TextView) convertView.findViewById(R.id.text_address);
            holder._text_Distance = (TextView) convertView.findViewById(R.id.text_distance);
            holder._img_HotSpotStatus = (ImageView) convertView.findViewById(R.id.img_hotspot_status);
            // The else branch casts this tag, so every view passed back as convertView must have
            // been created here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderListItem) convertView.getTag();
        }

        // Position must be within 0..getCount()-1, otherwise List.get throws.
        final NearestMapHotSpot data = listData.get(position);

        // Getting right venue type icon representation
        int venueTypeIconResId = data.getVenueType().icon();

        holder._img_VenueType.setImageResource(venueTypeIconResId);
        holder._text_VenueTitleOrSSID.setText(data.getVenueTitleOrSSID());
        holder._text_Address.setText(data.getVenueAddress());

        // Reset the shared builder; without it each row would append to the previous row's
        // distance text.
        stringBuilder.setLength(0);
        // Example: 2.345 km yields "2.3", then a space, then the kilometers string.
        stringBuilder.append(distanceFormatter.format(data.getDistanceKm()));
        stringBuilder.append(" ");
        stringBuilder.append(context.getResources().getString(R.string.kilometers));
        holder._text_Distance.setText(stringBuilder.toString());

        // Getting status icon representation
        int statusIconResId = data.getHotSpotStatus().resId();
        // Every view in the row is set on each call, so nothing stale from the recycled row
        // survives.
        holder._img_HotSpotStatus.setImageResource(statusIconResId);

        return convertView;
    }

    /**
     * See description from super class
     */
    public boolean hasStableIds() {
        // All ids are 0 (see getItemId), so they cannot be stable.
        return false;
    }

    /**
     * See description from super class
     */
    public boolean isEmpty() {
        return listData == null || listData.size() == 0;
    }

    /**
     * See description from super class
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * See description from super class
     */
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * See description from super class
     */
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * See description from super class
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        //Unused
    }

    /**
     * See description from super class
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        //Unused
    }

    /**
     * ViewHolder pattern for list items
     */
    private static class ViewHolderListItem {
        ImageView _img_VenueType;
        TextView _text_VenueTitleOrSSID;
        TextView _text_Address;
        TextView _text_Distance;
        ImageView _img_HotSpotStatus;
    }

}
