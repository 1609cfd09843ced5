/*
 * Binds a database cursor to a list of song rows. The BaseAdapter methods move mCursor to the
 * requested position and read from it. getView builds each row with the subclass's newView and
 * bindView, then fills in the counter time, new label, thumbnail, favorite button and position
 * number. Cursor replacement goes through swapCursor, which moves the content and data-set
 * observers to the new cursor and notifies the list; changeCursor also closes the old cursor.
 * Clicks on a row store its id as playingId in the shared MyApplication state, then open a dialog
 * or start playback. The favorite button toggles the stored favorite flag and reloads the cursor
 * for the current tab.
 */
package com.lantebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.squareup.picasso.Picasso;
import com.tubemusic.youtubeenka.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.ToastHelper;
import com.lantebex.myapp.SongDatabase;
import com.lantebex.mydialog.MyTextView;

import java.util.HashSet;

public abstract class CursorListAdapter extends BaseAdapter implements Filterable, CursorFilter.CursorFilterClient {
    /**
     * False while there is no cursor or the cursor has reported invalidation. In that state
     * getCount returns 0 and getView throws.
     */
    protected boolean mDataValid;
    protected boolean mAutoRequery;
    protected Cursor mCursor;
    protected Context mContext;
    /**
     * Index of the _id column in mCursor, or -1 without a cursor. getItemId reads row ids from it.
     */
    protected int mRowIdColumn;

    protected ChangeObserver mChangeObserver;
    protected DataSetObserver mDataSetObserver;

    protected CursorFilter mFilter;
    protected FilterQueryProvider mFilterQueryProvider;

    /**
     * These view fields are overwritten for every row that getView builds, so they only refer to
     * the most recently bound row.
     */
    private TextView mPositionView;

    private LinearLayout mIconAreaLayout;

    private ImageView mSoundIconView;

    private LinearLayout mPlayDataLayout;
    private TextView mCounterTimeView;
    private TextView mItemNameView;
    private ImageView mFavoriteButton;
    private ImageView mRemoveButton;
    private ImageView mNewLabelView;

    /**
     * Both colors are loaded in init. The queue color marks the row whose id equals playingId, and
     * the normal color is used for every other row.
     */
    private int mNormalBackgroundColor = 0;
    private int mQueueBackgroundColor = 0;

    private int mDefaultIndex = 0;
    private String mCounterTimeText = "";
    private int mReserveValue = 0;

    /**
     * _id of the row that getView built most recently.
     */
    private Integer mCurrentId = 0;
    private int mLastPosition = 0;

    /**
     * Each listener is shared by all rows and reads the row id from the clicked view's tag rather
     * than capturing it.
     */
    private ItemClickListener mIconClickListener = new ItemClickListener();
    private BlankClickListener mRemoveClickListener = new BlankClickListener();
    private SelectClickListener mSelectClickListener = new SelectClickListener();
    private FavoriteClickListener mFavoriteClickListener = new FavoriteClickListener();
    private IdleClickListener mNoOpClickListener = new IdleClickListener();

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);
    public abstract void bindView(View view, Context context, Cursor cursor);

    /**
     * Reads the reserve2 column of the row the cursor is on, so getView must move the cursor to
     * this row first.
     */
    private void setCounterTime(View view, int position) {
        mCounterTimeView = (TextView) view.findViewById(R.id.textview_listview_item_counter_time);
        mCounterTimeText = mCursor.getString(mCursor.getColumnIndex("reserve2"));
        mCounterTimeView.setText(mCounterTimeText);
    }//end method setCounterTime


    /**
     * Only currentTab 0 or 1 touches a button, and any other value leaves the row as it is. A
     * layout without the button is skipped.
     */
    private void bindFavoriteButton(View view,int id, int position) {
        if (MyApplication.currentTab == 0) {
            // On tab 0 the favorite state is drawn on the click_remove view, and no click listener
            // is set on it here.
            mRemoveButton = (ImageView) view.findViewById(R.id.click_remove);
            if (mRemoveButton == null) {
                return;
            }
            mRemoveButton.setTag(id);
            // isFavorite reads mCursor, which getView has left at this row.
            if (isFavorite()) {
                mRemoveButton.setBackgroundResource(R.drawable.image_icon_favorite_full);
            } else {
                mRemoveButton.setBackgroundResource(R.drawable.image_icon_favorite_empty);
            }
        }
        if (MyApplication.currentTab == 1) {
            mFavoriteButton = (ImageView) view.findViewById(R.id.click_favorite);
            if (mFavoriteButton == null) {
                return;
            }
            // The tag carries the row _id, which FavoriteClickListener reads back on click.
            mFavoriteButton.setTag(id);
            mFavoriteButton.setOnClickListener(mFavoriteClickListener);
            if (isFavorite()) {
                mFavoriteButton.setBackgroundResource(R.drawable.image_icon_favorite_full);
            } else {
                mFavoriteButton.setBackgroundResource(R.drawable.image_icon_favorite_empty);
            }
        }
    }//end method bindFavoriteButton


    /**
     * Builds a thumbnail URL from the row's file column and lets Picasso load it into the icon
     * view asynchronously.
     */
    private void bindSoundIcon(View view, int position) {
        mSoundIconView = (ImageView) view.findViewById(R.id.imageview_listview_item_sound_icon);
        String file = mCursor.getString(mCursor.getColumnIndex("file"));
        Picasso.get().load(MyApplication.getThumbnailUrl(file)).into(mSoundIconView);
    }//end method bindSoundIcon


    /**
     * Does nothing while isNewLabelEnabled is false or when the layout has no label.
     */
    private void bindNewLabel(View view, int id, int position) {
        if (!MyApplication.isNewLabelEnabled) {
            return;
        }
        mNewLabelView = (ImageView) view.findViewById(R.id.imageview_listview_item_new_label);
        if (mNewLabelView == null) {
            return;
        }
        // category_id1 is stored as text and parsed here, so a non-numeric value throws
        // NumberFormatException.
        int categoryId1 = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("category_id1")));
        // For example, with newLabelMinCategoryId 100 the label shows for category_id1 100 or 120 and is
        // hidden for 99.
        if (categoryId1 >= MyApplication.newLabelMinCategoryId) {
            mNewLabelView.setVisibility(View.VISIBLE);
        } else {
            mNewLabelView.setVisibility(View.INVISIBLE);
        }
    }//end method bindNewLabel


    /**
     * Shows a 1-based row number; for example, position 0 shows "1". Layouts without this view are
     * skipped.
     */
    private void bindPosition(View view, int position) {
        mPositionView = (TextView) view.findViewById(R.id.textview_listview_item_position_show);
        if (mPositionView != null) {
            mPositionView.setText(String.valueOf(position + 1));
        }
    }//end method bindPosition

    /**
     * Serves CursorFilter, which compares the filtered cursor with this one.
     */
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * CursorFilter calls this from performFiltering. Without a provider it returns the shown
     * cursor, which publishResults then ignores.
     */
    public Cursor runQuery(CharSequence constraint) {
        if (mFilterQueryProvider != null) {
            return mFilterQueryProvider.runQuery(constraint);
        }
        return mCursor;
    }

    /**
     * Passes flag 1, so auto requery is on, and init also registers both observers.
     */
    @Deprecated
    public CursorListAdapter(Context context, Cursor c) {
        init(context, c, 1);
    }

    // flags: 1 = auto requery, 2 = register content observer
    void init(Context context, Cursor c, int flags) {
        // Auto requery depends on change notifications, so bit 1 forces bit 2 on; for example,
        // flags 1 becomes 3.
        if ((flags & 1) == 1) {
            flags |= 2;
            mAutoRequery = true;
        } else {
            mAutoRequery = false;
        }
        boolean cursorPresent = c != null;
        mCursor = c;
        mDataValid = cursorPresent;
        mContext = context;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column.
        mRowIdColumn = cursorPresent ? c.getColumnIndexOrThrow(BaseColumns._ID) : -1;
        if ((flags & 2) == 2) {
            mChangeObserver = new ChangeObserver();
            mDataSetObserver = new MyDataSetObserver();
        } else {
            mChangeObserver = null;
            mDataSetObserver = null;
        }
        // Observers are attached only to a non-null cursor. Later cursors get them through
        // swapCursor.
        if (cursorPresent) {
            if (mChangeObserver != null) c.registerContentObserver(mChangeObserver);
            if (mDataSetObserver != null) c.registerDataSetObserver(mDataSetObserver);
        }
        mNormalBackgroundColor = mContext.getResources().getColor(R.color.listveiw_background_color_normal);
        mQueueBackgroundColor = mContext.getResources().getColor(R.color.listveiw_background_color_queue_running);
        // The colors are copied into static MyApplication fields, where code outside this adapter
        // can read them.
        MyApplication.normalBackgroundColor = mNormalBackgroundColor;
        MyApplication.queueBackgroundColor = mQueueBackgroundColor;
    }

    /**
     * A swap to the cursor already shown returns null, so in that case nothing is closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Returns the previous cursor without closing it. It returns null when newCursor is already
     * current, and then no observer changes or notifications happen.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            // The observers leave the old cursor before joining the new one, so the old cursor's
            // later changes no longer reach this adapter.
            if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
            if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
            if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
            mRowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    /**
     * Drop-down rows use the same view as list rows.
     */
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent);
    }

    /**
     * ChangeObserver calls this. The requery result becomes mDataValid, so a failed requery makes
     * getCount return 0 until the data is valid again.
     */
    protected void onContentChanged() {
        if (mAutoRequery && mCursor != null && !mCursor.isClosed()) {
            mDataValid = mCursor.requery();
        }
    }

    /**
     * Returns the cursor object's toString, not a column value. A null cursor gives an empty
     * string.
     */
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Reads the favorite column at the cursor's current row and is true only for exactly 1.
     */
    public boolean isFavorite() {
        return mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1;
    }//end method isFavorite


    /**
     * loadPending is cleared first, even on the early return. When nothing is playing, it reloads
     * the song list, finds the index of playingId and falls back to the first result when that
     * index is out of range. It then updates the highlight, scroll, title, playback flags and
     * icon, resets playedIds, and plays the video only when drawerLayout exists.
     */
    public void playCurrentTrack() {
        MyApplication.loadPending = false;
        if (MyApplication.isPlaying) {
            return;
        }

        int sid = MyApplication.playingId;
        MyApplication.isAutoNextEnabled = false;//中止自动播放下一曲功能
        MyApplication.reloadSongList();
        MyApplication.findIndexById(sid);
        // For example, a currentIndex of -1, or one past the end of searchResults, takes the else
        // branch.
        if (MyApplication.currentIndex > -1 && MyApplication.currentIndex < SongDatabase.searchResults.size()) {
            MyApplication.currentVideoFile = (String) SongDatabase.searchResults.get(MyApplication.currentIndex).get("file");
        } else {//播放播放列表中的第1件
            // This branch requires searchResults to have at least one entry.
            MyApplication.currentVideoFile = (String) SongDatabase.searchResults.get(0).get("file");
            MyApplication.currentIndex = 0;
        }
        MyApplication.updatePlayerListHighlight();

        if (MyApplication.currentIndex > -1 && MyApplication.currentIndex < SongDatabase.searchResults.size() && null != MyApplication.playerListView) {
            MyApplication.playerListView.setSelectionFromTop(MyApplication.currentIndex, 0);//让正在播放的曲目在顶行显示
        }
        MyApplication.updateTitle();
        MyApplication.isPaused = false;
        MyApplication.playbackProgress = 0;
        MyApplication.isPlaying = true;
        MyApplication.updatePlayPauseIcon();
        MyApplication.playedIds = new HashSet<>();
        if (MyApplication.drawerLayout != null) {
            MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
            MyApplication.playCurrentVideo();
        }
    }//end method playCurrentTrack

    //显示提示的对话框
    public void showHintDialog() {
        DialogPlus dialog = DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new ViewHolder(R.layout.dialog_hint))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        playCurrentTrack();
                        if (MyApplication.noNeedHint) {
                            MyApplication.saveNoNeedHint();
                        }
                        return;
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        final TextView mTextViewForClick;
                        final View mHintCheckedImage;
                        switch (view.getId()) {
                            case R.id.dialog_plus_yes://关闭对话框
                                mTextViewForClick = (TextView) view;
                                mTextViewForClick.setTextColor(Color.WHITE);
                                mTextViewForClick.setBackgroundColor(MyApplication.mainActivity.getResources().getColor(R.color.dialog_confirm_button_pressed));
                                dialog.dismiss();
                                break;
                            // The check image toggles its own mark and noNeedHint.
                            case R.id.image_dialog_hint_checked:
                                mHintCheckedImage = view;
                                if (MyApplication.noNeedHint) {
                                    mHintCheckedImage.setBackground(null);
                                    MyApplication.noNeedHint = false;
                                } else {
                                    mHintCheckedImage.setBackgroundResource(R.drawable.image_dialog_hint_yes);
                                    MyApplication.noNeedHint = true;
                                }//end if
                                break;
                            case R.id.dialog_exit_no_remind_again:
                            // The label and box have no mark of their own, so they look up the
                            // check image in the dialog and toggle it the same way.
                            case R.id.image_dialog_hint_box:
                                mHintCheckedImage = dialog.findViewById(R.id.image_dialog_hint_checked);
                                if (MyApplication.noNeedHint) {
                                    mHintCheckedImage.setBackground(null);
                                    MyApplication.noNeedHint = false;
                                } else {
                                    mHintCheckedImage.setBackgroundResource(R.drawable.image_dialog_hint_yes);
                                    MyApplication.noNeedHint = true;
                                }//end if
                                break;
                        }
                    }
                })
                .create();
        try {
            dialog.show();
        } catch (OutOfMemoryError e) {
            Log.e("mylog", "■■Error 6002");
            if (MyApplication.mainActivity != null) {
                MyApplication.mainActivity.finish();
            }
            System.exit(0);
        }
    }//end method showHintDialog


    /**
     * Any dismissal, not only the yes button, parses MyApplication.aliveText as a URI and starts
     * an ACTION_VIEW activity for it.
     */
    public void showNewSiteDialog() {
        DialogPlus dialog = DialogPlus.newDialog(MyApplication.mainActivity)
                .setContentHolder(new ViewHolder(R.layout.dialog_go_to_new_site))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(MyApplication.aliveText));
                        mContext.startActivity(intent);
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        final TextView mButton;
                        switch (view.getId()) {
                            // The confirm button is recolored as pressed before the dialog is
                            // dismissed.
                            case R.id.dialog_exit_app_yes:
                                mButton = (TextView) view;
                                mButton.setTextColor(Color.WHITE);
                                mButton.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_confirm_button_pressed));
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        try {
            dialog.show();
        } catch (OutOfMemoryError e) {
            Log.e("mylog", "■■Error 6004");
            if (MyApplication.mainActivity != null) {
                MyApplication.mainActivity.finish();
            }
            System.exit(0);
        }
    }//end method showNewSiteDialog


    /**
     * Reports no rows while the data is invalid or no cursor is set.
     */
    public int getCount() {
        if (mDataValid && mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }//end method getCount

    /**
     * Unlike getView, this reuses convertView and returns null while the data is invalid.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (mDataValid) {
            mCursor.moveToPosition(position);
            View v;
            if (convertView == null) {
                v = newDropDownView(mContext, mCursor, parent);
            } else {
                v = convertView;
            }
            bindView(v, mContext, mCursor);
            return v;
        } else {
            return null;
        }
    }

    /**
     * Creates the filter on first use and returns that one instance afterwards.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CursorFilter(this);
        }
        return mFilter;
    }

    /**
     * Returns the cursor itself, positioned at the row. A caller must read it before any other
     * call moves the cursor.
     */
    public Object getItem(int position) {
        if (mDataValid && mCursor != null) {
            mCursor.moveToPosition(position);
            return mCursor;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for a position the cursor cannot reach or when there is no valid data.
     */
    public long getItemId(int position) {
        if (mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                return mCursor.getLong(mRowIdColumn);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }//end method getItemId

    /**
     * convertView is ignored, and every call inflates and binds a new view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        // Every helper below reads mCursor, so the cursor must stay at this position until the
        // method returns.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View v = null;
        try
        {
            v = newView(mContext, mCursor, parent);
            bindView(v, mContext, mCursor);
        } catch (OutOfMemoryError e) {
            Log.e("mylog", "■■Error 6001");
            if (MyApplication.mainActivity != null) {
                MyApplication.mainActivity.finish();
            }
            System.exit(0);
        }

        mCurrentId = mCursor.getInt(mCursor.getColumnIndex("_id"));
        v.setTag(mCurrentId);

        // The row that is playing gets the queue color, and other rows get the normal color.
        v.setBackgroundColor((MyApplication.playingId == mCurrentId) ? mQueueBackgroundColor : mNormalBackgroundColor);

        final int id = mCurrentId;
        // The layout from newView must contain both the icon area and the play-data area. Both
        // share ItemClickListener, which reads the id from their tags.
        mIconAreaLayout = (LinearLayout) v.findViewById(R.id.linearlayout_listview_icon_area);
        mIconAreaLayout.setTag(id);
        mIconAreaLayout.setOnClickListener(mIconClickListener);

        mPlayDataLayout = (LinearLayout) v.findViewById(R.id.linearlayout_listview_play_data);
        mPlayDataLayout.setTag(id);
        mPlayDataLayout.setOnClickListener(mIconClickListener);
        setCounterTime(v, position);
        bindNewLabel(v, id, position);
        bindSoundIcon(v, position);
        // The name view is cast to MyTextView and tagged with the row id.
        mItemNameView = (MyTextView) v.findViewById(R.id.textview_listview_item_name);
        mItemNameView.setTag(id);
        bindFavoriteButton(v, id, position);
        bindPosition(v, position);
        return v;
    }//end method getView

    /**
     * Ids come from the _id column through getItemId.
     */
    public boolean hasStableIds() {
        return true;
    }//end method hasStableIds

    /**
     * The tag holds the row _id as an Integer, and a view without a tag throws
     * NullPointerException on unboxing. playingId and the highlight are set before the checks, so
     * the row is marked even when a dialog opens instead of playback. The new-site dialog takes
     * precedence over the hint.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            MyApplication.playingId = (Integer) view.getTag();
            MyApplication.updateListHighlight();
            if (MyApplication.hasNewSite) {
                showNewSiteDialog();
                return;
            }

            // The hint shows only when it is not suppressed and playerInitState is not -1. Playback is
            // then left to the hint dialog's callback.
            if (!(MyApplication.noNeedHint) && MyApplication.playerInitState > -1) {
                showHintDialog();//弹出提示框
                return;
            }//end if

            playCurrentTrack();
        }//end method onClick
    }//end class ItemClickListener


    /**
     * Stores the LinearLayout_listview_item tag found from the root view as selectedPosition, or
     * -1 when that layout is absent, and stores the value from showHintDialogHelper as
     * selectedTab.
     */
    class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            ((Integer) view.getTag()).intValue();
            LinearLayout linearLayout = (LinearLayout) view.getRootView().findViewById(R.id.LinearLayout_listview_item);
            SongDatabase.selectedPosition = (linearLayout != null) ? (Integer) (linearLayout.getTag()) : -1;
            SongDatabase.selectedTab = MyApplication.showHintDialogHelper();
        }//end method onClick
    }//end class SelectClickListener


    /**
     * The tag holds the row _id. The favorite value written depends on selectedFavorite, which is read
     * after selectSoundById.
     */
    class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            int soundId = (Integer) view.getTag();
            MyApplication.songDatabase.selectSoundById(soundId);
            // selectedFavorite is text. "0" means not a favorite, so the click stores 1 and fills
            // the icon; any other value stores 0 and empties it.
            if (Integer.parseInt(MyApplication.selectedFavorite) == 0) {
                view.setBackgroundResource(R.drawable.image_icon_favorite_full);
                MyApplication.songDatabase.setFavoriteAndRefresh(soundId, 1);
                ToastHelper.showToast(mContext, MyApplication.selectedSoundName + " " + mContext.getResources().getString(R.string.listview_item_favorite_add), Toast.LENGTH_SHORT);
            } else {
                view.setBackgroundResource(R.drawable.image_icon_favorite_empty);
                MyApplication.songDatabase.setFavoriteAndRefresh(soundId, 0);
                ToastHelper.showToast(mContext, MyApplication.selectedSoundName + " " + mContext.getResources().getString(R.string.listview_item_favorite_remove), Toast.LENGTH_SHORT);
            }

            // A search cursor replaces and closes the one shown. swapCursor does not close the
            // replaced cursor, and a swap to the cursor already shown sends no notify.
            if( MyApplication.currentTab == 1) {
                Cursor cursor;
                if (MyApplication.searchQuery.length() > 0) {
                    cursor = MyApplication.songDatabase.searchSounds(MyApplication.searchQuery);
                    CursorListAdapter.this.changeCursor(cursor);
                }else{
                    CursorListAdapter.this.swapCursor( SongDatabase.enabledCursor );
                }
            }
            // The favorites tab switches to the shared favorites cursor.
            if( MyApplication.currentTab == 0 )
                CursorListAdapter.this.swapCursor( SongDatabase.favoritesCursor );
        }//end method onClick

    }//end class FavoriteClickListener


    /**
     * Ignores clicks.
     */
    class BlankClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) { }
    }

    /**
     * Ignores clicks.
     */
    class IdleClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) { }
    }

    /**
     * The Handler binds to the looper of the thread that constructs the adapter, and onChange runs
     * on that thread. deliverSelfNotifications returns true, so changes reported through the same
     * cursor also lead to a requery.
     */
    @SuppressWarnings("deprecation")
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    /**
     * Copies the cursor's data-set state into mDataValid and passes it on to the list's observers.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

}//end class CursorListAdapter
