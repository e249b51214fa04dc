/*
 * Plays either one book's audio files or the listening history as a single ExoPlayer playlist
 * inside a bound service, and reports changes through local "sender" broadcasts. onBind reads the
 * book id and a loadList flag and hands them to init_player, which either rebuilds the playlist
 * through loadPlayList or only broadcasts a book-title message, depending on what is playing.
 * loadPlayList turns each list item into a media source, downloaded file first and URL otherwise,
 * and concatenates them in list order. Window i of the player is therefore item i of playlist. The
 * player listener restores and saves positions and lengths in the audio table and broadcasts title
 * and error flags.
 */
package com.quanezo.eserler;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.MediaController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioService extends Service implements MediaController.MediaPlayerControl {
    private SimpleExoPlayer exoPlayer;
    private DBHelper mydb;
    /**
     * Window index that play stores for a freshly loaded book. The listener seeks to it at the
     * next ready state.
     */
    private int audio_id,book_id;
    /**
     * historylist is read only by init_player, to find the book of the first history entry.
     * playlist holds the player's current items in window order.
     */
    private ArrayList<GItemField> historylist,playlist;
    private SimpleExoPlayerView pv;
    /**
     * loadList comes from the binding intent. started is set when play is requested and cleared
     * after a paused position is saved. preparing is set by play for a new book and cleared when
     * that list becomes ready.
     */
    private Boolean loadList = false,started=false,preparing=false;

    public AudioService() {
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Missing extras give book id 0 and loadList false.
        book_id = intent.getIntExtra("book_id",0);
        loadList = intent.getBooleanExtra("loadList", false);
        init_player(book_id);
        return myLocalBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        mydb = DBHelper.getInstance(getApplicationContext());

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        // One player per service instance, shared through getPlayer and released in onDestroy.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        exoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // When loading finishes and play is not requested, the current item, if still at
                // its start, is moved to its saved position. Its length is stored if the list
                // still has duration 0 for it.
                if (!isLoading){
                    if (!isPlaying()){
                        if (playlist != null && playlist.size()>0 ){
                            long last_pos = mydb.load_pos(playlist.get(exoPlayer.getCurrentWindowIndex()).GetRet());
                            // Restores only when the player sits at 0 ms, so a position already
                            // reached by playing or seeking is kept. For example, a saved 90000
                            // with the player at 0 seeks to 90000 in the same window.
                            if (last_pos > 0 && exoPlayer.getCurrentPosition() == 0){
                                exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), last_pos);
                            }
                            if (playlist.get(exoPlayer.getCurrentWindowIndex()).getDuration() == 0)
                                save_length(playlist.get(exoPlayer.getCurrentWindowIndex()).GetRet());
                        }

                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // started remembers that play was requested at some point.
                if (playWhenReady) {
                    started = true;
                }
                if (started){

                    // Play-when-ready off in a ready state means paused: the position is saved
                    // once, and clearing started keeps later paused ready events from saving
                    // again.
                    if (playbackState == ExoPlayer.STATE_READY && !playWhenReady ) {
                        save_pos(playlist.get(exoPlayer.getCurrentWindowIndex()).GetRet());
                        started = false;
                        Log.d("save",Integer.toString(playlist.get(exoPlayer.getCurrentWindowIndex()).GetRet()));

                    }
                }
                // After play has prepared another book's list, the first ready state jumps to
                // window audio_id at its default position and announces the new title. Clearing
                // preparing stops later ready states from jumping again.
                if (preparing && playbackState == ExoPlayer.STATE_READY) {
                    exoPlayer.seekToDefaultPosition(audio_id);
                    sendMessage(MainActivity.CHANGE_AUDIO_TITLE);
                    preparing = false;
                }


            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only the ERROR flag is broadcast. The player is left in its error state.
                sendMessage(MainActivity.ERROR);
            }

            @Override
            public void onPositionDiscontinuity() {
                // Fires on window changes and on seeks. The title message goes out only while
                // play-when-ready is on.
                if (isPlaying()){
                    sendMessage(MainActivity.CHANGE_AUDIO_TITLE);
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });





    }
    @Override
    public void onDestroy() {
        // After release the player, including any reference handed out by getPlayer, can no longer
        // play.
        exoPlayer.release();
        super.onDestroy();
    }
    /**
     * Returns the shared instance, so a view given this player through setPlayer controls the same
     * playback as the service.
     */
    public SimpleExoPlayer getPlayer(){
        return exoPlayer;
    }
    /**
     * Returns null while the timeline is empty. Otherwise the window index is used as an index
     * into playlist, which depends on loadPlayList adding sources in list order.
     */
    public GItemField getItem(){
        GItemField item = null;
        int index;
        Timeline timeline = exoPlayer.getCurrentTimeline();
        if (!timeline.isEmpty()){
            index = exoPlayer.getCurrentWindowIndex();
        }else{
            index = -1;
        }

        if(index  >= 0){
            item = playlist.get(index);
        }
        return item;
    }

    /**
     * If something is loaded and playing, and book_id equals the book of the first history entry,
     * only a book-title message goes out. Otherwise, when not playing, the list for book_id is
     * loaded. When playing, the list is replaced only if loadList was set, else only the message
     * is sent. Example: a bind with -1 while book 7 plays and loadList is false sends the message
     * only.
     */
    public void init_player(int book_id){
        historylist = mydb.getHistoryList(false);
        // Stays 0 when the history is empty.
        int tmp_book_id = 0;
        if (historylist.size()>0){
            tmp_book_id = historylist.get(0).getBook_id();
        }

        if (getItem() != null && book_id == tmp_book_id && isPlaying()){
            sendMessage(MainActivity.CHANGE_BOOK_TITLE);
        }
        else {
            if(!isPlaying()){
                loadPlayList(book_id);
            }else{
                if(loadList){
                    // Clearing play-when-ready first means the replacement list is prepared
                    // without starting playback.
                    pause();
                    loadPlayList(book_id);
                }else{
                    sendMessage(MainActivity.CHANGE_BOOK_TITLE);
                }


            }
        }
    }
    /**
     * -1 loads the history list and any other id that book's audio list. The resulting sources
     * replace whatever the player held before.
     */
    public void loadPlayList(int book_id){
        if (book_id == -1){
            playlist = mydb.getHistoryList(true);
        }
        else{
            playlist = mydb.getAudioList(book_id);
        }
            List<MediaSource> mediaSources = new ArrayList<MediaSource>();
            for (GItemField item : playlist){
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                String url = item.getPath();
                String filename = MainActivity.getFileName(url);
                String localPath = Environment.getExternalStorageDirectory()+ File.separator + "awazliq_kitab" + File.separator + item.getBook_id() +"/"+ filename;

                File localFile = new File(localPath);
                // A downloaded file is read through DefaultDataSourceFactory. Otherwise the item's
                // path is streamed over HTTP with the user agent "exo_player_audio".
                if (localFile.exists()){
                    Uri localUri = Uri.fromFile(localFile);
                    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), "exo_player_audio");
                    mediaSources.add(new ExtractorMediaSource(localUri, dataSourceFactory, extractorsFactory, null, null));
                }else{
                    Uri onlineUri = Uri.parse(url);
                    DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exo_player_audio");
                    mediaSources.add(new ExtractorMediaSource(onlineUri, dataSourceFactory, extractorsFactory, null, null));
                }

            }
            // The concatenation keeps list order, which getItem, getDuration and the listener rely
            // on when they index playlist by window.
            MediaSource[] mediaSourcesArray = mediaSources.toArray(new MediaSource[mediaSources.size()]);
            ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource(mediaSourcesArray);

            // With an empty list the timeline stays empty, and getItem returns null.
            exoPlayer.prepare(concatenatedSource);

    }
    @Override
    public int getAudioSessionId() {
        // Not supported: any caller gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while the duration is still unknown, otherwise the position in milliseconds
        // cast to int.
        int playPosition = (exoPlayer.getDuration() == C.TIME_UNSET) ? 0
                : (int) exoPlayer.getCurrentPosition();
        return playPosition;
    }

    @Override
    public int getDuration() {
        // Each call with a known duration also writes it to the current item's audio row, for
        // example 3600000 for an hour.
        int playDuration = (exoPlayer.getDuration() == C.TIME_UNSET) ? 0
                : (int) exoPlayer.getDuration();
        if (playDuration != 0){
            save_length(playlist.get(exoPlayer.getCurrentWindowIndex()).GetRet());
        }
        return playDuration;
    }

    @Override
    public boolean isPlaying() {
        // Reflects only the play request, so it is also true while buffering.
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int pos) {
        // Clamps into the current window, for example -500 becomes 0 and 200000 becomes 180000 for
        // a 180000 ms item. An unknown duration seeks to 0. Calling getDuration here also stores
        // the length.
        int playPosition = (exoPlayer.getDuration() == C.TIME_UNSET) ? 0
                : Math.min(Math.max(0, pos), getDuration());
        exoPlayer.seekTo(playPosition);

    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
    /**
     * Lets in-process clients reach the service object directly.
     */
    public class MyLocalBinder extends Binder {
        AudioService getService() {
            return AudioService.this;
        }
    }
private final IBinder myLocalBinder = new MyLocalBinder();
/**
 * Delivered through LocalBroadcastManager, so only receivers registered inside this app for
 * "sender" get the flag.
 */
public void sendMessage(int flag) {
    Intent intent = new Intent("sender");
    intent.putExtra("flag", flag);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
}

    /**
     * A new playlist is loaded for an item of another book than the current one. Otherwise no is
     * used as a window index in the current playlist.
     */
    public void play(int book_id,int no){

        // With nothing loaded, the else branch runs and seeks within the current list.
        if (getItem() != null && book_id != getItem().getBook_id()){
            preparing = true;
            loadPlayList(book_id);
            // Set after prepare, which is safe because the listener reads it only at the later
            // ready state.
            audio_id = no;
        }else{
            exoPlayer.seekToDefaultPosition(no);
            sendMessage(MainActivity.CHANGE_AUDIO_TITLE);
        }

    }
    /**
     * The ret parameter picks the audio row, for example "ret=42". The position is stored in
     * milliseconds.
     */
    private void save_pos(int ret) {
        ContentValues values = new ContentValues();
        values.put("last_pos",exoPlayer.getCurrentPosition());
        mydb.myDataBase.update("audio", values, "ret="+ret, null);
    }


    /**
     * Stores getDuration as returned. The listener calls it when a row still has length 0, and
     * getDuration calls it once the length is known.
     */
    private void save_length(int ret) {
        ContentValues values = new ContentValues();
        values.put("length",exoPlayer.getDuration());
        mydb.myDataBase.update("audio", values, "ret="+ret, null);
    }


}
