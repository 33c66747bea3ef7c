/*
 * Drives MainActivity through Robolectric the way a user would. setUp launches it with the
 * package's launch intent and finds the list and the play, next and previous buttons. Each test
 * then taps rows, clicks buttons, changes the call state or moves the seek bar, and checks the
 * playing resource, the play button image, row colours and labels. Idling ShadowLooper advances
 * the main looper's clock, so progress updates, song completion and the back-press window happen
 * without real waiting. The helpers at the end carry out these actions and read back what the
 * screen shows.
 */
package mth.myanmarthingyansongs.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * What a user does with the player, one test each, then the rules it rests on. Every song
 * "lasts" SONG_MS: ShadowMediaPlayer is told so, standing in for the device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * 200000 ms is 3:20, which is the total-duration label the progress test expects.
     */
    static final int SONG_MS = 200000;
    /**
     * Background colour of the selected row. Row 0 has it at launch, and the tapped or advanced
     * row has it after that.
     */
    static final int HIGHLIGHT = 0xFFF2F006;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView list;
    ImageView play, next, previous;

    @Before
    public void setUp() {
        // This must be set before the activity creates any player, because ShadowMediaPlayer looks
        // up info for every data source. Every source gets a SONG_MS duration and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mth.myanmarthingyansongs.com");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list);
        RelativeLayout bar = activity.findViewById(R.id.rl1);
        // The children are looked up by index, with 0 the background image, then play, next and
        // previous. Reordering rl1's children breaks every test.
        play = (ImageView) bar.getChildAt(1);
        next = (ImageView) bar.getChildAt(2);
        previous = (ImageView) bar.getChildAt(3);
    }

    @Test
    public void opensFullScreenWithListControlBarSeekBarAndBanner() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getSupportActionBar());

        ListAdapter titles = list.getAdapter();
        assertEquals(32, titles.getCount());
        assertEquals("A Tar Yae Nan Ka Ma Nyo Mya", titles.getItem(0));
        assertEquals("Haw Tok", titles.getItem(3));
        assertEquals("Yat Myat Thingyan", titles.getItem(31));
        assertEquals(HIGHLIGHT, rowColor(0));
        assertEquals(0xFFF2FF93, rowColor(1));
        assertEquals(0xFFF6FFB5, rowColor(2));
        // Passing a null convertView makes the adapter build a fresh row, so colours are read from
        // the adapter rather than from recycled views.
        TextView title = titles.getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals(0xFFE30CEE, title.getCurrentTextColor());

        RelativeLayout bar = activity.findViewById(R.id.rl1);
        assertEquals(4, bar.getChildCount());
        assertEquals(R.mipmap.btnbackground, image(bar.getChildAt(0)));
        assertEquals(R.mipmap.p, image(play));
        assertEquals(R.mipmap.next1, image(next));
        assertEquals(R.mipmap.previous1, image(previous));
        RelativeLayout.LayoutParams playAt = (RelativeLayout.LayoutParams) play.getLayoutParams();
        // These values are pixels. At xxhdpi one dp is three pixels, so 216 is 72 dp.
        assertEquals(216, playAt.width);
        assertEquals(213, playAt.height);
        assertEquals(432, playAt.leftMargin);
        assertEquals(28, playAt.topMargin);

        assertEquals("0:00", label(R.id.txt_current_duration));
        assertEquals("0:00", label(R.id.txt_total_duration));
        assertTrue(activity.findViewById(R.id.sb).isShown());
        AdView banner = activity.findViewById(R.id.adView1);
        assertTrue(banner.isShown());
        // isLoading is true here, so the banner's ad request has already started during setup.
        assertTrue(banner.isLoading());
    }

    @Test
    public void tappingATitlePlaysItAndHighlightsItsRow() {
        tap(3);
        assertPlaying(R.raw.h1);
        assertEquals(HIGHLIGHT, rowColor(3));
        assertEquals(0xFFF2FF93, rowColor(1));
    }

    @Test
    public void playStartsTheFirstSongThenPausesAndResumes() {
        play.performClick();
        assertPlaying(R.raw.a);
        // The player is kept so the test can show that resuming reuses it instead of creating a
        // new one.
        MediaPlayer first = activity.mp;

        play.performClick();
        assertFalse(first.isPlaying());
        assertEquals(R.mipmap.p, image(play));

        play.performClick();
        assertPlaying(R.raw.a);
        assertEquals(first, activity.mp);
    }

    @Test
    public void nextPlaysTheNextSong() {
        tap(8);
        MediaPlayer tapped = activity.mp;
        next.performClick();
        assertPlaying(R.raw.m1);
        // END means the replaced player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tapped).getState());
        assertEquals(HIGHLIGHT, rowColor(9));
    }

    @Test
    public void previousPlaysThePreviousSong() {
        tap(8);
        previous.performClick();
        assertPlaying(R.raw.h5);
        assertEquals(HIGHLIGHT, rowColor(7));
    }

    @Test
    public void aFinishedSongStartsTheNextOneAndTheLastOneTheFirst() {
        tap(30);
        // The extra 50 ms carries the clock past the end of the song. Position 30 then moves on to
        // 31, and position 31 wraps to 0.
        ShadowLooper.idleMainLooper(SONG_MS + 50, TimeUnit.MILLISECONDS);
        assertPlaying(R.raw.y3);
        ShadowLooper.idleMainLooper(SONG_MS + 50, TimeUnit.MILLISECONDS);
        assertPlaying(R.raw.a);
        assertEquals(HIGHLIGHT, rowColor(0));
    }

    @Test
    public void progressShowsElapsedAndTotalTimeAndThePercentage() {
        tap(0);
        // At 65500 ms the label truncates to 1:05 and the progress is 65500*100/200000, which is
        // 32.
        ShadowLooper.idleMainLooper(65500, TimeUnit.MILLISECONDS);
        assertEquals("1:05", label(R.id.txt_current_duration));
        assertEquals("3:20", label(R.id.txt_total_duration));
        SeekBar seekBar = activity.findViewById(R.id.sb);
        assertEquals(100, seekBar.getMax());
        assertEquals(32, seekBar.getProgress());
    }

    @Test
    public void lettingGoOfTheSeekBarMovesPlaybackThere() {
        tap(0);
        SeekBar seekBar = activity.findViewById(R.id.sb);
        // This sequence mimics a drag: tracking starts, the progress changes, and letting go seeks
        // to progressToTimer(50, 200000), which is 100000.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        // The 20 ms tolerance allows for clock movement while the looper idles.
        assertEquals(100000, activity.mp.getCurrentPosition(), 20);

        // After about 101500 ms the label reads 1:41, and the progress is 50 because 50.75 is
        // truncated.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("1:41", label(R.id.txt_current_duration));
        assertEquals(50, seekBar.getProgress());
    }

    @Test
    public void aCallPausesThePlayingSongAndItsEndResumesIt() {
        tap(0);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.mipmap.p, image(play));

        // Going off-hook during a call must not resume playback; only the return to idle does.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(activity.mp.isPlaying());

        callState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(R.raw.a);
    }

    @Test
    public void theEndCallKeyPausesShowsItsToastAndIsConsumed() {
        tap(0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL)));
        assertFalse(activity.mp.isPlaying());
        // The expected text is the exact string the activity shows.
        assertEquals("sdfdsfs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Waiting 2100 ms lets the two-second window lapse, so the next press counts as a first
        // press again.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This press falls within two seconds of the previous one, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingStopsAndReleasesThePlayer() {
        tap(0);
        MediaPlayer player = activity.mp;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(player.isPlaying());
        // Nothing is asserted after this call; the test fails only if the call-state change throws
        // once the activity is destroyed.
        callState(TelephonyManager.CALL_STATE_RINGING);
    }

    // Rules that the tests above rest on

    @Test
    public void timerTextPercentageAndProgressToPosition() {
        Utilities utils = new Utilities();
        // Truncation means 9999 ms shows 0:09. The hours field appears only once an hour has
        // passed, so 3723000 ms shows 1:02:03.
        assertEquals("0:09", utils.milliSecondsToTimer(9999));
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        assertEquals("1:02:03", utils.milliSecondsToTimer(3723000));

        assertEquals(32, utils.getProgressPercentage(65500, SONG_MS));
        assertEquals(100, utils.getProgressPercentage(SONG_MS, SONG_MS));

        assertEquals(50000, utils.progressToTimer(25, SONG_MS));
        assertEquals(SONG_MS, utils.progressToTimer(100, SONG_MS));
    }

    @Test
    public void nextFromTheLastTitleAndPreviousFromTheFirstWrapAround() {
        // Position 31 is the last of the 32 titles, so next wraps to 0 and previous from 0 wraps
        // back to 31.
        tap(31);
        next.performClick();
        assertPlaying(R.raw.a);
        assertEquals(HIGHLIGHT, rowColor(0));

        previous.performClick();
        assertPlaying(R.raw.y3);
        assertEquals(HIGHLIGHT, rowColor(31));
    }

    @Test
    public void aTapSwitchesSongsWhilePlayingAndWhilePaused() {
        tap(0);
        MediaPlayer first = activity.mp;
        tap(5);
        assertPlaying(R.raw.h3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Pausing here sets up the second tap, which must switch songs even though nothing is
        // playing.
        play.performClick();
        assertEquals(R.mipmap.p, image(play));
        MediaPlayer paused = activity.mp;
        tap(9);
        assertPlaying(R.raw.m1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals(HIGHLIGHT, rowColor(9));

        // Letting the tapped song end shows that playback then continues to position 10.
        ShadowLooper.idleMainLooper(SONG_MS + 50, TimeUnit.MILLISECONDS);
        assertPlaying(R.raw.m2);
    }

    @Test
    public void aSongPausedByTheUserStaysPausedThroughACallAndAResumedOneResumes() {
        tap(0);
        // The pause comes from the user, so the call's end must leave playback paused. After the
        // user resumes, the next call's end must resume it.
        play.performClick();
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.mipmap.p, image(play));

        play.performClick();
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(R.raw.a);
    }

    void tap(int position) {
        // The id passed equals the position. Idling runs whatever the click handler posted before
        // the assertions read state.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    void callState(int state) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies the registered phone-state listeners of the new state; idling then
        // runs their effects.
        shadowOf(telephony).setCallState(state);
        ShadowLooper.idleMainLooper();
    }

    void assertPlaying(int song) {
        // The shadow records the raw resource the player was created from. This helper checks the
        // song, that it is playing, and that the button shows the pause image.
        assertEquals(song, shadowOf(activity.mp).getSourceResId());
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.mipmap.pause2, image(play));
    }

    int rowColor(int position) {
        // This throws ClassCastException if a row's background is not a ColorDrawable.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    int image(android.view.View view) {
        // The resource id the shadow drawable was inflated from identifies which image a button
        // currently shows.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
