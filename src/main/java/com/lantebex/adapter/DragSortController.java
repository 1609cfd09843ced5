package com.lantebex.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;
import com.lantebex.myapp.SongDatabase;
import com.lantebex.mydialog.SoundHelpDialogFragment;

/**
 * The lists' drag-sort controller. Besides dragging and click-remove, a tap on the setting view
 * of a row opens the help dialog for that row.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

    private DragSortListView listView;
    private int clickSettingId;

    public DragSortController(DragSortListView listView) {
        super(listView);
        this.listView = listView;
    }

    public void setClickSettingId(int id) {
        clickSettingId = id;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        int position = viewIdHitPosition(ev, clickSettingId);
        if (position == MISS) {
            return super.onSingleTapUp(ev);
        }
        // The dialog reads the row from lastCategoryIndex when it is built.
        SongDatabase.lastCategoryIndex = position - listView.getHeaderViewsCount();
        SoundHelpDialogFragment.newInstance().show(
                ((FragmentActivity) listView.getContext()).getSupportFragmentManager(), "sound_help");
        return true;
    }
}
