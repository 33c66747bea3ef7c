/*
 * Plays a fixed set of bundled songs from a full-screen list, with a control bar of previous, play
 * and next images drawn over rl1. The titles in list and the audio resources in resID are parallel
 * arrays, and currentSongIndex points into both. playSong replaces the single MediaPlayer with a
 * new one for an index, starts it, begins the 100 ms progress refresh on mHandler and, when the
 * song ends, moves to the next index, wrapping to 0. The list-click, button, seek-bar and
 * phone-state listeners all read and replace the shared mp and the started/playing/paused flags.
 * onDestroy unregisters the phone listener before releasing the player.
 */
package mth.myanmarthingyansongs.com;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

ListView mainList;
TextView txt;
MediaPlayer mp;
ImageView btnbackground, btnPlay, btnNext, btnPrevious;
SeekBar songProgressBar;
TextView songTotalDurationLabel;
TextView songCurrentDurationLabel;
Utilities utils;
/**
 * These act as 0/1 flags. started becomes 1 once the play button has been used. playing is 1 after
 * any path that starts playback and 0 after a pause from the play button. paused is set to 1 by
 * that pause branch and is not cleared anywhere here.
 */
int started, playing, paused;
View view;
int currentResId;
int mSelectedItem;
RelativeLayout rl1;
int width;
int height;
AdView mAdView1;
AdRequest adRequest;
private TelephonyManager tm;
/**
 * This is the row that getView highlights and the index the completion listeners advance from, so
 * every path that changes songs also updates it.
 */
private int currentSongIndex = 0;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_main);

        mainList = findViewById(R.id.list);

        songProgressBar = findViewById(R.id.sb);
        songTotalDurationLabel = findViewById(R.id.txt_total_duration);
        songCurrentDurationLabel = findViewById(R.id.txt_current_duration);
    mAdView1 = findViewById(R.id.adView1);

    adRequest = new AdRequest.Builder().build();
    mAdView1.loadAd(adRequest);

    mAdView1 = findViewById(R.id.adView1);
    adRequest = new AdRequest.Builder().build();
    mAdView1.loadAd(adRequest);

        rl1 = findViewById(R.id.rl1);
        btnbackground = new ImageView(this);
        btnbackground.setImageResource(R.mipmap.btnbackground);

        btnPlay = new ImageView(this);
        btnPlay.setImageResource(R.mipmap.p);

        btnNext = new ImageView(this);
        btnNext.setImageResource(R.mipmap.next1);

        btnPrevious = new ImageView(this);
        btnPrevious.setImageResource(R.mipmap.previous1);

        // These are the display's pixel size. Every control size and margin below is an integer
        // fraction of them, so the bar scales with the screen.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        // For a 1080 x 1920 display the strip is 540 + 360 + 270 + 360 = 1530 px wide and 1920 / 7
        // = 274 px tall. Its left margin is 1080/50 - 1080/60 = 21 - 18 = 3 px.
        RelativeLayout.LayoutParams backgroundparams = new RelativeLayout.LayoutParams(width / 2 + width / 3 + width / 4 + width / 3, height / 7);
        backgroundparams.topMargin = 0;
        backgroundparams.leftMargin = width / 50 - width / 60;
        rl1.addView(btnbackground, backgroundparams);

        // At 1080 px wide the play image spans 432 to 648 px. Previous starts at 1080/8 = 135 px
        // and next at 540 + 216 = 756 px, so the order is previous, play, next. All three sit
        // 1920/68 = 28 px from the top.
        RelativeLayout.LayoutParams playparams = new RelativeLayout.LayoutParams(width / 5, height / 9);
        playparams.topMargin = height / 68;
        playparams.leftMargin = width / 3 + width / 15;
        rl1.addView(btnPlay, playparams);

        RelativeLayout.LayoutParams nextparams = new RelativeLayout.LayoutParams(width / 6, height / 9);
        nextparams.topMargin = height / 68;
        nextparams.leftMargin = width / 2 + width / 5;
        rl1.addView(btnNext, nextparams);

        RelativeLayout.LayoutParams previousparams = new RelativeLayout.LayoutParams(width / 6, height / 9);
        previousparams.topMargin = height / 68;
        previousparams.leftMargin = width / 8;
        rl1.addView(btnPrevious, previousparams);


    // Mediaplayer
    mp = new MediaPlayer();
    utils = new Utilities();

    // Listeners
    songProgressBar.setOnSeekBarChangeListener(this);

    // Rows are recycled, so getView sets a background on every bind. It picks the odd or even
    // shade first, then replaces it with the highlight when the row is currentSongIndex. Without
    // this, a reused row could keep a stale highlight.
    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list)

    {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            view = super.getView(position, convertView, parent);
            mSelectedItem = position;
            if (position % 2 == 1) {
                view.setBackgroundColor(Color.parseColor("#F2FF93"));
            } else {
                view.setBackgroundColor(Color.parseColor("#F6FFB5"));
            }
            if (position == currentSongIndex) {
                    view.setBackgroundColor(Color.parseColor("#F2F006"));
            }
            TextView tv = view.findViewById(android.R.id.text1);

            tv.setTextColor(Color.parseColor("#E30CEE"));
            return view;
         }

    };

    mainList.setAdapter(adapter);

    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        // There are three cases. If a song is playing, the player is swapped for the chosen song
        // without touching the button or progress refresh. If the pause branch of the play button
        // has ever run, the player is swapped and the pause image and playing flag are set.
        // Otherwise playSong handles everything. The redraw that notifyDataSetChanged requests
        // runs after this handler returns, so rows rebind with the new index i.
        public void onItemClick(AdapterView<?> parent, View arg1, final int i, long l) {

            adapter.notifyDataSetChanged();
            currentSongIndex = i;
            if (mp.isPlaying()) {
                if (mp != null) {

                    // Switch to the selected song
                    mp.stop();
                    mp.release();
                    mp = MediaPlayer.create(getApplicationContext(), resID[i]);
                    mp.start();
                    currentResId = resID[i];
                    // This listener advances from the shared index, not from i. With 32 songs,
                    // finishing index 31 wraps to 0 and plays it.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {

                            currentSongIndex = currentSongIndex + 1;
                            // wrap around to the first song
                            if (currentSongIndex >= list.size()) {
                                currentSongIndex = 0;
                            }
                            playSong(currentSongIndex);

                        }
                    });
                }

            } else {
                if (paused == 1) {
                    if (mp != null) {

                        // Switch to the selected song
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(getApplicationContext(), resID[i]);
                        mp.start();
                        // Changing button image to pause button
                        btnPlay.setImageResource(R.mipmap.pause2);
                        currentResId = resID[i];
                        playing = 1;

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {

                                currentSongIndex = currentSongIndex + 1;
                                // wrap around to the first song
                                if (currentSongIndex >= list.size()) {
                                    currentSongIndex = 0;
                                }
                                playSong(currentSongIndex);

                            }
                        });
                    }

                } else {
                    playSong(i);

                }

            }
        }
    });

    // The play button toggles on player state. A playing song is paused. Before the first use
    // (started == 0) it starts song 0. Otherwise it resumes the existing player from its current
    // position.
    btnPlay.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // check for already playing
            if (mp.isPlaying()) {
                if (mp != null) {
                    mp.pause();
                    // Changing button image to play button
                    btnPlay.setImageResource(R.mipmap.p);
                    // Setting paused here is what later makes a list click take the branch that
                    // swaps songs and shows the pause image.
                    started = 1;
                    paused = 1;
                    playing = 0;
                }
            } else if (started == 0) {
                // Start with the first song
                playSong(0);
                started = 1;
            } else {
                if (mp != null) {
                    mp.start();
                    // Changing button image to pause button
                    btnPlay.setImageResource(R.mipmap.pause2);
                    started = 1;
                    playing = 1;
                }
            }

        }
    });

    /**
     * Button Click event for Next button
     * */
    btnNext.setOnClickListener(new View.OnClickListener() {

        // playSong runs before the index is updated. That is harmless because its completion
        // listener reads currentSongIndex only when the song ends, and the list redraw is
        // deferred. With 32 songs, pressing next at index 31 plays index 0.
        @Override
        public void onClick(View arg0) {

            // check if next song is there or not
            if (currentSongIndex < (list.size() - 1)) {
                playSong(currentSongIndex + 1);
                currentSongIndex = currentSongIndex + 1;
            } else {
                // play first song
                playSong(0);
                currentSongIndex = 0;
            }

        }
    });

    /**
     * Button Click event for Previous button
     * */
    btnPrevious.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // At index 0 this wraps to the last song, list.size() - 1, which is 31 for the 32
            // titles.
            if (currentSongIndex > 0) {
                playSong(currentSongIndex - 1);
                currentSongIndex = currentSongIndex - 1;
            } else {
                // play last song
                playSong(list.size() - 1);
                currentSongIndex = list.size() - 1;
            }

        }
    });
        // tm is kept in a field so that onDestroy can unregister the same listener with
        // LISTEN_NONE.
        tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        tm.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

}
    ArrayAdapter<String> adapter;

    final String[] listContent = {"A Tar Yae Nan Ka Ma Nyo Mya", "Bom Bom Bom", "Chan Par Tal", "Haw Tok",
    "Hnit Kue Thet Thay", "Hnit Thit Chit Oo", "Hnit Thit Mingalar", "Hnote Khoon Sat Par Tal",
    "Kaung Thaw Hnit", "Ma Kho Ta Yoe", "Ma Ma Ko Taing Ka", "Man Myo Thu Zar May",
    "Mann Taung Yeik Kho", "Mi Chaw", "Mu Yar Kyauk", "Myan Myan Thar Pyaw", "Nway Lal Moe", "Nway Ma",
    "Nway Oo Kabyar", "Nyo Mya", "Padauk Ta Myat Hnar", "Pedauk Lat Saung", "Phoe Nyo Mya", "Pyan Myo Tayar",
    "Shwe Man Mar lar", "Suu Myat Pan Chway", "Thingyan Moe", "Thingyan Moe Yay TaGuu Lay", "TooPo TooPo",
    "Yae Pat Khan Mal", "Yae Tway So Kone Pi", "Yat Myat Thingyan"};

    /**
     * list and resID must stay aligned and of equal length. Title i plays resID[i], and each wrap
     * check uses list.size() to bound resID indices. Adding a song means inserting it at the same
     * position in both; each holds 32 entries.
     */
    ArrayList<String> list=
            new ArrayList<>(Arrays.asList("A Tar Yae Nan Ka Ma Nyo Mya", "Bom Bom Bom", "Chan Par Tal", "Haw Tok",
            "Hnit Kue Thet Thay", "Hnit Thit Chit Oo", "Hnit Thit Mingalar", "Hnote Khoon Sat Par Tal",
            "Kaung Thaw Hnit", "Ma Kho Ta Yoe", "Ma Ma Ko Taing Ka", "Man Myo Thu Zar May",
            "Mann Taung Yeik Kho", "Mi Chaw", "Mu Yar Kyauk", "Myan Myan Thar Pyaw", "Nway Lal Moe", "Nway Ma",
            "Nway Oo Kabyar", "Nyo Mya", "Padauk Ta Myat Hnar", "Pedauk Lat Saung", "Phoe Nyo Mya", "Pyan Myo Tayar",
            "Shwe Man Mar lar", "Suu Myat Pan Chway", "Thingyan Moe", "Thingyan Moe Yay TaGuu Lay", "TooPo TooPo",
            "Yae Pat Khan Mal", "Yae Tway So Kone Pi", "Yat Myat Thingyan"));
final int[] resID=
        {R.raw.a, R.raw.b, R.raw.c, R.raw.h1, R.raw.h2, R.raw.h3, R.raw.h4, R.raw.h5, R.raw.k, R.raw.m1, R.raw.m2, R.raw.m3, R.raw.m4,
        R.raw.m5, R.raw.m6, R.raw.m7,R.raw.n1,R.raw.n2,R.raw.n3,R.raw.n4,R.raw.p1,R.raw.p2,R.raw.p3,R.raw.p4,R.raw.s1,R.raw.s2,R.raw.t1,R.raw.t2,R.raw.t3,
        R.raw.y1,R.raw.y2,R.raw.y3};

ArrayList<Integer> music=
        new ArrayList<>(Arrays.asList(R.raw.a, R.raw.b, R.raw.c, R.raw.h1, R.raw.h2, R.raw.h3, R.raw.h4, R.raw.h5, R.raw.k, R.raw.m1, R.raw.m2, R.raw.m3, R.raw.m4,
                        R.raw.m5, R.raw.m6, R.raw.m7,R.raw.n1,R.raw.n2,R.raw.n3,R.raw.n4,R.raw.p1,R.raw.p2,R.raw.p3,R.raw.p4,R.raw.s1,R.raw.s2,R.raw.t1,R.raw.t2,R.raw.t3,
                        R.raw.y1,R.raw.y2,R.raw.y3));
    /**
     * Ringing and off-hook pause the player and show the play image but leave playing unchanged.
     * So on idle, playback resumes only when the user had last started it.
     */
    private PhoneStateListener phoneStateListener=new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
           if (state==TelephonyManager.CALL_STATE_RINGING){
                btnPlay.setImageResource(R.mipmap.p);
                mp.pause();
            }
            if (state==TelephonyManager.CALL_STATE_OFFHOOK){
                btnPlay.setImageResource(R.mipmap.p);
                mp.pause();
            }
            if (state==TelephonyManager.CALL_STATE_IDLE){
                if (playing == 1) {
                    mp.start();
                    btnPlay.setImageResource(R.mipmap.pause2);
                }
            }
        }
    };
    /**
     * Function to play a song
     *
     * @param songIndex
     *            - index of song
     * */
    public void playSong(int songIndex) {
        // Play song
        adapter.notifyDataSetChanged();
        // mp.reset and mp.release free the old player. MediaPlayer.create returns an already
        // prepared player, so start can follow at once. If any step throws, the catch blocks log
        // or ignore the error, and the later steps in this try do not run.
        try {
            // Reset and release before replacing. create builds a new player for the chosen
            // resource, so the old instance is not reused.
            mp.reset();
            mp.release();
            mp = MediaPlayer.create(getApplicationContext(), resID[songIndex]);
            mp.start();
            // Updating progress bar
            updateProgressBar();
            // Changing button image to pause button
            btnPlay.setImageResource(R.mipmap.pause2);
            playing = 1;

            // set Progress bar values
            songProgressBar.setProgress(0);
            // The seek bar works in a 0 to 100 range. The refresh task sets it from
            // getProgressPercentage, and onStopTrackingTouch turns the same value back into a time
            // with progressToTimer.
            songProgressBar.setMax(100);

            // This chains on the field currentSongIndex, not on songIndex. Callers must therefore
            // leave the field equal to the song they asked for, as next, previous and the list
            // click do.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    currentSongIndex = currentSongIndex + 1;
                    // wrap around to the first song
                    if (currentSongIndex >= list.size()) {
                        currentSongIndex = 0;
                    }
                    playSong(currentSongIndex);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // This posts one run of mUpdateTimeTask after 100 ms. The task then reposts itself, so a
        // single call keeps the labels and seek bar refreshing.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Handler that schedules the progress updates
     * */
    private Handler mHandler = new Handler();

    /**
     * Each run reads the duration and position in milliseconds, shows both as timer text, sets the
     * seek bar percentage and schedules itself again. The repost is inside the try, so any
     * exception, such as one from a released player, ends the refresh chain until
     * updateProgressBar is called again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {

                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

                int progress = utils.getProgressPercentage(currentDuration, totalDuration);

                songProgressBar.setProgress(progress);

                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
            }
        }
    };

    /**
     *
     * When user starts moving the progress handler
     * */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     *
     * When user stops moving the progress handler
     * */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The refresh is stopped first so that it cannot overwrite the dragged position. The bar's
        // 0 to 100 value is converted to milliseconds of the current song, the player seeks there,
        // and the 100 ms refresh is restarted.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    protected void onDestroy() {
        super.onDestroy();
        // A call after this must no longer reach the listener, which reads mp.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The player is set to null after release so that this block runs at most once for a given
        // player.
        if(mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * The bar position comes from the refresh task, and seeking happens only when the touch ends,
     * so there is nothing to do on each change.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

/**
 * The end-call key pauses playback and shows a toast. Returning true consumes the event, so the
 * default handling for that key does not run.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
     if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
        mp.pause();
    Toast.makeText(getApplicationContext(), "sdfdsfs", Toast.LENGTH_LONG).show();
        return true;
     }
 return super.onKeyDown(keyCode, event);
  }
/**
 * A back press arms this flag and shows a toast. A second press within 2000 ms reaches
 * super.onBackPressed; otherwise the posted runnable clears the flag and the next press only arms
 * it again.
 */
boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
