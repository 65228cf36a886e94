// Stand-in for android-maps-extensions' MapFragment: an android.app.Fragment whose view is a plain
// FrameLayout holding the map's markers. Like a real map, it reports a first camera change once
// its view is laid out.
package com.androidmapsextensions;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        map = new GoogleMap(view);
        view.post(map::reportCameraChange);
        return view;
    }

    public GoogleMap getExtendedMap() {
        return map;
    }

    public GoogleMap getMap() {
        return map;
    }
}
