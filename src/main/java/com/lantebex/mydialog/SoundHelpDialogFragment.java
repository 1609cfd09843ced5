/*
 * Builds a plain Dialog in the MySoundHelpDialog style, fills it from the song database and sizes
 * its window to its content in fullscreen mode; the close image dismisses it.
 */
package com.lantebex.mydialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tubemusic.youtubeenka.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.SongDatabase;

/**
 * Shows the name and help text of the sound at SongDatabase.helpSoundIndex, read once
 * when the dialog is built.
 */
public class SoundHelpDialogFragment extends DialogFragment {

    /**
     * Kept so CloseClickListener can dismiss the same dialog that onCreateDialog built.
     */
    private Dialog dialog;

    public SoundHelpDialogFragment(){

    }

    public static SoundHelpDialogFragment newInstance (){

        return new SoundHelpDialogFragment();
    }

    private final class CloseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            dialog.dismiss();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        dialog = new Dialog  (  getActivity() , R.style.MySoundHelpDialog);
        dialog.setContentView (R.layout.dialog_sound_help);
        dialog.setCancelable(true);
        ImageView closeImageView =(ImageView) dialog.findViewById( R.id.imageview_sound_help_close_button);
        closeImageView.setOnClickListener(new CloseClickListener());
        TextView soundNameTextView = (TextView)dialog.findViewById(R.id.textview_sound_help_sound_name);
        // Both lookups use the same static index, so the name and the help text come from one
        // sound.
        soundNameTextView.setText(MyApplication.songDatabase.getSoundName(SongDatabase.helpSoundIndex));
        // The help view must be a MyTextView in dialog_sound_help; the scrolling movement method
        // lets text longer than the view scroll.
        MyTextView soundHelpView = (MyTextView)dialog.findViewById(R.id.textview_sound_help_content);
        soundHelpView.setText(MyApplication.songDatabase.getSoundHelp(SongDatabase.helpSoundIndex));
        soundHelpView.setMovementMethod(new android.text.method.ScrollingMovementMethod());

        // WRAP_CONTENT in both directions lets the layout decide the dialog size, and
        // FLAG_FULLSCREEN hides the status bar while it shows.
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }
}
