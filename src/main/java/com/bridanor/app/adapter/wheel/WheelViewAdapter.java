package com.bridanor.app.adapter.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * getItem and getEmptyItem may be handed a previously used convertView, so implementations must
 * set every displayed field rather than assume a fresh view. Observers registered here are the
 * ones to notify when the adapter's data changes.
 */
public interface WheelViewAdapter {
	 /**

     * Gets items count

     * @return the count of wheel items

     */

    public abstract int getItemsCount();

    /**

     * Gets a wheel item by index.

     * @param index the item index

     * @param convertView the old view to reuse if possible

     * @param parent the parent that this view will eventually be attached to

     * @return the wheel item view

     */

    public abstract View getItem(int index, View convertView, ViewGroup parent);

    /**

     * Gets a view that can be showed as empty item.

     * @param convertView the old view to reuse if possible

     * @param parent the parent that this view will eventually be attached to

     * @return the empty item view

     */

    public abstract View getEmptyItem(View convertView, ViewGroup parent);

    /**

     * Register an observer that is called when changes happen to the data used by this adapter.

     * @param observer the object that gets notifications

     */

    public abstract void registerDataSetObserver(DataSetObserver observer);

    /**

     * Unregister an observer that has previously been registered with this

     * adapter via {@link #registerDataSetObserver}.

     * @param observer the object to unregister

     */

    public abstract void unregisterDataSetObserver(DataSetObserver observer);

}
