// Stand-in for the map library (org.osmdroid, customised): a plain replacement that lets the
// app's map code run. It draws no tiles, only the overlays' markers.
package org.osmdroid.views.overlay;

import java.util.List;

import org.osmdroid.ResourceProxy;

/** Items whose taps go to a listener; an item without a marker gets the proxy's default one. */
public class ItemizedIconOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	public interface OnItemGestureListener<T> {
		boolean onItemSingleTapUp(int index, T item);

		boolean onItemLongPress(int index, T item);
	}

	private final OnItemGestureListener<Item> mListener;

	public ItemizedIconOverlay(List<Item> items, OnItemGestureListener<Item> listener, ResourceProxy resourceProxy) {
		super(resourceProxy.getDrawable(ResourceProxy.bitmap.marker_default), items);
		mListener = listener;
	}

	@Override
	protected boolean onTap(int index) {
		return mListener.onItemSingleTapUp(index, mItems.get(index));
	}
}
