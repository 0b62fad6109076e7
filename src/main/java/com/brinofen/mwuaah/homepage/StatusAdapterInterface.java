/*
 * Declares the cursor-backed list adapter contract for status lists, adding first and last item
 * ids and a settable count.
 */
package com.brinofen.mwuaah.homepage;

import android.database.Cursor;
import android.widget.ListAdapter;

/**
 * StatusCursorAdapter接口
 * 
 */
public interface StatusAdapterInterface extends ListAdapter {

	public int getCount();

	public String getLastID();
	public String getFirstID();

	public Cursor getCursor();

	public void setCount(int count);

	public void notifyDataSetChanged();

}
