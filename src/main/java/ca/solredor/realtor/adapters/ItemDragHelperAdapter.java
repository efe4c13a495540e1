/*
 * Lets a drag helper report a row moved from one position to another.
 */
package ca.solredor.realtor.adapters;

public interface ItemDragHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
}
