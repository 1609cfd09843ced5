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

    /**
     * Kept so a tapped position can be mapped to its item id and the hosting activity can be
     * reached.
     */
    private DragSortListView listView;
    /**
     * Zero until setClickSettingId is called.
     */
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
        // MISS means the tap did not land on the view with clickSettingId, so ordinary drag-sort
        // handling applies.
        int position = viewIdHitPosition(ev, clickSettingId);
        if (position == MISS) {
            return super.onSingleTapUp(ev);
        }
        // The dialog reads the row from helpSoundIndex, an index in enabledSounds, when it is
        // built; a filtered or reordered list shows the rows at other positions.
        long id = listView.getItemIdAtPosition(position);
        // If no enabled sound has this id, helpSoundIndex keeps its previous value.
        for (int i = 0; i < SongDatabase.enabledSounds.size(); i++) {
            if (Long.parseLong((String) SongDatabase.enabledSounds.get(i).get("_id")) == id) {
                SongDatabase.helpSoundIndex = i;
                break;
            }
        }
        // The list's context must be a FragmentActivity, or this cast throws ClassCastException.
        SoundHelpDialogFragment.newInstance().show(
                ((FragmentActivity) listView.getContext()).getSupportFragmentManager(), "sound_help");
        // Returning true consumes the tap, so no row click follows.
        return true;
    }
}
