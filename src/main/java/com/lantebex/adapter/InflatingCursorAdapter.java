/*
 * Inflates one layout resource into each row and drop-down row of a drag-sort cursor adapter. The
 * resource comes from the constructor, and both newView and newDropDownView use it. newView
 * inflates without attaching the view to the parent. If that inflation runs out of memory or
 * throws InflateException, it logs, finishes the main activity when one is set, and ends the
 * process.
 */
package com.lantebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantebex.myapp.MyApplication;

public abstract class InflatingCursorAdapter extends DragSortCursorAdapter {

    private int layoutResource;
    private int inflatedLayoutId;
    private LayoutInflater inflater;

    /**
     * @param context        アプリケーションコンテキスト
     * @param layoutResource レイアウト
     * @param cursor         SQLiteDatabaseのカーソル
     */
    @Deprecated
    public InflatingCursorAdapter(Context context, int layoutResource,
                                  Cursor cursor) {

        super(context, cursor);
        // Both fields get the same value, so list rows and drop-down rows inflate the same layout.
        this.layoutResource = inflatedLayoutId
                = layoutResource;
        inflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        try {
            // attachToRoot is false because the list attaches the returned row itself. The parent
            // is passed so that the layout root's layout parameters are resolved against it.
            return inflater.inflate(inflatedLayoutId, parent, false);
        } catch (OutOfMemoryError e) {
            // リソースを確保できない
            Log.e("mylog", "■■Error A001");
            // Both branches end the process. The null return only satisfies the method's return
            // type, since System.exit does not return normally.
            if (MyApplication.mainActivity == null) {
                System.exit(0);
                return null;
            } else {
                MyApplication.mainActivity.finish();
                System.exit(0);
                return null;
            }
        } catch (InflateException e) {
            // リソースを確保できない
            Log.e("mylog", "■■Error A002");
            if (MyApplication.mainActivity == null) {
                System.exit(0);
                return null;
            } else {
                MyApplication.mainActivity.finish();
                System.exit(0);
                return null;
            }
        }
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResource, parent, false);
    }
}
