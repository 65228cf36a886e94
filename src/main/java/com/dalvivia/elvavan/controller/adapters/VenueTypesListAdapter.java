package com.dalvivia.elvavan.controller.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.pojo.VenueTypeListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue Types list adapter.
 * Adapter for showing venue types list
 *
 */
public final class VenueTypesListAdapter implements ListAdapter {
    /**
     * Eight fixed venue types in display order; a position indexes straight into this list.
     * VenueTypesSpinnerAdapter keeps the same entries in the same order, so a position maps to the
     * same type in both.
     */
    private List<VenueTypeListItem> listData = new ArrayList<VenueTypeListItem>();
    private Context context;

    /**
     * Instantiates venue types list adapter
     */
    public VenueTypesListAdapter(Context context) {
        // Entries are built from string and drawable resources, so this needs a context with
        // resources.
        this.context = context;
        // Filling default values of venue types
        listData.add(new VenueTypeListItem(this.context.getString(R.string.art_and_entertainment), R.drawable.ic_venue_type_art_and_entertainment));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.educational), R.drawable.ic_venue_type_education));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.restaurants), R.drawable.ic_venue_type_restaurants));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.on_the_street), R.drawable.ic_venue_type_on_the_street));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.residential_institution), R.drawable.ic_venue_type_residential_institution));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.shops_and_saloons), R.drawable.ic_venue_type_shops_and_saloons));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.transport_and_stations), R.drawable.ic_venue_type_transport_and_stations));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.other), R.drawable.ic_venue_type_other));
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
        // Every item reports id 0, so positions are the only way to tell rows apart.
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

        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Recycled rows skip this branch, so the lookups run once per inflated view.
            convertView = View.inflate(context, R.layout.list_item_venue_type, null);
            holder = new ViewHolder();
            holder.venueTypeImageView = (ImageView) convertView.findViewById(R.id.img_venue_type);
            holder.venueTypeTextView = (TextView) convertView.findViewById(R.id.text_venue_type);
            // The else branch casts this tag, so every view passed back as convertView must have
            // been created here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position must be within 0..7, the size of the fixed list.
        final VenueTypeListItem data = listData.get(position);

        holder.venueTypeImageView.setImageResource(data.getVenueTypeResId());
        holder.venueTypeTextView.setText(data.getVenueTypeName());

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
    private static class ViewHolder {
        ImageView venueTypeImageView;
        TextView venueTypeTextView;
    }
}
