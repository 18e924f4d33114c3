/*
 * Callback pair a list adapter implements to react when a row moves between positions or is
 * dismissed at one.
 */
package walking.nackon.com.superalarmmanager;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
