/*
 * Shows the enabled sounds in a drag-sortable list and binds the shared database cursor to it.
 * onCreateView inflates the DragSortListView, builds a DragSortController from the public flags
 * set in the constructor, installs it as float-view manager and touch listener, and publishes the
 * view in MyApplication.tabListView. onActivityCreated then takes the list view back and calls
 * updateAllSoundsList. That method refreshes every database cursor and binds enabledCursor through
 * a new adapter stored in MyApplication.tabListAdapter. When the new-label or jump feature is on,
 * it also scrolls once to MyApplication.pendingScrollIndex.
 */
package com.lantebex.myapp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.tubemusic.youtubeenka.R;
import com.lantebex.adapter.ItemCursorAdapter;
import com.lantebex.adapter.DragSortController;

public class AllSoundsFragment extends ListFragment {


    private ItemCursorAdapter adapter;
    private DragSortListView listView;
    private DragSortController dragSortController;
    /**
     * The controller receives these values when onCreateView builds it, so they must be set before
     * the view is created; changing them afterwards does not reach an existing controller by
     * itself.
     */
    public boolean sortEnabled;
    public boolean removeEnabled;
    public int dragInitMode;
    public int removeMode;
    public boolean dragEnabled;


    public AllSoundsFragment() {
        this.sortEnabled = true;
        this.dragInitMode = DragSortController.ON_DOWN;
        this.removeEnabled = true;
        this.removeMode = DragSortController.CLICK_REMOVE;
        this.dragEnabled = true;
    }


    /**
     * Gives the controller the ids of the row child views that act as drag handle, remove button
     * and setting button, so each row layout must contain views with these ids.
     */
    public DragSortController createDragController(DragSortListView listView) {
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(sortEnabled);
        controller.setRemoveEnabled(removeEnabled);
        controller.setDragInitMode(dragInitMode);
        controller.setRemoveMode(removeMode);
        controller.setClickSettingId(R.id.click_setting);
        return controller;
    }

    protected int getLayoutResource() {
        return R.layout.dslv_fragment_main;
    }

    /**
     * refreshAll re-queries every cursor first, so the enabledCursor read here is the fresh one;
     * the adapter maps _id, position, name and category_name, in that order, to the four row
     * TextViews.
     */
    public void updateAllSoundsList() {
        MyApplication.songDatabase.refreshAll();

        Cursor cursor = MyApplication.songDatabase.enabledCursor;

        adapter = new ItemCursorAdapter(getActivity(), R.layout.listview_item_all_sounds, cursor,
                new String[] {"_id", "position", "name", "category_name"},
                new int[] {R.id.textview_listview_item_id, R.id.textview_listview_item_position,
                        R.id.textview_listview_item_name, R.id.textview_listview_item_category});

        // NOTE : DragSortListView合わせの為、以降、adapter呼び出す際はMyApplication.tabListAdapterから
        MyApplication.tabListAdapter = adapter;

        // The scroll below runs after the adapter is set, so the index refers to rows of the new
        // cursor.
        listView.setAdapter(adapter);

        // Restore the selection only when one was requested
        if(!MyApplication.isNewLabelEnabled && !MyApplication.isJumpEnabled)
            return;

        // Indexes 0 and -1 are both skipped. For example, pendingScrollIndex 3 with 10 enabled
        // sounds puts row 3 at the top, and it is then reset so a later refresh does not jump
        // again.
        if(MyApplication.pendingScrollIndex > 0
                && MyApplication.pendingScrollIndex < MyApplication.songDatabase.enabledSounds.size()) {

            try {
                listView.setSelectionFromTop(MyApplication.pendingScrollIndex, 0);
                MyApplication.pendingScrollIndex = -1; // 実質、１回限り
            }
            catch (Exception ex) {
                Log.e("mylog", "■■Error 5001");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before updateAllSoundsList, which uses listView; getListView returns the view
        // inflated in onCreateView.
        listView = (DragSortListView)getListView();
        updateAllSoundsList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root is cast directly, so dslv_fragment_main must have a DragSortListView as
        // its root view.
        listView = (DragSortListView) inflater.inflate(getLayoutResource(), container, false);

        dragSortController = createDragController(listView);
        listView.setFloatViewManager(dragSortController);
        listView.setOnTouchListener(dragSortController);
        listView.setDragEnabled(dragEnabled);

        // FavoritesFragment writes the same static field, so it holds the list of whichever
        // fragment created its view last.
        MyApplication.tabListView = listView;
        return listView;
    }

}
