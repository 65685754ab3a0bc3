/*
 * Checks the settings screen reached from the main screen's settings icon, and the About page it
 * opens, under Robolectric. Preferences are changed by clicking their rows and picking dialog
 * entries as a user would. A short recording then checks the remaining-time text and the file's
 * format, sample rate and channels. The About tests check its texts, link styling, rating bar,
 * hidden banner, store intents, and leaving by the bar icon or back.
 */
package com.app.studio.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

/** The settings screen and the About page it opens. */
public class SettingsAboutTest extends AppTestCase {

    private SoundRecorderPreferenceActivity openSettings(MainActivity main) {
        main.findViewById(R.id.img_bar_settings).performClick();
        // The preference screen is built from the intent the settings click started.
        return Robolectric.buildActivity(SoundRecorderPreferenceActivity.class, nextStartedActivity(main))
                .setup().get();
    }

    /** Clicks the preference's row, as a person would. */
    private static void clickRow(PreferenceActivity settings, String key) {
        ListView rows = settings.getListView();
        layout(rows);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches the adapter's item by identity with the Preference object, then clicks the
            // laid-out child at that index, so the row must be on screen.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Opens the list preference's dialog and picks the value. */
    private static void choose(PreferenceActivity settings, String key, String value) {
        clickRow(settings, key);
        ListPreference preference = (ListPreference) settings.findPreference(key);
        // The dialog lists entries in entryValues order, so the value's index is the item to
        // click.
        shadowOf(latestAlert()).clickOnItem(Arrays.asList(preference.getEntryValues()).indexOf(value));
        idle();
        // The stored value must now be the chosen one.
        assertEquals(value, preference.getValue());
    }

    private String recordOnce(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_record).performClick();
        // Records about 1.2 s before the screen is paused and resumed.
        record(1200);
        // The screen comes back while it records, and reads the bit rate again.
        mainScreen.pause().resume();
        String remaining = ((TextView) main.findViewById(R.id.recoder_remain)).getText().toString();
        // The second click stops recording, and idle lets the stop finish before the file is read.
        main.findViewById(R.id.btn_record).performClick();
        idle();
        return remaining;
    }

    @Test
    public void nextRecordingFollowsChosenSettings() throws Exception {
        MainActivity main = launch();
        SoundRecorderPreferenceActivity settings = openSettings(main);
        // The dialogs save each setting, and the next recording picks them up when it starts.
        choose(settings, "pref_format", "ogg");
        choose(settings, "pref_bit_rate", "64");
        choose(settings, "pref_sample_rate", "48000");
        choose(settings, "pref_channels", "2");

        // 400000 KB free at 64 kbit/s (8 KB/s): 50000 s.
        assertEquals("Remaining: 13:53:20", recordOnce(main));
        File file = new File(RecorderService.getCurrentFilePath());
        assertTrue(file.getName().endsWith(".ogg"));
        // The duration is worked out from the Ogg Opus file at 48000 Hz stereo and compared with
        // the 1.2 s recorded.
        assertRecordedSeconds(1.2, AudioFiles.oggOpusSeconds(file, 48000, 2));

        choose(settings, "pref_format", "mp3");
        choose(settings, "pref_bit_rate", "16");
        choose(settings, "pref_sample_rate", "8000");
        Thread.sleep(1000); // recordings started in the same second share a name
        // 400000 KB free at 16 kbit/s (2 KB/s): 200000 s.
        assertEquals("Remaining: 55:33:20", recordOnce(main));
        file = new File(RecorderService.getCurrentFilePath());
        assertTrue(file.getName().endsWith(".mp3"));
        // Channels stay at 2 from the first round, so the mp3 is read as 8000 Hz stereo.
        assertRecordedSeconds(1.2, AudioFiles.mp3Seconds(file, 8000, 2));
    }

    @Test
    public void aboutEntryOpensAboutPage() {
        SoundRecorderPreferenceActivity settings = openSettings(launch());
        clickRow(settings, "about");
        Intent about = nextStartedActivity(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }

    private AboutActivity openAbout() {
        SoundRecorderPreferenceActivity settings = openSettings(launch());
        clickRow(settings, "about");
        return Robolectric.buildActivity(AboutActivity.class, nextStartedActivity(settings)).setup().get();
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutPageShowsNameVersionLinkCopyrightAndRating() {
        AboutActivity about = openAbout();
        assertEquals("Voice Recorder", text(about, R.id.project_name));
        assertEquals("Version 1.0", text(about, R.id.version));
        Spanned link = (Spanned) ((TextView) about.findViewById(R.id.app_website)).getText();
        // One underline span, then bold and italic style spans in that order.
        assertEquals(1, link.getSpans(0, link.length(), UnderlineSpan.class).length);
        StyleSpan[] styles = link.getSpans(0, link.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals(Typeface.ITALIC, styles[1].getStyle());
        assertEquals("Voice Recorder, all rights reserved", text(about, R.id.copyrights_one));
        assertEquals("Copyright © 2016", text(about, R.id.copyrights_two));
        assertEquals(5, ((RatingBar) about.findViewById(R.id.rating_5_stars)).getNumStars());
        // The banner starts hidden and stays hidden while no ad has loaded.
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void linkAndGiftOpenStore() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.app_website).performClick();
        assertEquals("market", nextStartedActivity(about).getData().getScheme());
        about.findViewById(R.id.img_bar_gift).performClick();
        assertEquals("market", nextStartedActivity(about).getData().getScheme());
    }

    @Test
    public void ratingOpensThisAppsStorePage() {
        AboutActivity about = openAbout();
        ((RatingBar) about.findViewById(R.id.rating_5_stars)).setRating(5);
        assertEquals("market://details?id=com.app.studio.voicerecord",
                nextStartedActivity(about).getData().toString());
    }

    @Test
    public void barIconAndBackLeaveSearchKeyDoesNothing() {
        AboutActivity about = openAbout();
        // The search key is consumed, returning true, without leaving the page.
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertFalse(about.isFinishing());
        // Here the bar's settings icon acts as back.
        about.findViewById(R.id.img_bar_settings).performClick();
        assertTrue(about.isFinishing());

        AboutActivity again = openAbout();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
