/*
 * Shows the playlist as a drag-sortable list. onCreateView inflates the DragSortListView, attaches
 * a controller built from the public flags and publishes the view to MyApplication.playerListView;
 * onActivityCreated then calls setupAdapter, which refreshes the song database, binds the playlist
 * cursor to row views and publishes the adapter to MyApplication.playerListAdapter. setupAdapter
 * uses listView, so it only works after the view exists.
 */
package com.lantebex.myapp;

import android.database.Cursor;
import android.support.v4.app.ListFragment;

import com.mobeta.android.dslv.DragSortListView;
import com.tubemusic.youtubeenka.R;
import com.lantebex.adapter.DragSortController;
import com.lantebex.adapter.ItemCursorAdapter;

public class YoutubeFragment extends ListFragment {

    private ItemCursorAdapter playerAdapter;
    /**
     * These flags and modes are read only when the controller is built and dragging is set in
     * onCreateView, so they must be set before the view is created to take effect.
     */
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    public boolean removeEnabled = true;
    private DragSortController dragController;
    private DragSortListView listView;
    public int removeMode = DragSortController.CLICK_REMOVE;
    public int dragInitMode = DragSortController.ON_DOWN;

    public YoutubeFragment () {
    }

    protected int getLayoutResId() {
        return R.layout.dslv_fragment_main;
    }

    public void setupAdapter() {
        MyApplication.songDatabase.refreshAll();
        Cursor cursor = MyApplication.songDatabase.loadPlaylistCursor();
        // Columns map to view ids by position: _id, position, name and category_name fill the id,
        // position, name and category text views of each row.
        this.playerAdapter = new ItemCursorAdapter(this.getActivity(), R.layout.listview_item_youtube_player, cursor, new String[]{"_id", "position", "name", "category_name"}, new int[]{R.id.textview_listview_item_id, R.id.textview_listview_item_position, R.id.textview_listview_item_name, R.id.textview_listview_item_category});
        MyApplication.playerListAdapter= playerAdapter;
        listView.setAdapter(playerAdapter);
        listView.setScrollBarStyle(DragSortListView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the list view from dslv_fragment_main to be a DragSortListView.
        listView = (DragSortListView)getListView();
        setupAdapter();
    }

    public DragSortController createDragController(DragSortListView listView){
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(sortEnabled);
        controller.setRemoveEnabled(removeEnabled);
        controller.setRemoveMode(removeMode);
        controller.setDragInitMode(dragInitMode);
        controller.setClickSettingId(R.id.click_setting);
        return controller;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        listView = (DragSortListView)inflater.inflate(getLayoutResId(), container, false);
        dragController = createDragController(listView);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        MyApplication.playerListView = listView;
        return listView;
    }
}
