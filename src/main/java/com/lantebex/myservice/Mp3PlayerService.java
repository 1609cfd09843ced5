/*
 * Runs as an unbound started service that keeps the CPU awake through a partial wake lock and
 * turns an ACTION_STOP_PLAY broadcast into MyApplication.isStopRequested. onCreate registers the
 * receiver and takes the lock, onStartCommand stops the service for an intent whose action extra
 * is 3 or ends the process for a null intent, and onDestroy undoes the registration and the lock.
 */
package com.lantebex.myservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.lantebex.myapp.MyApplication;

public class Mp3PlayerService extends Service{


    private BroadcastReceiver stopReceiver;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private void registerStopReceiver(){
        IntentFilter stopFilter = new IntentFilter();
        // Senders must broadcast this exact action, and the receiver only sets
        // MyApplication.isStopRequested.
        stopFilter.addAction("ACTION_STOP_PLAY");
        this.stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("ACTION_STOP_PLAY")){
                    MyApplication.isStopRequested = true;
                }
            }
        };
        registerReceiver(stopReceiver,stopFilter);
    }

    private void releaseWakeLock()
    {
        if ( wakeLock != null )
        {
            wakeLock.release();
            wakeLock = null;
        }
    }
    private void acquireWakeLock(){
        // Taken only when none is held, and not reference-counted, so the calls from onCreate and
        // onStartCommand share one lock that a single release frees.
        if ( wakeLock == null )
        {
            this.powerManager = ((PowerManager) this.getSystemService( POWER_SERVICE));
            this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"Mp3PlayerService");
            this.wakeLock.setReferenceCounted( false );
            this.wakeLock.acquire();
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerStopReceiver();
        this.acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(stopReceiver !=null){
            this.unregisterReceiver(this.stopReceiver);
        }
        this.releaseWakeLock();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Raises the priority of the calling thread, which for onStartCommand is the service's
        // main thread.
        android.os.Process.setThreadPriority(-15);
        this.acquireWakeLock();
        if (intent == null) {
            this.releaseWakeLock();
            this.stopSelf();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // A missing action extra reads as 0; only 3 stops the service.
        switch(intent.getIntExtra("action",0)){
            case 3:
                this.releaseWakeLock();
                this.stopSelf();
                break;
            default:
                break;
        }
        // The inherited result is a sticky mode, under which the system may restart the service
        // with a null intent, the case handled above.
        return super.onStartCommand(intent, flags, startId);
    }
}
