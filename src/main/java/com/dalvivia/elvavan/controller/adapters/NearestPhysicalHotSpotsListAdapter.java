/*
 * Lists nearby physical hotspots as rows of venue-type icon, SSID and a signal-level status icon.
 * getView inflates the row layout only when no view is offered for reuse, builds a
 * ViewHolderListItem that looks up the three child views once, and stores it as the row's tag.
 * Recycled rows get that holder back from the tag and call setup with the hotspot at the row's
 * position. The list given to the constructor is kept by reference, not copied.
 */
package com.dalvivia.elvavan.controller.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;

import java.util.List;

public class NearestPhysicalHotSpotsListAdapter implements ListAdapter {
    private Context context;
    /**
     * Row order comes straight from this list: position n shows element n, and a position outside
     * its size throws from get.
     */
    private List<PhysicalHotSpot> listData;

    public NearestPhysicalHotSpotsListAdapter(Context context, List<PhysicalHotSpot> listData) {
        this.context = context;
        this.listData = listData;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderListItem holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without a parent, so the list view attaches the returned row itself.
            convertView = View.inflate(context, R.layout.list_item_nearest_physical_hotspot, null);
            holder = new ViewHolderListItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderListItem) convertView.getTag();
        }

        // Every bind overwrites all three views, so a recycled row never keeps the icon or SSID of
        // the hotspot it showed before.
        holder.setup(listData.get(position));

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        // A null list counts as empty here.
        return listData == null || listData.size() == 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        //Unused
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        //Unused
    }

    /**
     * ViewHolder pattern for list items
     */
    private static class ViewHolderListItem {
        private ImageView mVenueTypeImageView;
        private TextView mSSIDTextView;
        private ImageView mSignalLevelImageView;

        public ViewHolderListItem(View view) {
            mVenueTypeImageView = (ImageView) view.findViewById(R.id.img_venue_type);
            mSSIDTextView = (TextView) view.findViewById(R.id.text_ssid);
            mSignalLevelImageView = (ImageView) view.findViewById(R.id.img_signal_level);
        }

        /**
         * Binds one hotspot. The status icon is chosen by resIdForSignalLevel from the hotspot's
         * status and its signal level, so two hotspots with the same status can show different
         * icons.
         */
        public void setup(final PhysicalHotSpot data) {
            // Getting right venue type icon representation
            int venueTypeIconResId = data.getVenueType().icon();

            mVenueTypeImageView.setImageResource(venueTypeIconResId);
            mSSIDTextView.setText(data.getSSID());

            // Getting status icon representation
            int statusIconResId = data.getHotSpotStatus().resIdForSignalLevel(data.getSignalLevel());
            mSignalLevelImageView.setImageResource(statusIconResId);
        }
    }

}
