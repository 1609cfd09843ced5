/*
 * Boots the app from the launcher through the splash into MainActivity via TestApp.start() and
 * checks the main list that results.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.tubemusic.youtubeenka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void launcherOpensMainScreenListingBundledVideos() throws Exception {
        MainActivity main = TestApp.start();

        assertTrue(MyApplication.isReady);
        ListView list = MyApplication.tabListView;
        // The adapter count and the tab label both give 11 videos.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("All videos (11)", ((TextView) main.findViewById(R.id.textview_all_sounds_tab)).getText().toString());
    }
}
