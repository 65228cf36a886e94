/*
 * Immutable pair of a title and an int icon value, fixed by the constructor and read through
 * getters.
 */
package com.dalvivia.elvavan.model.pojo;

public final class SpinnerNavItem {
    // icon ressource
	private int _icon;
    // title of the spinner item
    private String _title;

	public SpinnerNavItem(String title, int icon){
		this._title = title;
		this._icon = icon;
	}

    public String getTitle(){
        return this._title;
    }
	public int getIcon(){
		return this._icon;
	}
}
