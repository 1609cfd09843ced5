/*
 * Splash screen that resets its shared flags, hands its progress views to MyApplication, then
 * picks one of two paths. Without a network on first start, it shows an exit dialog whose
 * dismissal finishes the activity. Otherwise it runs two threads: one builds the song database,
 * and one checks the ad and alive files on a server and then the store page for a newer version. A
 * main-thread Handler ticks once a second and starts MainActivity when the wait rules pass. The
 * launch waits for MyApplication.isReady and may first show an update dialog. Leaving before
 * launch ends the process.
 */
package com.lantebex.myapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.tubemusic.youtubeenka.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LogoSplashActivity extends Activity {

    private RelativeLayout
            backgroundLayout,
            progressLayout;
    private TextView percentText;

    //ホームボタン押下を取得
    LogoSplashActivity.HomeKeyReceiver homeKeyReceiver = null;
    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. The process ends only when the reason extra
     * is "recentapps" or "homekey"; other reasons and a missing extra are ignored. onCreate
     * registers this receiver and onStop unregisters it.
     */
    class HomeKeyReceiver extends BroadcastReceiver{
        final String reasonKey = "reason";    //サービスから来た信号を判別
        final String recentAppsReason = "recentapps"; //サービスから来た信号の場合の戻す引数
        final String homeKeyReason = "homekey";    //サービスから来た信号の場合の戻す引数
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if(reason != null) {
                    if(reason.equals(recentAppsReason) || reason.equals(homeKeyReason)) {
                        System.exit(0);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    //アップデート関連
    private volatile boolean updateAvailable;
    private boolean updateDialogShown;
    private boolean updateDismissed;
    /**
     * Accepts only the exact form digit, dot, digit, dot, digit, and packs it as hundreds, tens
     * and units. For example, "1.2.3" gives 100 + 20 + 3 = 123. Both "1.10.0" (length 6) and
     * "1.a.3" give -1.
     */
    private int parseVersionCode(String versionNameStr) {
        //長さが5じゃない
        if (versionNameStr.length() != 5) return -1;
        //1文字目の後ろは . じゃない
        if (!versionNameStr.substring(1, 2).equals(".")) return -1;
        //3文字目の後ろは . じゃない
        if (!versionNameStr.substring(3, 4).equals(".")) return -1;
        //それぞれの文字は数字ではない
        if(!isDigits(versionNameStr.substring(0, 1))) return -1;
        if(!isDigits(versionNameStr.substring(2, 3))) return -1;
        if(!isDigits(versionNameStr.substring(4, 5))) return -1;

        //各桁が1文字の前提で数値にする
        int result = Integer.parseInt(versionNameStr.substring(0, 1))*100 +
                Integer.parseInt(versionNameStr.substring(2, 3))*10 +
                Integer.parseInt(versionNameStr.substring(4, 5));
        return result;
    }
    /**
     * True only when the string parses as an int from 0 to 9. Parse failures are caught and give
     * false, so "-" or "a" returns false rather than throwing.
     */
    private boolean isDigits(String moji){
        boolean result;
        try {
            int digit = Integer.parseInt(moji);
            //最大値が１０未満の前提とする
            if(digit > -1 && digit<10){
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e){
            result = false;
        }
        return result;
    }

    private Thread checkThread;
    private Thread initThread;
    /**
     * These are static and shared by every instance in the process. startLoading sets
     * maxWaitMillis to 0 once MyApplication.isInitialized is true, and nothing here sets it back,
     * so later splash instances in the same process keep 0.
     */
    public static int maxWaitMillis = 7000;
    public static int minSplashMillis = 2000;
    /**
     * onCreate resets launched, adLoaded and elapsedMillis to false, false and 0 before each run.
     */
    public static boolean launched;	// flag for main screen launched
    public static boolean adLoaded;	    // flag for ad loaded
    /**
     * startLoading creates this on the main thread. timerTick schedules its next tick only while
     * this is non-null.
     */
    public static  Handler timerHandler = null;
    public static int elapsedMillis;	// elapsed wait time
    /**
     * Captured once in startLoading, it decides which of timerTick's two launch rules applies.
     */
    private boolean networkAvailable;	// flag for network connected

    /**
     * what 0 needs a non-null obj, whose text becomes the loading percent; what 1 shows the circle
     * progress.
     */
    public static Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                //再生バーを表示する
                MyApplication.setCircleProgressVisibility(View.VISIBLE);
            }
            if(msg.what == 0){
                //ローディングの進捗（数値）を表示する
                MyApplication.setLoadingPercent(msg.obj.toString());
            }
            super.handleMessage(msg);
        }
    };

    // 実行
    public Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            //アプリ全体の管理オブジェクトの作成
            initAppManager();
        }
    };
    /**
     * Runs on checkThread, and the three checks run one after another in this order. Their results
     * are written to MyApplication fields and to updateAvailable, which is volatile so that the
     * main thread's launchMainActivity sees the value written here.
     */
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            //バージョンファイル確認（広告表示有無）
            checkVersionFileExists();
            //アライブファイル確認
            fetchAliveStatus();
            //アップデートチェック
            checkForUpdate();
        }
    };
    /**
     * timerHandler is created on the main thread, so each tick, and any launchMainActivity call it
     * makes, runs there.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            //１秒ごとの状態遷移
            timerTick();
        }
    };

    //広告のバージョンファイルを確認する
    private void checkVersionFileExists(){
        //インターネット未接続の場合は何もしない（広告非表示）
        if(!isNetworkAvailable()){
            // isNetworkAvailable returns false once MyApplication.isInitialized is true, so a
            // later start skips the server call and leaves ads off.
            MyApplication.isAdShowing = false;
            return;
        }
        //バージョンコードを文字列で取得
        String versionCode = getVersionCode(this);

        //バージョンコードファイル名
        String fileUrl = MyApplication.appNetCheckBaseUrl + "com.example.musicapp" + versionCode + ".txt";
        // Declared outside the try so that the finally block disconnects on every exit, including
        // early returns and exceptions.
        HttpURLConnection con = null;
        //サーバーにつないで、ファイルがあるかどうか
        try {
            URL url = new URL(fileUrl);
            con = (HttpURLConnection) url.openConnection();
            con.connect();
            //ファイルが存在しない場合は広告表示しない
            if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
                MyApplication.isAdShowing = false;
                return;
            }
            // getHeaderField(n) gives null when the response has no field at index n. Ads stay off
            // unless fields exist at each of the indexes 14 through 17.
            if(con.getHeaderField(14) == null){
                MyApplication.isAdShowing = false;
                return;
            }
            if(con.getHeaderField(15) == null){
                MyApplication.isAdShowing = false;
                return;
            }
            if(con.getHeaderField(16) == null){
                MyApplication.isAdShowing = false;
                return;
            }
            if(con.getHeaderField(17) == null){
                MyApplication.isAdShowing = false;
                return;
            }
            con.disconnect();
            // Reached only after every check passes. Any exception, such as one from building the
            // URL or connecting, sets the flag to false instead.
            MyApplication.isAdShowing = true;
            return;
        } catch (Exception e){
            MyApplication.isAdShowing = false;
            return;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    //アライブファイルを確認する
    private void fetchAliveStatus(){
        //インターネット未接続の場合は何もしない
        if(!isNetworkAvailable()){
            MyApplication.hasNewSite = false;
            return;
        }
        //ファイル名（フルパス）
        String fileUrl = MyApplication.playDataDeadBaseUrl + "com.example.musicappAlive.txt";
        // hasNewSite becomes true only when the file answers 200, header fields 14 to 17 exist,
        // and its first line has at least five characters. aliveText keeps that line even when it
        // is too short.
        HttpURLConnection con = null;

        //サーバーにつないで、ファイルがあるかどうか
        try {
            URL url = new URL(fileUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            //ファイルが存在しない場合は何もしない
            if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
                MyApplication.hasNewSite = false;
                return;
            }
            if(con.getHeaderField(14) == null){
                MyApplication.hasNewSite = false;
                return;
            }
            if(con.getHeaderField(15) == null){
                MyApplication.hasNewSite = false;
                return;
            }
            if(con.getHeaderField(16) == null){
                MyApplication.hasNewSite = false;
                return;
            }
            if(con.getHeaderField(17) == null){
                MyApplication.hasNewSite = false;
                return;
            }
            //ファイルがある場合は１行のみ読む
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8"));
            // readLine returns null when the body is empty, which the next check turns into
            // hasNewSite false.
            MyApplication.aliveText = br.readLine();
            br.close();
            con.disconnect();
            if(MyApplication.aliveText == null){
                MyApplication.hasNewSite = false;
                return;
            } else if (MyApplication.aliveText.length() < 5){
                MyApplication.hasNewSite = false;
                return;
            }

        } catch(Exception e) {
            MyApplication.hasNewSite = false;
            return;
        } finally {
            if (con != null) con.disconnect();
        }
        // Reached only when the try block finished without an early return; the finally block has
        // already disconnected.
        MyApplication.hasNewSite = true;
        return;
    }

    //ローディング画面変更
    private void cutInLoadingScreen(){
        // The background swap is skipped when the current layout has no view with this id.
        backgroundLayout = (RelativeLayout) findViewById(R.id.relativelayout_logo_splash_background);
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(R.drawable.image_opening_view1);
        }
    }


    //データベースの管理オブジェクトの作成
    private void initAppManager(){
        // Runs on initThread, with construction, prepareDatabase and ensureDatabaseOpen in that
        // order. Other code reaches the database only through MyApplication.songDatabase, which
        // the drag-sort adapter's drop and remove use.
        MyApplication.songDatabase = new SongDatabase(this, SongDatabase.databaseName);
        MyApplication.songDatabase.prepareDatabase();
        MyApplication.songDatabase.ensureDatabaseOpen();
    }

    //パネルレイアウト準備
    private void bindViews(){
        // Hides the progress circle at first. The circle layout and the percent TextView are then
        // stored in MyApplication statics so that code outside this activity can reach them.
        progressLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_circle_progress);
        progressLayout.setVisibility(View.INVISIBLE);
        MyApplication.circleProgressLayout = progressLayout;
        percentText = (TextView) findViewById(R.id.textview_logo_percent);
        MyApplication.loadingPercentText = percentText;
    }

    //バージョン
    public String getVersionCode(Context context) {

        // 端末にインストールされているパッケージの情報を取得する
        PackageManager pm = context.getPackageManager();
        // The installed package's versionCode becomes decimal text, so 12 gives "12".
        // checkVersionFileExists then appends that text to the file name.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // バージョンコードを返す
            return "" + packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("mylog", "■■Error 3003");
            e.printStackTrace();
        }
        // バージョンを取得できない時は空を返す
        return "";
    }

    //ネット接続の有無
    public boolean isNetworkAvailable() {
        // 接続中ネットワーク情報取得
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which the null check covers.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // インターネットへ接続していたらtrue
        boolean result = (info != null && info.isConnected() && info.isAvailable());
        //初期化済の場合は強制的にネットワークなしにする
        if(MyApplication.isInitialized == true){
            result = false;
        }
        return result;
    }

    /**
     * Returns the installed versionName, which checkForUpdate passes to parseVersionCode.
     */
    public String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // バージョン名を取得
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("mylog", "■■Error 3005");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The check runs before elapsedMillis grows. With a network and an ad loaded by 3 s, ticks at
     * 0, 1000, 2000 and 3000 launch on the fourth tick. If the ad never loads, elapsedMillis >
     * 7000 first holds at 8000, on the ninth tick. The tick that launches still schedules one
     * more, which then stops at the launched check. When the update dialog is up, ticks stop, and
     * only its no button calls launchMainActivity.
     */
    void timerTick() {
        if (launched == true) return;
        if (updateDialogShown == true) return;
        if (updateDismissed == true) return;

        if(networkAvailable == false){
            //ネットワーク未接続時は設定値分だけ待って始動
            if(elapsedMillis >= minSplashMillis){
                launchMainActivity();
            }
        } else {
            //インターステシャル広告の状況更新
            if(MyApplication.interstitialAd != null){
                // adLoaded is polled from the ad each tick. It stays false when no ad object was
                // created, as happens once the app is initialized.
                adLoaded = MyApplication.interstitialAd.isAdLoaded();
            }
            //最大待ち時間超えか、インターステシャルロード済かつ最低待ち時間超えで起動
            if( (elapsedMillis > maxWaitMillis) || (adLoaded == true
                    && elapsedMillis >= minSplashMillis)) {
                launchMainActivity();
            }
        }

        elapsedMillis = elapsedMillis + 1000;
        // This schedules the next tick even when launchMainActivity returned early because isReady
        // was false, so the launch is retried every second.
        if(timerHandler != null) timerHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * The ad is stored in MyApplication so that timerTick can poll isAdLoaded on it.
     */
    void loadInterstitialAd(){
        MyApplication.interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        MyApplication.interstitialAd.loadAd();
    }

    void startLoading(){
        // 初期化済の場合は最大待ち時間をゼロ
        if(MyApplication.isInitialized == true) maxWaitMillis = 0;

        // インターステシャルの準備
        if(launched == false && MyApplication.isInitialized == false){
            loadInterstitialAd();
        }

        //ローディング画面に変更
        cutInLoadingScreen();

        //＜＜＜＜＜＜＜＜＜＜＜＜前処理を行う＞＞＞＞＞＞＞＞＞＞＞＞
        //フェーズ１　初期化済フラグにかかわらず
        initThread = new Thread(initRunnable);
        // initThread starts on every call, whether or not the app is already initialized, and runs
        // alongside checkThread.
        initThread.start();

        //パラメータ初期化
        if (launched == false) {
            //ネットワーク接続状態保存
            networkAvailable = isNetworkAvailable();
            //タイマー開始
            timerHandler = new Handler();
            // The first tick runs as soon as the main thread is free, with elapsedMillis still 0.
            timerHandler.post(timerRunnable);
        } else {
            //メイン画面へ送る
            launchMainActivity();
        }

    }

    /**
     * Used only when there is no network and the app is not initialized. No threads or timer are
     * started on this path.
     */
    void showNoNetworkScreen(){
        backgroundLayout = (RelativeLayout) findViewById(R.id.relativelayout_logo_splash_background);
        backgroundLayout.setBackgroundResource(R.drawable.image_opening_no_net);
        showExitDialog();
    }

    /**
     * The dialog is cancelable, so back or a tap outside also dismisses it, and every dismissal
     * finishes the activity. If show runs out of memory, the process ends.
     */
    public void showExitDialog() {
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_no_net_end_app))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        finish();
                    }
                })
                .setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Only the yes button is handled. It recolors itself, then dismisses,
                        // which leads to finish.
                        switch (view.getId()) {
                            case R.id.dialog_exit_app_yes:
                                TextView tv = (TextView) view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        try {
            dialog.show();
        } catch (OutOfMemoryError e) {
            Log.e("mylog", "■■Error 3001");
            //ダイアログ表示できない場合は、何もできない。
            finish();
            System.exit(0);
            return;
        }
    }

    void launchMainActivity() {

        //準備が完了していない場合
        if(MyApplication.isReady == false){
            // Each call made while not ready clears updateAvailable. An update result therefore
            // survives only if checkThread writes it after the last call made while not ready.
            updateAvailable = false;
            return;
        }

        //更新ダイアログの表示
        if(updateAvailable == true && launched == false
                && updateDialogShown == false
                && updateDismissed == false){
            // showUpdateDialog sets updateDialogShown to true, so the check just below returns.
            // MainActivity then waits for a dialog button.
            showUpdateDialog();
        }
        if(updateDialogShown == true && launched == false){
            //更新ダイアログだけ出しておく
            return;
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Set after the activity starts, so that the next timerTick returns at once and ends the
        // tick loop.
        launched = true;
    }

    //更新ダイアログ
    public void showUpdateDialog() {
        // Not cancelable, so only the two buttons close this dialog.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_update))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                    }
                })
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.dialog_plus_yes:
                                TextView tv = (TextView) view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                //ダイアログ制御
                                updateAvailable = false;
                                updateDialogShown = false;
                                updateDismissed = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.musicapp"));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.e("mylog", "■■Error 3002");
                                }
                                dialog.dismiss();
                                break;
                            case R.id.dialog_plus_no:
                                //ダイアログ制御（閉じる）
                                tv = (TextView) view;
                                tv.setTextColor(Color.WHITE);
                                tv.setBackgroundColor(getResources().getColor(R.color.dialog_confirm_button_pressed));
                                dialog.dismiss();
                                //再表示させたくない
                                updateAvailable = false;
                                updateDialogShown = false;
                                updateDismissed = true;
                                // updateDialogShown is now false, so this call passes the dialog
                                // check. It starts MainActivity if isReady is true.
                                launchMainActivity();
                                break;
                        }
                    }
                })
                .create();

        try {
            //ダイアログ制御
            updateAvailable = false;
            updateDialogShown = true;
            updateDismissed = true;
            dialog.show();
        } catch (OutOfMemoryError e) {
            Log.e("mylog", "■■Error 3006");
            //ダイアログ表示できない場合は、何もできない。
            finish();
            System.exit(0);
            return;
        }
    }

    //更新有無確認メソッド
    public void checkForUpdate() {
        String latest;
        String nowVer;
        try {
            // Any failure here sets updateAvailable to false: the network fetch, a page with fewer
            // than seven elements of that class, or a package lookup.
            Document storePage = Jsoup.connect("https://play.google.com/store/apps/details?id="
                    + getPackageName() + "&hl=ja").get();
            latest = storePage.getElementsByClass("htlgb").get(6).text();
            nowVer = getVersionName(this);
        } catch (Exception e) {
            updateAvailable = false;
            return;
        }
        //上手く取得できているかどうかの判定を行う
        int latestCode = parseVersionCode(latest);
        int nowVerCode = parseVersionCode(nowVer);
        // parseVersionCode returns -1 or a number from 0 to 999. Requiring at least 100 rejects -1
        // and any version whose first digit is 0, since "0.9.1" gives 91.
        if(latestCode < 100 || nowVerCode < 100 ){
            updateAvailable = false;
            return;
        }
        if(latestCode > 999 || nowVerCode > 999 ){
            updateAvailable = false;
            return;
        }

        // For example, latest "1.3.0" gives 130 and installed "1.2.5" gives 125, so an update is
        // flagged.
        if(latestCode > nowVerCode){
            updateAvailable = true;
        } else {
            updateAvailable = false;
        }
        return;
    }


    /*　以下、　Activityの処理－＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞*/
    @Override
    public void onBackPressed() {
        //戻るボタン無効
    }

    //生成時
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_splash);

        // ホームボタンで終了するために
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered before any work starts, so home or recents during the splash ends the
        // process.
        registerReceiver(homeKeyReceiver,filter);

        //パラメータ初期化
        launched = false;
        // These statics outlive the activity, so they are reset here before bindViews and the
        // threads use them.
        adLoaded = false;
        elapsedMillis = 0;
        MyApplication.isAdShowing = false;
        MyApplication.isReady = false;
        updateAvailable = false;
        updateDialogShown = false;
        updateDismissed = false;

        //パネルレイアウト準備
        bindViews();

        //ネットワーク接続なし
        if(isNetworkAvailable() == false && MyApplication.isInitialized == false){
            // Without a network on first start, only the exit dialog is shown.
            showNoNetworkScreen();
        } else {
            //バージョンチェック
            checkThread = new Thread(checkRunnable);
            // checkThread starts before startLoading creates the timer, so the update result may
            // arrive before or after the first launch attempt.
            checkThread.start();

            /*
                ネットワーク接続ありの場合のみ処理実行
            */
            startLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is unregistered and pending ticks are removed. initThread is interrupted
        // only once isReady is true. finish() means a stopped splash is never resumed.
        if(homeKeyReceiver != null) unregisterReceiver(homeKeyReceiver);

        if(checkThread != null) checkThread.interrupt();
        if(timerHandler != null) timerHandler.removeCallbacks(timerRunnable);
        if(initThread != null && MyApplication.isReady == true) initThread.interrupt();
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving before MainActivity starts ends the process; after the launch, the activity is
        // left normally.
        if(launched == false)System.exit(0);
        super.onUserLeaveHint();
    }



}
