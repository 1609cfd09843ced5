/*
 * Shows a long toast near the bottom of the screen whose custom view pairs an image resource with
 * black, left-aligned text. Each showImageToast call inflates a fresh layout and builds a new
 * Toast from the stored context.
 */
package com.lantebex.myapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tubemusic.youtubeenka.R;

public class LinkFailedToast {


    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null, and
     * showImageToast needs it to inflate and show.
     */
    private Context context;
    public LinkFailedToast(){

    }
    public LinkFailedToast(Context context){
        this.context = context;
    }
    public void showImageToast(String title,int pictureId){
        ImageView myToastImageView;
        TextView textView;
        Toast myToast;
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout.my_toast_show_bottom, null);
        myToastImageView = (ImageView) layout.findViewById(R.id.imageview_mytoast_bottom_image);
        myToastImageView.setImageResource(pictureId);
        textView = (TextView) layout.findViewById(R.id.textview_mytoast_bottom_text);
        textView.setText(title);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        myToast = new Toast(context);
        myToast.setView(layout);
        // Anchored bottom-center and lifted 40 pixels above the bottom edge.
        myToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
        myToast.setDuration(Toast.LENGTH_LONG);
        myToast.show();
    }
}
