/*
 * Backs a spinner of eight fixed venue types, each a name from string resources paired with a
 * venue icon and built once in the constructor. getView inflates the shared venue-type row layout
 * when no view is offered for reuse, caches its icon and text views in a ViewHolder stored as the
 * row's tag, then binds the item at that position. getDropDownView routes through getView, so the
 * closed spinner and its open list look the same.
 */
package com.dalvivia.elvavan.controller.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.pojo.VenueTypeListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue Types Spinner adapter.
 * Adapter for showing venue types spinner with default items
 *
 */
public class VenueTypesSpinnerAdapter extends BaseAdapter {

    private Context context;

    private List<VenueTypeListItem> listData = new ArrayList<VenueTypeListItem>();

    /**
     * Instantiates venue types spinner adapter
     */
    public VenueTypesSpinnerAdapter(Context context) {
        // The context is kept for inflating rows later; the names below are read from it once,
        // when the adapter is built.
        this.context = context;

        // Filling default values of venue types
        listData.add(new VenueTypeListItem(this.context.getString(R.string.art_and_entertainment), R.drawable.ic_venue_type_art_and_entertainment));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.educational), R.drawable.ic_venue_type_education));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.restaurants), R.drawable.ic_venue_type_restaurants));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.on_the_street), R.drawable.ic_venue_type_on_the_street));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.residential_institution), R.drawable.ic_venue_type_residential_institution));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.shops_and_saloons), R.drawable.ic_venue_type_shops_and_saloons));
        listData.add(new VenueTypeListItem(this.context.getString(R.string.transport_and_stations), R.drawable.ic_venue_type_transport_and_stations));
        // Other is added last, so it sits at position 7 after the seven named venue types.
        listData.add(new VenueTypeListItem(this.context.getString(R.string.other), R.drawable.ic_venue_type_other));
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so the id does not tell venue types apart; the position does.
        return 0;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_venue_type, null);
            holder = new ViewHolder();
            holder.venueTypeImageView = (ImageView) convertView.findViewById(R.id.img_venue_type);
            holder.venueTypeTextView = (TextView) convertView.findViewById(R.id.text_venue_type);
            convertView.setTag(holder);
        } else {
            // A reused view must have come from this adapter, since its tag is cast to ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        final VenueTypeListItem data = listData.get(position);

        // Both views are rewritten on each bind, so recycled rows show only the current venue
        // type.
        holder.venueTypeImageView.setImageResource(data.getVenueTypeResId());
        holder.venueTypeTextView.setText(data.getVenueTypeName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout, so they also reuse convertView and its cached
        // holder.
        return getView(position, convertView, parent);
    }

    /**
     * ViewHolder pattern for list items
     */
    private static class ViewHolder {
        ImageView venueTypeImageView;
        TextView venueTypeTextView;
    }
}
