/*
 * Robolectric tests of the main screen's two tabs, their search, favorites and drag order, the row
 * help dialog and the playing-row highlight, followed by tests of justified text drawing and
 * SongDatabase's position rules. Most tests start the app through TestApp.start() and act on real
 * views. Helper methods turn adapters and query results into comma-joined id strings, so each
 * check compares one string. Each action is followed by TestApp.run(1000) before its asserts. The
 * last two tests build a database directly, without an activity.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.lantebex.adapter.ItemCursorAdapter;
import com.lantebex.mydialog.MyTextView;
import com.tubemusic.youtubeenka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * h800dp gives a tall window; row() can only reach rows that are laid out as list children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainListsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called before every test, since the app's state lives in the static fields of
        // MyApplication.
        TestApp.reset();
    }

    private static String ids(ListAdapter a) {
        StringBuilder s = new StringBuilder();
        // For example, an adapter over ids 0, 2 and 5 gives 0,2,5.
        for (int i = 0; i < a.getCount(); i++) s.append(i > 0 ? "," : "").append(a.getItemId(i));
        return s.toString();
    }

    private static String query(String sql) {
        Cursor c = MyApplication.songDatabase.getDatabase().rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.isFirst() ? "" : ",").append(c.getString(0));
        c.close();
        return s.toString();
    }

    private static String favorites() {
        // Ordered by stored position, so comparing it with ids(adapter) checks that the list order
        // was saved.
        return query("SELECT _id FROM sounds WHERE favorite = 1 ORDER BY position");
    }

    private static View row(int pos) {
        ListView list = MyApplication.tabListView;
        // Subtracting the first visible position turns an adapter position into a child index;
        // child 0 is the row's content view.
        return ((ViewGroup) list.getChildAt(pos - list.getFirstVisiblePosition())).getChildAt(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int background(View v, int id) {
        // Gives the drawable resource that the background was created from, read through its
        // Robolectric shadow.
        return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int color(int id) {
        return main.getResources().getColor(id);
    }

    private static void tap(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up 50 ms apart, sent through the root view, so the gesture handling of
        // DragSortController sees a tap; performClick would not reach onSingleTapUp.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.run(1000);
    }

    private void click(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        TestApp.run(1000);
    }

    private FloatingSearchView type(String query) throws InterruptedException {
        FloatingSearchView search = main.findViewById(R.id.floating_search_view);
        search.setSearchText(query);
        TestApp.run(1000);
        return search;
    }

    @Test
    public void tabsListTheirRowsWithCountsAndSwitch() throws Exception {
        main = TestApp.start();
        TextView all = main.findViewById(R.id.textview_all_sounds_tab);
        TextView fav = main.findViewById(R.id.textview_favorites_tab);
        // The all tab holds 11 rows, and id 4 is not among them.
        assertEquals("All videos (11)", all.getText().toString());
        assertEquals("Favorites (4)", fav.getText().toString());
        assertEquals("0,1,2,3,5,6,7,8,9,10,11", ids(MyApplication.tabListAdapter));
        assertEquals(color(R.color.text_tab_selected), all.getCurrentTextColor());
        assertEquals(color(R.color.text_tab_unselected), fav.getCurrentTextColor());
        View r = row(1);
        assertEquals("雨の夜汽車", text(r, R.id.textview_listview_item_name));
        assertEquals("南條 ひろし", text(r, R.id.textview_listview_item_category));
        assertEquals("4:12", text(r, R.id.textview_listview_item_counter_time));
        assertEquals("2", text(r, R.id.textview_listview_item_position_show));
        // Row 1 shows the new label and an empty star; row 0 is a favorite without the label.
        assertEquals(View.VISIBLE, r.findViewById(R.id.imageview_listview_item_new_label).getVisibility());
        assertEquals(R.drawable.image_icon_favorite_empty, background(r, R.id.click_favorite));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.imageview_listview_item_new_label).getVisibility());
        assertEquals(R.drawable.image_icon_favorite_full, background(row(0), R.id.click_favorite));

        // Switching tabs swaps in FavoritesFragment and moves the selected text color.
        click(R.id.textview_favorites_tab);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavoritesFragment);
        assertEquals("0,2,5,8", ids(MyApplication.tabListAdapter));
        assertEquals(color(R.color.text_tab_unselected), all.getCurrentTextColor());
        assertEquals(color(R.color.text_tab_selected), fav.getCurrentTextColor());
        assertEquals("Blue 夜明け", text(row(2), R.id.textview_listview_item_name));
        assertEquals("3", text(row(2), R.id.textview_listview_item_position_show));
        // On the favorites tab the star is the click_remove view.
        assertEquals(R.drawable.image_icon_favorite_full, background(row(2), R.id.click_remove));
    }

    @Test
    public void allTabStarSetsAndClearsFavorite() throws Exception {
        main = TestApp.start();
        TextView fav = main.findViewById(R.id.textview_favorites_tab);
        // Starring id 1 stores it in position order between 0 and 2, shows a toast and raises the
        // count to 5.
        row(1).findViewById(R.id.click_favorite).performClick();
        TestApp.run(1000);
        assertEquals("0,1,2,5,8", favorites());
        assertEquals("雨の夜汽車 added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Favorites (5)", fav.getText().toString());
        assertEquals(R.drawable.image_icon_favorite_full, background(row(1), R.id.click_favorite));

        // After the first toast is cancelled, the second must still show and not be cancelled with
        // it.
        ToastHelper.cancelToast();
        row(1).findViewById(R.id.click_favorite).performClick();
        TestApp.run(1000);
        assertEquals("0,2,5,8", favorites());
        assertEquals("雨の夜汽車 removed from favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertEquals("Favorites (4)", fav.getText().toString());
        assertEquals(R.drawable.image_icon_favorite_empty, background(row(1), R.id.click_favorite));
    }

    @Test
    public void favoritesTabStarRemovesAndDropStoresPositions() throws Exception {
        main = TestApp.start();
        click(R.id.textview_favorites_tab);
        // Uses tap rather than performClick, since click-remove acts through the drag-sort
        // controller.
        tap(row(0).findViewById(R.id.click_remove));
        ItemCursorAdapter adapter = MyApplication.tabListAdapter;
        assertEquals("2,5,8", ids(adapter));
        assertEquals("2,5,8", favorites());
        assertEquals("Favorites (3)", ((TextView) main.findViewById(R.id.textview_favorites_tab)).getText().toString());

        // Moving position 0 to 2 turns 2,5,8 into 5,8,2; reopening the tab reloads it from the
        // database in the same order.
        adapter.drop(0, 2);
        assertEquals("5,8,2", ids(adapter));
        click(R.id.textview_favorites_tab);
        assertEquals("5,8,2", ids(MyApplication.tabListAdapter));

        click(R.id.imageview_search_button);
        type("e");
        adapter = MyApplication.tabListAdapter;
        // The query e narrows the list to 5,2.
        assertEquals("5,2", ids(adapter));
        // A drop inside the filtered list puts 2 before 5 in storage, while 8, which is not shown,
        // stays last: 2,5,8.
        adapter.drop(1, 0);
        assertEquals("2,5", ids(adapter));
        assertEquals("2,5,8", favorites());
    }

    @Test
    public void searchFiltersTheTabAndHomeClearsIt() throws Exception {
        main = TestApp.start();
        TextView all = main.findViewById(R.id.textview_all_sounds_tab);
        click(R.id.imageview_search_button);
        FloatingSearchView search = type("o");
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals("Search all videos", ((TextView) search.findViewById(R.id.search_bar_text)).getHint().toString());
        // The tab count follows the filter: 2 rows match o.
        assertEquals("2,11", ids(MyApplication.tabListAdapter));
        assertEquals("All videos (2)", all.getText().toString());
        // Queries holding _ and % each narrow the list to one row, first 2 and then 11.
        type("L_ve");
        assertEquals("2", ids(MyApplication.tabListAdapter));
        type("o%ひ");
        assertEquals("11", ids(MyApplication.tabListAdapter));

        // After two presses of the left action, the bar is hidden, the query is empty and all 11
        // rows are back.
        search.findViewById(R.id.left_action).performClick();
        search.findViewById(R.id.left_action).performClick();
        TestApp.run(1000);
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertEquals("", MyApplication.searchQuery);
        assertEquals(11, MyApplication.tabListAdapter.getCount());
        assertEquals("All videos (11)", all.getText().toString());

        click(R.id.textview_favorites_tab);
        click(R.id.imageview_search_button);
        // The hint names the tab being searched.
        assertEquals("Search favorites", ((TextView) search.findViewById(R.id.search_bar_text)).getHint().toString());
        // A voice-search result arrives through onActivityResult and becomes the query, which
        // leaves only id 5 among the favorites.
        main.onActivityResult(0, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Blue"))));
        TestApp.run(1000);
        assertEquals("Blue", search.getQuery());
        assertEquals("5", ids(MyApplication.tabListAdapter));

        type("");
        // With the query emptied, one press of the left action hides the bar.
        search.findViewById(R.id.left_action).performClick();
        TestApp.run(1000);
        assertEquals(View.INVISIBLE, search.getVisibility());
    }

    private Dialog help(int pos) throws InterruptedException {
        // The tap goes through DragSortController.onSingleTapUp, which shows the dialog under the
        // tag sound_help.
        tap(row(pos).findViewById(R.id.click_setting));
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sound_help")).getDialog();
    }

    private static String name(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_sound_help_sound_name)).getText().toString();
    }

    @Test
    public void settingTapOpensHelpOfThatRow() throws Exception {
        main = TestApp.start();
        // Row 4 of the all tab holds id 5, because id 4 is not listed, so the dialog must find its
        // row by id, not by position.
        Dialog dialog = help(4);
        assertTrue(dialog.isShowing());
        assertEquals("Blue 夜明け", name(dialog));
        assertEquals("Blue 夜明け\n歌: 南條 ひろし",
                ((TextView) dialog.findViewById(R.id.textview_sound_help_content)).getText().toString());
        dialog.findViewById(R.id.imageview_sound_help_close_button).performClick();
        TestApp.run(1000);
        assertFalse(dialog.isShowing());

        click(R.id.imageview_search_button);
        type("の").setSearchFocused(false);
        TestApp.run(1000);
        // Filtering moves rows to other positions, and row 2 must still open its own help.
        dialog = help(2);
        assertEquals("霧笛の宿", name(dialog));
        dialog.dismiss();
        type("");
        click(R.id.textview_favorites_tab);
        // On the favorites tab, row 1 holds id 2.
        assertEquals("Love 酒場", name(help(1)));
    }

    @Test
    public void playingRowHighlightFollowsRowId() throws Exception {
        main = TestApp.start();
        // playingId 5 must color row 4, which holds id 5, and not row 5.
        MyApplication.playingId = 5;
        MyApplication.updateListHighlight();
        TestApp.run(1000);
        assertEquals(color(R.color.listveiw_background_color_queue_running), ((ColorDrawable) row(4).getBackground()).getColor());
        assertEquals(color(R.color.listveiw_background_color_normal), ((ColorDrawable) row(5).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void justifiedNameLineDrawsEveryCharacterAfterItsIndent() {
        MyTextView v = new MyTextView(RuntimeEnvironment.getApplication(), null);
        v.setText("  abcdef ghijk lmnop qrstu");
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        v.layout(0, 0, 100, v.getMeasuredHeight());
        StringBuilder drawn = new StringBuilder();
        // The canvas records each string passed to drawText, so the test sees how the line is
        // split into draws.
        v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('|');
            }
        });
        // The two-space indent is drawn as one piece, and each character after it is drawn on its
        // own.
        assertTrue(drawn.toString(), drawn.toString().startsWith("  |a|b|c|"));
    }

    private static SongDatabase database() {
        // Assigned to MyApplication.songDatabase because query() reads the database from there.
        SongDatabase db = new SongDatabase(RuntimeEnvironment.getApplication(), SongDatabase.databaseName);
        db.prepareDatabase();
        MyApplication.songDatabase = db;
        db.refreshAll();
        return db;
    }

    private static void check(ItemCursorAdapter adapter, String ids, String positions) {
        assertEquals(ids, ids(adapter));
        assertEquals(ids, favorites());
        // positions lists each row's stored position in _id order, so it also covers rows that are
        // not favorites.
        if (positions != null) assertEquals(positions, query("SELECT position FROM sounds ORDER BY _id"));
    }

    @Test
    public void dropAndRemoveKeepListAndStoredPositionsInStep() throws Exception {
        SongDatabase db = database();
        ItemCursorAdapter adapter = new ItemCursorAdapter(RuntimeEnvironment.getApplication(),
                R.layout.listview_item_favorites, db.loadFavoritesCursor(), new String[] {"_id"},
                new int[] {R.id.textview_listview_item_id});
        // Worked example: id 0 at position 1 moves after id 5 at position 6; ids 1 to 5 each move
        // up one and id 0 takes position 6.
        adapter.drop(0, 2);
        check(adapter, "2,5,0,8", "6,1,2,3,4,5,7,8,9,10,11,12");
        // Id 8 at position 9 moves up to the slot of id 5: id 8 takes position 5, and the rows at
        // positions 5 to 8 (ids 5, 0, 6 and 7) each move down one.
        adapter.drop(3, 1);
        check(adapter, "2,8,5,0", "7,1,2,3,4,6,8,9,5,10,11,12");
        // Removing drops id 8 from the favorites; positions are not checked from here on.
        adapter.remove(1);
        check(adapter, "2,5,0", null);
        adapter.drop(2, 0);
        check(adapter, "0,2,5", null);
        adapter.remove(0);
        check(adapter, "2,5", null);
    }

    @Test
    public void startRowRules() throws Exception {
        SongDatabase db = database();
        // Position 3 maps to list index 2, and a position past the end, 1000, gives the last
        // index, 10.
        db.setCurrentPosition(3);
        assertEquals(2, MyApplication.pendingScrollIndex);
        db.setCurrentPosition(1000);
        assertEquals(10, MyApplication.pendingScrollIndex);

        // selectCategoryRow picks its row by newLabelMinCategoryId: 100 gives index 1, 110 gives
        // 5, and 200 finds no row and gives -1.
        db.selectCategoryRow();
        assertEquals(1, MyApplication.pendingScrollIndex);
        MyApplication.newLabelMinCategoryId = 110;
        db.selectCategoryRow();
        assertEquals(5, MyApplication.pendingScrollIndex);
        MyApplication.newLabelMinCategoryId = 200;
        db.selectCategoryRow();
        assertEquals(-1, MyApplication.pendingScrollIndex);

        // With every row disabled, or with jumping turned off, no start row is chosen.
        db.getDatabase().execSQL("UPDATE sounds SET enable = 0");
        db.setCurrentPosition(5);
        assertEquals(-1, MyApplication.pendingScrollIndex);
        MyApplication.isJumpEnabled = false;
        db.setCurrentPosition(1);
        assertEquals(-1, MyApplication.pendingScrollIndex);
    }
}
