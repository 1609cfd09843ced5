/*
 * Shows the favorite sounds in a drag-sortable list with the same controller setup as the
 * all-sounds tab. onCreateView inflates the DragSortListView, attaches a DragSortController built
 * from the public flags, and publishes the view in MyApplication.tabListView. onActivityCreated
 * then calls updateFavoritesList, which refreshes every cursor and binds favoritesCursor through
 * an adapter saved in MyApplication.tabListAdapter. Unlike the all-sounds tab, it restores no
 * scroll position.
 */
package com.lantebex.myapp;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.tubemusic.youtubeenka.R;
import com.lantebex.adapter.ItemCursorAdapter;
import com.lantebex.adapter.DragSortController;

public class FavoritesFragment extends ListFragment {


    private ItemCursorAdapter adapter;
    private DragSortListView listView;
    private DragSortController dragSortController;
    /**
     * These flags are copied into the controller when onCreateView builds it, so set them before
     * the view is created.
     */
    public boolean sortEnabled;
    public boolean removeEnabled;
    public int dragInitMode;
    public int removeMode;
    public boolean dragEnabled;


    public FavoritesFragment() {
        this.sortEnabled = true;
        this.dragInitMode = DragSortController.ON_DOWN;
        this.removeEnabled = true;
        this.removeMode = DragSortController.CLICK_REMOVE;
        this.dragEnabled = true;
    }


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
     * refreshAll rebuilds favoritesCursor from rows that are both favorite and enabled, ordered by
     * position, so the list order follows the position column that drag sorting rewrites.
     */
    public void updateFavoritesList() {

        MyApplication.songDatabase.refreshAll();

        Cursor cursor = MyApplication.songDatabase.favoritesCursor;

        adapter = new ItemCursorAdapter(getActivity(), R.layout.listview_item_favorites, cursor,
                new String[] {"_id", "position", "name", "category_name"},
                new int[] {R.id.textview_listview_item_id, R.id.textview_listview_item_position,
                        R.id.textview_listview_item_name, R.id.textview_listview_item_category});

        // NOTE : DragSortListView合わせの為、以降、adapter呼び出す際はMyApplication.tabListAdapterから
        MyApplication.tabListAdapter = adapter;

        // The adapter is replaced each time, so rows bound before this call are not updated
        // through the old adapter.
        listView.setAdapter(adapter);
        // The scrollbar is drawn over the rows at the view edge instead of taking padding space.
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (DragSortListView)getListView();
        updateFavoritesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = (DragSortListView) inflater.inflate(getLayoutResource(), container, false);

        dragSortController = createDragController(listView);
        listView.setFloatViewManager(dragSortController);
        listView.setOnTouchListener(dragSortController);
        listView.setDragEnabled(dragEnabled);

        // This shares MyApplication.tabListView and tabListAdapter with AllSoundsFragment, so the
        // latest fragment to run owns both.
        MyApplication.tabListView = listView;
        return listView;
    }

}
