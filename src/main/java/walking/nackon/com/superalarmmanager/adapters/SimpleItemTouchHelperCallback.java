/*
 * Connects an ItemTouchHelper to the list adapter. The helper reports gestures here, and each one
 * is forwarded with the row's adapter position to the ItemTouchHelperAdapter, which does the
 * actual reordering and removal.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import walking.nackon.com.superalarmmanager.ItemTouchHelperAdapter;

/**
 * Long-press drags move a row up or down, swipes to either side remove it.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags only go vertically; swipes go horizontally in either direction.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move is accepted, so the drag continues from the
        // target row.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored, so both sides remove the row.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
