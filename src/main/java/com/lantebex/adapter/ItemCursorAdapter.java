package com.lantebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemCursorAdapter extends InflatingCursorAdapter {

    /**
     * カラム識別インデックス
     */
    private int textColumn = -1;
    /**
     * ビューへの値の割り当てを行うオブジェクト
     */
    private ViewBinder viewBinder;
    /**
     * ビューのID
     */
    protected int[] viewIds;
    /**
     * カラム名
     */
    String[] columnNames;
    /**
     * カラムのインデックス
     */
    protected int[] columnIndices;
    /**
     * 文字列への変換を行うオブジェクト
     */
    private LabelProvider labelProvider;

    /**
     * @param context
     * @param layout
     * @param cursor
     * @param columnNames
     * @param viewIds
     */
    @Deprecated
    public ItemCursorAdapter(Context context, int layout, Cursor cursor,
                             String[] columnNames, int[] viewIds) {
        super(context, layout, cursor);
        this.viewIds = viewIds;
        this.columnNames = columnNames;
        findColumns(cursor, columnNames);
    }

    /**
     * カラム名の一覧とCursorのカラムを紐付ける
     *
     * @param cursor    Cursor変換オブジェクト
     * @param fromNames カラム名の一覧
     */
    private void findColumns(Cursor cursor, String[] fromNames) {
        // A null cursor leaves columnIndices null until a non-null cursor arrives through
        // swapCursor.
        if (cursor != null) {
            int count = fromNames.length;
            // The array is reused when the column count is unchanged.
            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
            }
            for (int i = 0; i < count; i++) {
                // Throws IllegalArgumentException when the cursor lacks a named column, so
                // construction or swapCursor fails.
                columnIndices[i] = cursor.getColumnIndexOrThrow(fromNames[i]);
            }
        } else {
            columnIndices = null;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewBinder binder = this.viewBinder;
        // viewIds and columnIndices pair up by index, so columnNames must be at least as long as
        // viewIds.
        final int count = viewIds.length;
        final int[] from = this.columnIndices;
        final int[] to = this.viewIds;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            // Ids with no matching view in the row are skipped.
            if (v != null) {
                boolean bound = false;

                if (binder != null) {
                    // The binder gets the first chance; if it returns false, the default binding
                    // below runs.
                    bound = binder.setViewValue(v, cursor, from[i]);
                }

                if (!bound) {
                    String text = cursor.getString(from[i]);
                    // NULL column values are shown as empty text.
                    if (text == null) {
                        text = "";
                    }

                    if (v instanceof TextView) {
                        setTextValue((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setImageValue((ImageView) v, text);
                    } else {
                        // Only TextView and ImageView subclasses can be bound by default; any
                        // other view needs a binder.
                        throw new IllegalStateException(v.getClass().getName() +
                                " is not a " +
                                " view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    /**
     * A value that parses as an int is used as a resource id; anything else is parsed as a URI.
     */
    public void setImageValue(ImageView v, String value) {
        try {
            // This code is reached only if the view is a ImageView, and the bindView
            // did not handle the binding, so we assume the value is a resource id.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            // Not a resource id, treat as URI
            v.setImageURI(Uri.parse(value));
        }
    }

    public void setTextValue(final TextView tv, final String valueString) {
        tv.setText(valueString);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Column indices are refreshed before super.swapCursor, which triggers rebinding with the
        // new cursor.
        findColumns(cursor, columnNames);
        return super.swapCursor(cursor);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // A label provider, when set, takes precedence over the other conversions.
        if (labelProvider != null) {
            return labelProvider.getLabel(cursor);
        } else if (textColumn > -1) {
            return cursor.getString(textColumn);
        } else {
            return super.convertToString(cursor);
        }
    }

    public interface ViewBinder {
        /**
         * Binds the Cursor column defined by the specified index to the specified view.
         * <p>
         * When binding is handled by this ViewBinder, this method must return true.
         * If this method returns false, the adapter will attempt to handle
         * the binding on its own.
         *
         * @param view        the view to bind the data to
         * @param cursor      the cursor to get the data from
         * @param columnIndex the column at which the data can be found in the cursor
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    public interface LabelProvider {
        CharSequence getLabel(Cursor cursor);
    }
}
