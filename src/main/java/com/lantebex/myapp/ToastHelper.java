/*
 * Keeps one shared Toast, so a new message overwrites the text and duration of the current one
 * instead of queuing; cancelToast clears it so the next call builds a new one.
 */
package com.lantebex.myapp;

import android.widget.Toast;

public class ToastHelper {

    public static Toast toast;

    public static void cancelToast() {

        if (toast != null) {

            toast.cancel();
            toast = null;
        }
    }

    public static void showToast(android.content.Context context,String text,int duration){
        if(toast == null){
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }
        else{
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
}
