/*
 * Manages a sounds table in a SQLite file that ships as a raw resource and is copied into the app
 * database path. prepareDatabase compares the version saved in SharedPreferences with the resource
 * version to decide whether to copy. On an upgrade it renames the old file and carries its enable,
 * position and favorite values across row by row. Queries open the writable database lazily and
 * keep results in static cursors, and toSoundList turns those cursors into static lists of string
 * maps. refreshAll rebuilds them, and most write methods call it afterwards. Selection, scroll and
 * count state goes to MyApplication statics, and because the cursors and lists are static, every
 * instance, including the temporary ones made during migration, shares them.
 */
package com.lantebex.myapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.tubemusic.youtubeenka.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SongDatabase extends SQLiteOpenHelper {

    /**
     * These are static, so every instance reads and replaces the same cursors; toSoundList picks
     * one of them by a numeric code.
     */
    public static Cursor enabledCursor;
    public static Cursor favoritesCursor;
    public static Cursor playlistCursor;
    public static Cursor allSoundsCursor;
    public static Cursor spareCursor;

    /**
     * toSoundList builds each list with one map per row, keyed by column name, with every value
     * read as a String.
     */
    public static List<Map<String, Object>> enabledSounds;
    public static List<Map<String, Object>> favoriteSounds;
    public static List<Map<String, Object>> allSoundsList;
    public static List<Map<String, Object>> searchResults;

    public static int selectedPosition;
    public static int helpSoundIndex;
    public static int favoriteCount;
    public static int selectedTab;
    public static String currentQuery = "";
    public static String currentFilter = "";
    public static String lastSelectedId = "0";
    public static String[] repeatShowValues;
    public static String[] repeatRealValues;
    public static int cursorRowCount;

    public static String lastEnabledValue = "0";
    public static String lastFavoriteValue = "0";
    public static String lastPositionValue = "0";

    /**
     * This file name sets databasePath for every instance, while the helper itself opens whatever
     * name the constructor receives.
     */
    public static String databaseName = "sounds.db";
    /**
     * The stored value is parsed with Integer.parseInt in prepareDatabase, so it must be integer
     * text.
     */
    private final String versionKey   = "db_version";   // SharedPref key

    /**
     * This is the copy chunk in bytes: each read fills at most 400000 bytes before they are
     * written out.
     */
    private final int bufferSize = 400000;
    /**
     * The paths come from the Context, so they name the file that this helper opens. copyDatabase
     * and prepareDatabase read and write this file directly.
     */
    public String databasePath;

    /**
     * prepareDatabase renames the current file to this path; migrateOldSounds then opens it by the
     * name oldSounds.db, which getDatabasePath resolves to the same file.
     */
    public String oldDatabasePath;

    public static String deviceLanguageCache = "";
    public static String localeString = "";

    /**
     * This holds the migration progress percent sent to the splash screen handler.
     */
    Integer progress;
    public Context context;

    /**
     * The helper opens dbname, but databasePath always comes from databaseName, so an instance
     * opened on oldSounds.db still reports the main path; each construction also reloads the
     * static repeat arrays.
     */
    public SongDatabase(Context context, String dbname) {
        super(context, dbname, null, 1);
        this.context = context;
        databasePath = context.getDatabasePath(databaseName).getPath();
        oldDatabasePath = context.getDatabasePath("oldSounds.db").getPath();

        repeatShowValues = context.getResources().getStringArray(R.array.DrawerRepeatSelectShowValue);
        repeatRealValues = context.getResources().getStringArray(R.array.DrawerRepeatSelectRealValue);
    }

    /**
     * This constructor leaves context, both paths and the repeat arrays unset, so methods that
     * read preferences, resources or paths cannot be used on such an instance.
     */
    public SongDatabase() {
        super(null, databaseName, null, 1);
    }

    /**
     * This is a version-1 helper with empty callbacks; copyDatabase uses it to open and close the
     * target file before overwriting it.
     */
    class TempDatabaseHelper extends SQLiteOpenHelper {
        TempDatabaseHelper(Context context, String db) {
            super(context, db, null, 1);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * This stays null until ensureDatabaseOpen runs, and the update methods use it directly
     * without opening it themselves.
     */
    private SQLiteDatabase database;

    /**
     * The open happens once per instance, and later calls reuse the handle; from API level 28
     * write-ahead logging is switched off, so writes go to the main file rather than a separate
     * -wal file.
     */
    public void ensureDatabaseOpen() {
         if (database == null) {
             database = getWritableDatabase();

             if (Build.VERSION.SDK_INT >= 28) {
                 if (database != null) {
                     database.disableWriteAheadLogging();
                 }
             }
        }
    }

    /**
     * The locale argument is ignored, so every device copies the same bundled file.
     */
    private int rawResourceFor(String locale) {
        // Same resource for every locale
        return R.raw.sounds_jp;

    }

    /**
     * commit writes synchronously, so the language is on disk before prepareDatabase continues.
     */
    private void saveDeviceLanguage(String lang) {
        SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("device_language", lang);
        editor.commit();
    }

    // Copy the bundled database from raw resources to the database path
    private void copyDatabase(String locale) {

        // Open and close the database once before overwriting it
        SQLiteDatabase db = new TempDatabaseHelper(context, databaseName).getReadableDatabase();
        // Opening through a helper creates the file and its directory when they are absent, for
        // example after prepareDatabase renamed it away; closing it leaves no open handle on the
        // file about to be overwritten.
        if(db != null) db.close();

        int rawFileId = rawResourceFor(locale);

        OutputStream outputStream = null;
        InputStream inputStream = null;
        File outputFile = new File(databasePath);

        try {
            // mkdirs returns false when the directory already exists, which is harmless here.
            outputFile.getParentFile().mkdirs();  // Make path if not present

            // copy database to output file
            inputStream = context.getResources().openRawResource(rawFileId);
            // FileOutputStream truncates any existing file, so the bundled bytes replace the whole
            // old content.
            outputStream = new FileOutputStream(databasePath);
            byte[] tempBuff = new byte[bufferSize];
            // read returns -1 at end of stream; for example, a 1,000,000-byte resource is written
            // as 400000, 400000 and 200000 bytes before -1 ends the loop.
            while (true) {
                int readLen = inputStream.read(tempBuff);
                if (readLen <= 0) {
                    break;
                }
                outputStream.write(tempBuff, 0, readLen);
            }

            // The version is saved only after both streams close without an exception, so a failed
            // copy leaves the stored version unchanged.
            outputStream.close();
            inputStream.close();

            // Record DB version
            saveDbVersion();
        }
        catch (Exception ex) {
            // The error is logged and not rethrown, so prepareDatabase carries on, and on an
            // upgrade it still runs the migration.
            Log.e("mylog", "■■Error 4003");
        }

    }

    /**
     * The default literal must match the one prepareDatabase compares against to detect first
     * launch.
     */
    private String getDeviceLanguage() {
        SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        return preferences.getString("device_language", "unkonwn");
    }

    /**
     * For example, language ja and country JP give ja_JP; with no country the result ends in an
     * underscore.
     */
    private String currentLocale() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return lang + "_" + country;
    }

    private void saveDbVersion() {
        // Save local database version in use
        // Bundled DB asset version has been set in resource file
        SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The version is taken from the resource string, the same value prepareDatabase later
        // compares against.
        editor.putString(versionKey, context.getResources().getString(R.string.database_version));
        editor.commit();
    }

    private String getDbVersion() {
        // Get local database version in use
        SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        // The default 0 makes an existing file with no saved version count as version 0.
        return preferences.getString(versionKey, "0");
    }


    /**
     * Both callbacks are empty because the schema and rows come entirely from the copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * This returns null until ensureDatabaseOpen has run on this instance.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    // Migrate user settings if database file already exists but version different
    private void migrateOldSounds() {

        // Show the circle progress
        LogoSplashActivity.messageHandler.obtainMessage(1, "setCircleProgressVisibility").sendToTarget();

        // Open old version DB
        SongDatabase songDatabaseOld = new SongDatabase(context, "oldSounds.db");

        // Get old version DB content
        List<Map<String, Object>> songListOld = songDatabaseOld.loadAllSoundsList();
        // closeCursors closes the static cursors, which every instance shares, including those the
        // main instance loaded.
        songDatabaseOld.closeCursors();
        songDatabaseOld.close();

        // Take the present/in-use DB
        SongDatabase songDatabase = new SongDatabase(context, databaseName);

        // Get present-in-use DB content
        List<Map<String, Object>> songList = songDatabase.loadAllSoundsList();

        // Each loadAllSoundsList call builds a new list, so songListOld keeps the old file's rows
        // even though the static allSoundsList now points to the new ones.
        if(songListOld == null || songList == null) {
            songDatabase.closeCursors();
            songDatabase.close();
            return;
        }
        int songListSize = songList.size();
        int songListSizeOld = songListOld.size();
        // Since _id sort should have been done, must be same record, same order

        // Migration is not supported if older-version re-update is attempted
        if(songListSizeOld > songListSize) {
            songDatabase.closeCursors();
            songDatabase.close();
            return;
        }

        String id, enable, isDead, position, favorite;
        String idOld, enableOld, positionOld, favoriteOld;
        String sql;
        boolean update_flag;

        for (int i = 0; i < songListSizeOld; i++) {

            // Progress bar Percent
            progress  = (i) * 100 / songListSizeOld;
            if (i >= songListSizeOld - 1) progress = 100;  // last row reports 100

            // Progress message communication
            LogoSplashActivity.messageHandler.obtainMessage(0, progress).sendToTarget();

            idOld       = (String)songListOld.get(i).get("_id");
            enableOld   = (String)songListOld.get(i).get("enable");
            positionOld = (String)songListOld.get(i).get("position");
            favoriteOld = (String)songListOld.get(i).get("favorite");

            id       = (String)songList.get(i).get("_id");
            enable   = (String)songList.get(i).get("enable");
            position = (String)songList.get(i).get("position");
            favorite = (String)songList.get(i).get("favorite");

            // Make sure the key _id is the same for processing objects
            if(idOld.equals(id)) {
                update_flag = false;

                if(!enableOld.equals(enable))      update_flag = true;
                if(!positionOld.equals(position))  update_flag = true;
                if(!favoriteOld.equals(favorite))  update_flag = true;

                if(update_flag) {   // 更新あり

                    // A 0 for enable in the new file is kept, while the user's old position and
                    // favorite are still restored.
                    if(enable.equals("0")) {  // Keep the new enable value when delivery stopped
                        sql = " UPDATE " + "sounds" + " SET " + "enable" + " = " + enable + " " + "," + " "
                                + "position" + " = " + positionOld + " " + "," + " "
                                + "favorite" + " = " + favoriteOld +
                                " WHERE " + "_id" + " = " + idOld + " ;";
                    }
                    else {
                        // A row the user had disabled stays disabled, unless the new row has
                        // isDead 1: for example, old enable 0 with new isDead 1 writes enable = 1.
                        if(enableOld.equals("0")) {
                            isDead = (String)songList.get(i).get("isDead");
                            if (isDead != null && isDead.equals("1")) enableOld = "1";
                        }

                        sql = " UPDATE " + "sounds" + " SET " + "enable" + " = " + enableOld + " " + "," + " "
                                + "position" + " = " + positionOld + " " + "," + " "
                                + "favorite" + " = " + favoriteOld +
                                " WHERE " + "_id" + " = " + idOld + " ;";
                    }

                    // The statement runs on the freshly copied file; getDatabase is non-null here
                    // because loadAllSoundsList opened it.
                    if(songDatabase.getDatabase() != null) songDatabase.getDatabase().execSQL(sql);
                }
            }
        }
        songDatabase.closeCursors();
        songDatabase.close();
    }


    /**
     * This selects enabled rows in _id order and pushes their count to MyApplication; if the
     * database did not open, the previous static cursor is returned.
     */
    public Cursor loadEnabledCursor() {
        ensureDatabaseOpen();

        final String sql = "SELECT * FROM " + "sounds"
                + " WHERE " + "enable" + " = 1  ORDER BY _id ASC ;";

        if(database != null) enabledCursor = database.rawQuery(sql, null);
        if(enabledCursor != null) {
            int count = enabledCursor.getCount();
            MyApplication.updateAllSoundsCount(count);
        }
        return enabledCursor;
    }


    /**
     * Favorites must also be enabled and are ordered by position, the column that moveSound
     * rewrites.
     */
    public Cursor loadFavoritesCursor() {
        ensureDatabaseOpen();

        final String sql = "SELECT * FROM " + "sounds"
                + " WHERE " + "favorite" + " = 1 "
                + " AND " + "enable" + " = 1 "
                + " ORDER BY " + "position" + " ASC ;";

        if(database != null) favoritesCursor = database.rawQuery(sql, null);
        if(favoritesCursor != null) {
            int count = favoritesCursor.getCount();
            MyApplication.updateFavoritesCount(count);
        }
        return favoritesCursor;
    }


    /**
     * Unlike the other loaders, this one pushes no count to MyApplication.
     */
    public Cursor loadPlaylistCursor() {
        String sql = "";

        ensureDatabaseOpen();

        // currentTab selects the source list: 1 is the enabled list ordered by _id, 0 is
        // favorites ordered by position. Any other value leaves the SQL empty.
        if(MyApplication.currentTab == 1) {    // From enabled
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "enable" + " = 1 "
                    + " ORDER BY " + "_id" + " ASC ;";
        }

        if(MyApplication.currentTab == 0) {    // From favorites
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "favorite" + " = 1 "
                    + " AND " + "enable" + " = 1 "
                    + " ORDER BY " + "position" + " ASC ;";
        }

        if(database != null) playlistCursor = database.rawQuery(sql, null);
        return playlistCursor;
    }


    /**
     * The text is bound as a query argument wrapped in percent signs, so "abc" becomes "%abc%" and
     * matches any name containing abc. The returned cursor is not kept in a static field, so the
     * caller owns it.
     */
    public Cursor searchSounds(String text) {
        // loadPlaylistCursorとほぼ同じ。
        String sql = "";
        String[] args = null;

        ensureDatabaseOpen();

        if(MyApplication.currentTab == 1) {    //   enabled
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "enable" + " = 1 "
                    + " AND " + "name" + " LIKE ?"
                    + " ORDER BY " + "_id" + " ASC ;";
            args = new String[] {"%" + text + "%"};
        }

        if(MyApplication.currentTab == 0) {    //   favorites
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "favorite" + " = 1 "
                    + " AND " + "enable" + " = 1 "
                    + " AND " + "name" + " LIKE ?"
                    + " ORDER BY " + "position" + " ASC ;";
            args = new String[] {"%" + text + "%"};
        }

        Cursor cursor = null;
        if(database != null) cursor = database.rawQuery(sql, args);

        if(cursor != null) {
            if (MyApplication.currentTab == 1) {    // In case of enabled
                MyApplication.updateAllSoundsCount(cursor.getCount());
            }
            if (MyApplication.currentTab == 0) {    // In case of favorites
                MyApplication.updateFavoritesCount(cursor.getCount());
            }
        }
        return cursor;
    }

    /**
     * For the enabled tab this also reloads favoriteSounds through MyApplication.songDatabase,
     * which calls updateFavoritesCount with the unfiltered favorite count.
     */
    public Cursor searchSoundsAndReloadFavorites(String text) {
        // Same as searchSounds, but also reloads the favorites list when enabled sounds are searched
        String sql = "";
        String[] args = null;

        ensureDatabaseOpen();

        if(MyApplication.currentTab == 1) {    //   enabled
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "enable" + " = 1 "
                    + " AND " + "name" + " LIKE ?"
                    + " ORDER BY " + "_id" + " ASC ;";
            args = new String[] {"%" + text + "%"};
        }

        if(MyApplication.currentTab == 0) {    //   favorites
            sql = "SELECT * FROM " + "sounds"
                    + " WHERE " + "favorite" + " = 1 "
                    + " AND " + "enable" + " = 1 "
                    + " AND " + "name" + " LIKE ?"
                    + " ORDER BY " + "position" + " ASC ;";
            args = new String[] {"%" + text + "%"};
        }

        Cursor cursor = null;
        if(database != null) cursor = database.rawQuery(sql, args);

        if(cursor != null) {
            if (MyApplication.currentTab == 1) {    // In case of enabled
                MyApplication.updateAllSoundsCount(cursor.getCount());
                MyApplication.songDatabase.reloadFavoriteSounds();
            }
            if (MyApplication.currentTab == 0) {    // In case of favorites
                MyApplication.updateFavoritesCount(cursor.getCount());
            }
        }
        return cursor;
    }

    /**
     * This returns every row in _id order, whether enabled or not; migrateOldSounds and moveSound
     * rely on that order.
     */
    public Cursor loadAllSoundsCursor() {
        ensureDatabaseOpen();

        final String sql = "SELECT * FROM " + "sounds" + " ORDER BY " + "_id" + " ASC ;";

        if(database != null) allSoundsCursor = database.rawQuery(sql, null);
        return allSoundsCursor;
    }


    /**
     * Codes 1, 2, 5 and 6 choose the enabled, favorites, playlist and all-sounds cursors, and any
     * other code falls back to enabledCursor. An empty cursor yields an empty list, and isDead is
     * copied only for code 6, so maps from the other codes return null for that key.
     */
    public List<Map<String, Object>> toSoundList(int select) {

        Cursor cursor = enabledCursor;
        switch(select) {
            case 1 :   // 有効
                cursor = enabledCursor;
                break;
            case 2 :   // お気に入り
                cursor = favoritesCursor;
                break;
            case 5 :   // プレイリスト
                cursor = playlistCursor;
                break;
            case 6 :   // all sounds
                cursor = allSoundsCursor;
                break;
        }

        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> data = null;
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            data = new HashMap<>();
            data.put("_id",          cursor.getString(cursor.getColumnIndex("_id")));
            data.put("enable",       cursor.getString(cursor.getColumnIndex("enable")));
            data.put("name",         cursor.getString(cursor.getColumnIndex("name")));
            data.put("category_id1", cursor.getString(cursor.getColumnIndex("category_id1")));
            data.put("category_name", cursor.getString(cursor.getColumnIndex("category_name")));
            data.put("position",     cursor.getString(cursor.getColumnIndex("position")));
            data.put("favorite",     cursor.getString(cursor.getColumnIndex("favorite")));
            data.put("file",         cursor.getString(cursor.getColumnIndex("file")));
            data.put("icon",         cursor.getString(cursor.getColumnIndex("icon")));
            data.put("reserve2",     cursor.getString(cursor.getColumnIndex("reserve2")));
            data.put("reserve3",     cursor.getString(cursor.getColumnIndex("reserve3")));

            if(select == 6) {
                data.put("isDead",     cursor.getString(cursor.getColumnIndex("isDead")));
            }

            list.add(data);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * If the cursor is null, the previous static list is returned unchanged.
     */
    public List<Map<String, Object>> loadAllSoundsList() {
        loadAllSoundsCursor();
        if(allSoundsCursor != null) allSoundsList = toSoundList(6);
        return allSoundsList;
    }

    // プレイリストsoundsを取得
    public List<Map<String, Object>> reloadPlaylist() {
        loadPlaylistCursor();
        searchResults = toSoundList(5);
        return searchResults;
    }

    // お気に入りsoundsを取得
    public List<Map<String, Object>> reloadFavoriteSounds() {
        loadFavoritesCursor();
        favoriteSounds = toSoundList(2);
        return favoriteSounds;
    }

    // 有効soundsを取得
    public List<Map<String, Object>> reloadEnabledSounds() {
        loadEnabledCursor();
        enabledSounds = toSoundList(1);
        return enabledSounds;
    }

    /**
     * These setters use database directly, so ensureDatabaseOpen must have run first; refreshAll
     * then rebuilds every cursor and list.
     */
    public void setFavorite(int id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        String where = "_id" + " = " + id;
        database.update("sounds", values, where, null);

        refreshAll();
    }

    public void setFavoriteQuietly(int id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        String where = "_id" + " = " + id;
        database.update("sounds", values, where, null);

        // これだけ、直ぐリロードしてないので注意
    }

    /**
     * This reloads the enabled list and the favorites cursor only; favoriteSounds and the playlist
     * keep their previous content.
     */
    public void setFavoriteAndRefresh(int id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        String where = "_id" + " = " + id;
        database.update("sounds", values, where, null);

        reloadEnabledSounds();
        loadFavoritesCursor();
    }

    public void setEnabled(int id, int enabled) {
        ContentValues values = new ContentValues();
        values.put("enable", enabled);
        String where = "_id" + " = " + id;
        database.update("sounds", values, where, null);
        refreshAll();
    }

    /**
     * whereValue is joined into the WHERE text, while value goes through ContentValues: for
     * example, ("_id", "12", "position", "5") sets position to 5 where _id = 12.
     */
    public void updateColumn(String whereColumn, String whereValue, String setColumn, String value) {
        ContentValues values = new ContentValues();
        values.put(setColumn, value);
        String where = whereColumn + " = " + whereValue;
        database.update("sounds", values, where, null);
    }

    /**
     * The search runs after the loaders, so while a query is set, the counts pushed to
     * MyApplication reflect the filtered result; its cursor is used only for that and is closed
     * straight away.
     */
    public void refreshAll() {
        // 各soundsをリロード。各cursorやListを更新
        reloadEnabledSounds();
        reloadFavoriteSounds();
        reloadPlaylist();

        // If the search category has already been selected, refresh also at the same time
        if(MyApplication.searchQuery.length() > 0) {
            Cursor cursor = searchSounds(MyApplication.searchQuery);
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A null list or an out-of-range index is ignored, and a negative index does nothing; the map
     * is changed in place.
     */
    public void putListValue(List<Map<String, Object>> list, int index, String key, String value) {
        if(list == null) return;
        if (index >= 0) {
            if(index >= list.size()) return;
            Map<String, Object> data = list.get(index);
            data.put(key, value);
            list.set(index, data);
        }
    }

    // Move a sound from one list row to another by shifting the stored positions
    public void moveSound(int from, int to) {
        loadAllSoundsList();

        int fromId;
        List<Map<String, Object>> list;
        if(MyApplication.searchQuery.length() > 0) {
            playlistCursor = searchSounds(MyApplication.searchQuery);
            rebuildPlaylistList();
            fromId = Integer.parseInt((String) searchResults.get(from).get("_id"));
            list = searchResults;
        }
        else {
            fromId = Integer.parseInt((String) reloadFavoriteSounds().get(from).get("_id"));
            list = favoriteSounds;
        }

        int toId = Integer.parseInt((String) list.get(to).get("_id"));
        int fromPosition = Integer.parseInt((String) allSoundsList.get(fromId).get("position"));
        int toPosition = Integer.parseInt((String) allSoundsList.get(toId).get("position"));

        String sql;
        // Moving up, for example from position 7 to 3, shifts positions 3 to 6 to 4 to 7. Moving
        // down, from 3 to 7, shifts 4 to 7 to 3 to 6. Neither range includes the moved row, which
        // then takes toPosition. The shift covers every row in the table, not only the visible
        // ones.
        if(fromPosition > toPosition) {
            sql = " UPDATE " + "sounds" + " SET " + "position" + " = " + "position" + " + 1 "
                    + " WHERE " + "position" + " >= " + toPosition
                    + " and " + "position" + " <= " + (fromPosition - 1);
        }
        else {
            sql = " UPDATE " + "sounds" + " SET " + "position" + " = " + "position" + " - 1 "
                    + " WHERE " + "position" + " > " + fromPosition
                    + " and " + "position" + " <= " + toPosition;
        }
        database.execSQL(sql + " ;");

        updateColumn("_id", String.valueOf(fromId), "position", String.valueOf(toPosition));
        refreshAll();
    }

    // Swap two playlist rows and keep the playing index on the same sound
    public void swapPlaylistItems(int from, int to) {
        Map<String, Object> data = searchResults.get(from);
        searchResults.set(from, searchResults.get(to));
        searchResults.set(to, data);

        if(MyApplication.playingIndex == from) {
            MyApplication.playingIndex = to;
            return;
        }
        if(MyApplication.playingIndex == to) {
            MyApplication.playingIndex = from;
        }
    }

    /**
     * This converts playlistCursor as it stands without querying again, so it reflects whatever
     * query last set that field.
     */
    public List<Map<String, Object>> rebuildPlaylistList() {
        searchResults = toSoundList(5);
        return searchResults ;
    }

    /**
     * The fields keep their references after closing, and only SQLiteException is caught and
     * logged.
     */
    public void closeCursors() {
        try {
            if (enabledCursor != null) enabledCursor.close();
            if (favoritesCursor != null)favoritesCursor.close();
            if (playlistCursor != null)playlistCursor.close();
            if (allSoundsCursor != null)allSoundsCursor.close();
            if (spareCursor != null)spareCursor.close();
        }
        catch (SQLiteException ex) {
            Log.e("mylog", "■■Error 4001");
        }
    }

    /**
     * The index is a row index in enabledSounds, which follows _id order, not the _id value
     * itself.
     */
    public String getSoundName(int index) {
        return (String)enabledSounds.get(index).get("name");
    }

    /**
     * reserve3 holds HTML text that is turned into styled text for display.
     */
    public Spanned getSoundHelp(int index) {
        String help = (String)enabledSounds.get(index).get("reserve3");
        return Html.fromHtml(help);
    }


    /**
     * If no enabled row has the id, the MyApplication selection fields keep their previous values.
     */
    public void selectSoundById(int id) {

        if(MyApplication.searchQuery.length() > 0)
            MyApplication.songDatabase.reloadEnabledSounds();

        for(int i=0; i<enabledSounds.size(); i++) {
            if(Integer.parseInt((String) enabledSounds.get(i).get("_id")) == id) {
                // The favorite column's value is stored as selectedFavorite, and the name is stored as
                // selectedSoundName.
                MyApplication.selectedFavorite = (String) enabledSounds.get(i).get("favorite");
                MyApplication.selectedSoundName = (String) enabledSounds.get(i).get("name");
                return;
            }
        }
    }

    // Returns the playlist index of the sound with the given id, or -1
    public int findPlaylistIndex(int id) {
        // Besides the index, a match also sets MyApplication.selectedFavorite and
        // selectedSoundName.
        if(searchResults == null) return -1;

        for(int i=0; i<searchResults.size(); i++) {
            if(Integer.parseInt((String) searchResults.get(i).get("_id")) == id) {
                MyApplication.selectedFavorite = (String) searchResults.get(i).get("favorite");
                MyApplication.selectedSoundName = (String) searchResults.get(i).get("name");
                return i;
            }
        }
        return -1;
    }


    public void selectCategoryRow() {

        // The reset comes first, so a disabled feature or no match leaves nothing pending for
        // AllSoundsFragment.updateAllSoundsList.
        MyApplication.pendingScrollIndex = -1;
        if(!MyApplication.isNewLabelEnabled) return;

        reloadEnabledSounds();

        for(int i=0; i<enabledSounds.size(); i++) {
            // Finds the first enabled row whose category_id1 is at least newLabelMinCategoryId, and marks
            // it for one-time selection.
            if(Integer.parseInt((String)enabledSounds.get(i).get("category_id1")) >= MyApplication.newLabelMinCategoryId) {
                // For example, with newLabelMinCategoryId 50 and category ids 10, 30, 55, 60,
                // index 2 is chosen.
                MyApplication.pendingScrollIndex = i;
                return;
            }
        }
    }


    public void setCurrentPosition(int position) {
        // Set the starting index from a 1-based position within enabledSounds
        MyApplication.pendingScrollIndex = -1;
        if(!MyApplication.isJumpEnabled) return;

        reloadEnabledSounds();

        // With 8 enabled rows, position 20 is clamped to 8 and gives index 7; position 3 gives
        // index 2; an empty list leaves -1.
        if(position > enabledSounds.size()) {
            if(enabledSounds.size() < 1) return;
            position = enabledSounds.size();      // MAX。指定は index +1 値
        }

        MyApplication.pendingScrollIndex = position - 1;
    }


    /**
     * The missing-file and older-resource cases copy without migrating, so user settings in the
     * existing file are overwritten; only a newer resource version migrates them.
     */
    public void prepareDatabase() {
        // Copy the bundled database or migrate settings when its version changed
        String lang = getDeviceLanguage();

        // First launch: remember the device language
        if(lang.equals("unkonwn")) {
            // The saved language is passed to copyDatabase, although rawResourceFor ignores it.
            lang = currentLocale();
            saveDeviceLanguage(lang);
        }

        File dbfile = new File(databasePath);

        if(dbfile.exists()) {

            // Both versions must be integer text; the saved one is 0 when it was never stored.
            int savedDbVersion = Integer.parseInt(getDbVersion());
            int assetsDbVersion = Integer.parseInt(context.getResources().getString(R.string.database_version));

            // For example, saved 3 with resource 4 renames the file, copies the new one and
            // migrates the old settings into it.
            if(assetsDbVersion > savedDbVersion) {
                // The rename frees databasePath for the fresh copy and leaves the old file where
                // migrateOldSounds opens it as oldSounds.db; its boolean result is not checked.
                dbfile.renameTo(new File(oldDatabasePath));  // ファイル名をoldにする
                copyDatabase(lang);
                migrateOldSounds();  // 設定の移行
            }
            else if(assetsDbVersion < savedDbVersion) {
                // assetsのバージョンが低い。上書きコピー
                copyDatabase(lang);
            }
            else {
                // assets version == savedDbVersionの場合
                if(assetsDbVersion <= 0) copyDatabase(lang);  // Version 0 or less: copy again
            }
        }
        else {
            // If there is no DB, generate it
            copyDatabase(lang);
        }

        // Mark the database as prepared
        MyApplication.isReady = true;
    }
}
