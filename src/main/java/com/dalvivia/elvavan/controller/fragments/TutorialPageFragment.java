/*
 * Builds tutorial pages, each inflating the layout whose id createFragment stores in the
 * fragment's arguments, so a recreated page can rebuild from those arguments.
 */
package com.dalvivia.elvavan.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPageFragment extends Fragment
{
    private static final String EXTRA_LAYOUT_ID = "TutorialPageFragment.layout_id";

	static public TutorialPageFragment createFragment( int layout_id )
	{
        TutorialPageFragment f_tutorial_page = new TutorialPageFragment();

		// A newly built fragment has no arguments yet, so a bundle is created and attached before
		// the id is stored.
		Bundle args = f_tutorial_page.getArguments();
		if( args == null ){
			args = new Bundle();
			f_tutorial_page.setArguments( args );
		}
		args.putInt( EXTRA_LAYOUT_ID, layout_id );

		return f_tutorial_page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();

		int layout_id = args.getInt( EXTRA_LAYOUT_ID );
        return inflater.inflate( layout_id, container, false );
	}
}
