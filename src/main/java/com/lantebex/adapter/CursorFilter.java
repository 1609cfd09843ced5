/*
 * Runs filtering for an adapter that implements the nested client interface. performFiltering asks
 * the client for a cursor matching the constraint, and publishResults passes that cursor back only
 * when it is non-null and differs from the one already shown.
 */
package com.lantebex.adapter;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    CursorFilterClient mAdapter;

    CursorFilter(CursorFilterClient adapter) {
        mAdapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mAdapter.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mAdapter.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mAdapter.getCursor();
        // A null result keeps the shown cursor. When runQuery has no provider, it returns the
        // current cursor, so this check skips that case.
        if (results.values != null && results.values != oldCursor) {
            mAdapter.changeCursor((Cursor) results.values);
        }
    }

    interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);
        Cursor runQuery(CharSequence constraint);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

}//end class CursorFilter
