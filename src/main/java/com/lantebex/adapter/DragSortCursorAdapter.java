package com.lantebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.lantebex.myapp.MyApplication;

import java.util.ArrayList;

/**
 * Base class for cursor adapters to support row removals and
 * drag-reorder.
 *
 * Reordered and removed rows are kept as a position mapping, so the
 * underlying cursor is not changed; the mapping is cleared whenever
 * the cursor changes.
 */
public abstract class DragSortCursorAdapter extends CursorListAdapter
        implements DragSortListView.DragSortListener {

    /**
     * Index mapping for list items since CursorAdapter
     * doesn't support changing data underneath itself.
     */
    private SparseIntArray positionMap = new SparseIntArray();
    /**
     * Cursor positions of removed list items
     */
    private ArrayList<Integer> removedCursorPositions = new ArrayList<Integer>();

    public DragSortCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * Both mappings describe positions in the current cursor only, so they are always dropped
     * together.
     */
    private void clearMappings() {
        positionMap.clear();
        removedCursorPositions.clear();
    }

    /**
     * Find and wipe mappings that are actually just identity mappings
     * (could clog adapter with junk).
     */
    private void removeIdentityMappings() {
        ArrayList<Integer> identities = new ArrayList<Integer>();
        for (int i = 0; i < positionMap.size(); i++) {
            if (positionMap.keyAt(i) == positionMap.valueAt(i)) {
                identities.add(positionMap.keyAt(i));
            }
        }

        for (Integer i : identities) {
            positionMap.delete(i);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Cleared after the new cursor is installed, because an old mapping applied to a new
        // cursor would show rows in the wrong order.
        clearMappings();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor result = super.swapCursor(cursor);
        clearMappings();
        return result;
    }

    /**
     * From {@link DragSortListView.DragSortListener}
     */
    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            MyApplication.songDatabase.moveSound(from, to);
            // This is the cursor position currently shown at from; a missing key means the row has
            // not moved. Example, empty map, drop(1, 3): positions 1 and 2 take cursor rows 2 and
            // 3, and position 3 takes row 1.
            int savedPosition = positionMap.get(from, from);
            if (from > to) {
                // Shift other positions down
                for (int i = from; i > to; i--) {
                    positionMap.put(i, positionMap.get(i - 1, i - 1));
                }
            } else {
                // Shift other positions up
                for (int i = from; i < to; i++) {
                    positionMap.put(i, positionMap.get(i + 1, i + 1));
                }
            }

            positionMap.put(to, savedPosition);
            // get() with a default gives the same answer for identity entries, so pruning them
            // only keeps the map small.
            removeIdentityMappings();
            notifyDataSetChanged();
        }

    }

    /**
     * From {@link DragSortListView.DragSortListener}
     *
     * Removes the item at the given position.
     */
    @Override
    public void remove(int which) {
        // The removed row is a favorite taken off the list, so its favorite flag is stored as 0.
        MyApplication.songDatabase.setFavoriteQuietly((int) getItemId(which), 0);
        // It holds cursor positions, not list positions, so a later reorder cannot redirect it.
        int positionSaved = positionMap.get(which, which);
        if (!removedCursorPositions.contains(positionSaved)) {
            // Each cursor row is counted once, so getCount drops by one per distinct row.
            removedCursorPositions.add(positionSaved);
        }
        // getCount already excludes the row just added. Example, 5 rows, empty map, remove(1):
        // size is 4, positions 1 to 3 map to rows 2 to 4, and the stale key 4 is deleted.
        int size = getCount();
        for (int i = which; i < size; i++) {
            positionMap.put(i, positionMap.get(i + 1, i + 1));
        }
        positionMap.delete(size);
        removeIdentityMappings();
        notifyDataSetChanged();
        MyApplication.updateFavoritesCount(size);
    }

    @Override
    public int getCount() {
        // Removed rows hide positions at the end of the list; the map routes the remaining
        // positions around them.
        return super.getCount() - removedCursorPositions.size();
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Every lookup translates the list position to a cursor position first.
        return super.getDropDownView(
                positionMap.get(position, position), convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(positionMap.get(position, position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(
                positionMap.get(position, position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return super.getView(positionMap.get(position, position),
                convertView, parent);

    }

}
