/*
 * Feeds the hotspot filter spinner four fixed entries, each a title string resource paired with a
 * pin icon, built once in the constructor. The closed spinner shows only the selected title
 * through getView, while the open list uses getDropDownView to show both icon and title. Item ids
 * equal positions.
 */
package com.dalvivia.elvavan.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.pojo.SpinnerNavItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SpinnerNavAdapter class.
 * Adapter for the hotspot filter spinner
 *
 */
public final class SpinnerNavAdapter extends BaseAdapter {

    private Context _context;
    private List<SpinnerNavItem> _listData = new ArrayList<SpinnerNavItem>();

    /**
     * Instantiates SpinnerNavAdapter
     */
    public SpinnerNavAdapter(Context context) {
        // Entries are added in a fixed order: position 0 is all hotspots, then open and
        // known-password, with unknown-password at 3. getItem and getItemId use that same
        // indexing.
        _context = context;
        // Filling in all available items groups
        _listData.add(new SpinnerNavItem(_context.getResources().getString(R.string.all_hotspots), R.drawable.ic_pin_all));
        _listData.add(new SpinnerNavItem(_context.getResources().getString(R.string.open_hotspot), R.drawable.ic_pin_green));
        _listData.add(new SpinnerNavItem(_context.getResources().getString(R.string.known_password_hotspot), R.drawable.ic_pin_yellow));
        _listData.add(new SpinnerNavItem(_context.getResources().getString(R.string.unknown_password_hotspot), R.drawable.ic_pin_red));
    }

    /**
     * See description from super class
     */
    @Override
    public int getCount() {
        return _listData.size();
    }

    /**
     * See description from super class
     */
    @Override
    public Object getItem(int position) {
        return _listData.get(position);
    }

    /**
     * See description from super class
     */
    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so the known-password entry has id 2.
        return position;
    }

    /**
     * See description from super class
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The collapsed layout's root must itself be a TextView, because the following cast
            // treats the whole view as one.
            convertView = inflater.inflate(R.layout.spinner_hotspot_filter_view, null);
        }

        // Custom text TextView
        TextView tv = (TextView) convertView;
        tv.setText(_listData.get(position).getTitle());

        return convertView;
    }

    /**
     * See description from super class
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No holder is cached here, so each call searches the row for its image and text
            // children by id.
            convertView = inflater.inflate(R.layout.spinner_list_item_hotspot_filter_view, null);
        }

        // Icon and title views of the hotspot filter list item
        ImageView iv = (ImageView) convertView.findViewById(R.id.image_hotspot_filter);
        TextView tv = (TextView) convertView.findViewById(R.id.text_hotspot_filter);
        // Icon and title are both set on every call, so a reused row shows only the current entry.
        iv.setImageResource(_listData.get(position).getIcon());
        tv.setText(_listData.get(position).getTitle());

        return convertView;
    }

}
