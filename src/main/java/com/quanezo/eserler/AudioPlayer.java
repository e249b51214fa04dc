/*
 * Shows the now-playing screen for audio that AudioService plays. onCreate sets up the toolbar,
 * views and volume handling, then binds to the service with book id -1. Once connected, the
 * activity asks the service to broadcast a title message. The receiver, registered only between
 * onResume and onPause, answers that message by attaching the service's player to the bottom
 * player view and showing the current item's title and picture. The binding lasts until onDestroy
 * unbinds it.
 */
package com.quanezo.eserler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

public class AudioPlayer extends AppCompatActivity {

  private TextView textView;
    private ImageView imageView;


   private SimpleExoPlayer exoPlayer;
    private SimpleExoPlayerView simpleExoPlayerView;
    private DBHelper mydb;
    private boolean initialStage = true;
    private String path,url,pic,title;
    private boolean firstLaunch = false;
    private Boolean play_local;
    private Handler mHandler;
    private boolean mDragging;
    private AudioManager audio;
    private static int CURRENT_AUDIO ;
    private int ret,no,book_id,last_pos;
    private AudioService audioService;
    private ArrayList<GItemField> playList;
    /**
     * Looked up in onServiceConnected rather than onCreate, together with audioService; the
     * broadcast receiver reads both.
     */
    private SimpleExoPlayerView pv;
    /**
     * Boxed flag: null before the first connection, then true or false as the service connects or
     * is lost.
     */
    private Boolean isBound;
    private DefaultTimeBar defaultTimeBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // If the DBHelper constructor throws IOException, the trace is printed, mydb stays null
        // and onCreate carries on.
        try {
            mydb = new DBHelper(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        imageView = findViewById(R.id.pic);
        textView = findViewById(R.id.title);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // Finishing the activity leads to onDestroy, which releases the service binding.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Whenever AudioService reloads its playlist for this id, -1 makes loadPlayList use the
        // history list instead of one book's audio list.
        bindService(-1);


    }
    /**
     * AudioService.onBind reads the book id from this extra. AudioService.init_player then decides
     * whether to rebuild the playlist or only broadcast a book-title message.
     */
    private void bindService(int tmp_book_id){
        Intent intent = new Intent (getApplicationContext(), AudioService.class);
        intent.putExtra("book_id", tmp_book_id);
        // Binds through the application context, so the binding belongs to the application rather
        // than to this activity; onDestroy unbinds it. BIND_AUTO_CREATE starts the service if it
        // is not running.
        getApplicationContext().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles the "sender" broadcasts from AudioService. Flags 1 and 2 attach the player and
     * refresh the title, picture and controls, once the playlist has an item. Flag 3 only
     * attaches the player. Any other flag, such as 4 on a player error or -1 when none is given,
     * is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a flag extra yields -1.
            int flag = intent.getIntExtra("flag",-1);
            switch (flag){
                case MainActivity.CHANGE_AUDIO_TITLE:
                case MainActivity.CHANGE_BOOK_TITLE:
                    // getItem is null while the player's timeline is empty, so the view updates
                    // below are skipped until a playlist has items.
                    if (audioService.getItem() == null)
                        break;
                    pv.setPlayer(audioService.getPlayer());
                    textView.setText(audioService.getItem().getTitle());
                    pv.setVisibility(View.VISIBLE);
                    pv.showController();
            /* load image from online server*/
                    String url = audioService.getItem().getImage();
                    // An item with an empty image string gets the default picture under
                    // MainActivity.host_dir.
                    if(url.equals("")){
                        url = MainActivity.host_dir + "diniy_eserler.png";
                    }
                    Glide
                            .with(imageView.getContext())
                            .load(url)
                            .into(imageView);

                    break;
                // Only the player is attached here. Title and picture wait for a later title
                // message.
                case MainActivity.PLAYLIST_LOADED:
                    pv.setPlayer(audioService.getPlayer());
                    break;
        }

    }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys change the music stream and show the system volume UI. Returning true
        // consumes the key, and every other key goes to the default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume
                        (AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume
                        (AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    private ServiceConnection myConnection = new ServiceConnection() {


        @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds because AudioService.onBind returns its MyLocalBinder, an
                // in-process Binder.
                AudioService.MyLocalBinder binder =(AudioService.MyLocalBinder) service;
                pv = findViewById(R.id.bottom_player);
                audioService = binder.getService();
                // Asks for a broadcast of the current title, so the receiver fills the screen with
                // whatever the service already has loaded.
                audioService.sendMessage(MainActivity.CHANGE_AUDIO_TITLE);
                isBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Android calls this only when the connection is lost, not on unbindService.
                isBound = false;
            }
        };


      @Override
        protected void onResume() {
            super.onResume();
          // The action "sender" matches the intents built by AudioService.sendMessage.
          LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                  new IntentFilter("sender"));

      }

      @Override
      protected void onPause() {
          // Stop receiving player messages while the activity is paused.
          LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
          super.onPause();
      }

      @Override
      protected void onDestroy() {
          // Unbinds through the application context, the same context that bindService used.
          getApplicationContext().unbindService(myConnection);
          super.onDestroy();
      }


    /**
     * Writes the player position in milliseconds to last_pos of the audio row whose ret equals the
     * ret field. The where clause is built by string concatenation, for example "ret=42".
     */
    private void save_pos() {
      ContentValues values = new ContentValues();
      values.put("last_pos",exoPlayer.getCurrentPosition());
      mydb.myDataBase.update("audio", values, "ret="+ret, null);
   }


    /**
     * Same update for the length column. ExoPlayer's getDuration returns C.TIME_UNSET while the
     * length is unknown, and the value is stored as returned.
     */
    private void save_length() {
        ContentValues values = new ContentValues();
        values.put("length",exoPlayer.getDuration());
        mydb.myDataBase.update("audio", values, "ret="+ret, null);
    }

}
