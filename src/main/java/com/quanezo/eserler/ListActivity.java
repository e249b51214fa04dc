/*
 * Shows the audio parts of one book, or the listening history when book_id is -1, in a
 * single-column list. Every load goes through an OkHttp request whose callback picks between the
 * history, the database copy of the book and the server's JSON. Parts from the server are stored
 * in the database first and then read back, so each adapter is built from database rows. After a
 * load the activity binds AudioService through the application context, and local broadcasts with
 * the "sender" action update the bottom player, the now-playing title and the album art. Failures
 * set my_error, which finish() hands back to the caller as the "error" extra.
 */
package com.quanezo.eserler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Base address for a book's parts; sendReq appends the book id with no separator, so book 12
     * requests this base followed by "12".
     */
    private static String url_awazlar = MainActivity.server("http://203.0.113.10:8000/diniy_kitab/awazlar/");
    /**
     * Being static, this holds the id from the most recently created ListActivity. The callbacks
     * and onServiceConnected read it when they run, not when they were set up.
     */
    public static int book_id;
    /**
     * The list behind the current adapter; audio_selected uses a tapped position as an index into
     * it.
     */
    private ArrayList<GItemField> audioList;
    private ArrayList<GItemField> tmplist;
    private MyAdapter adapter;
    private Integer tmpSize;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AudioService audioService;
    /**
     * Set by onServiceConnected and cleared on disconnect; onDestroy unbinds only while it is
     * true.
     */
    private boolean isBound=false;
    private DBHelper mydb ;
    private String book_title;
    private String img;
    private SimpleExoPlayerView pv;
    private TextView tv;
    private ImageView imageView;
    private ImageView imageViewAlbumArt;

    /**
     * Set just before the activity finishes because of a failure. The refresh listener also reads
     * it and sends no further request once it is set.
     */
    private Boolean my_error = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mydb = DBHelper.getInstance(getApplicationContext());
        pv = findViewById(R.id.bottom_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. A missing "book_id" reads as 0, and -1 selects
        // the history view.
        book_id = extras.getInt("book_id");
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // Pull-to-refresh is on only for real books, so the history view (-1) cannot be refreshed.
        swipeRefreshLayout.setEnabled(book_id >= 0);
        swipeRefreshLayout.setProgressViewOffset(false, 0, 150);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes check=true, so sendReq fetches the server list even when the
                // database already holds this book. After an error it only stops the spinner.
                if (!my_error) sendReq(true);
                else swipeRefreshLayout.setRefreshing(false);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


        book_title = extras.getString("book_title");
        // Used as the image of every part parsed from the server answer.
        img = extras.getString("img");
        TextView toolbarTitle = findViewById(R.id.bookTitle);
        tv = findViewById(R.id.textNowPlaying);

        imageView = findViewById(R.id.imageViewAlbumArt);
        imageViewAlbumArt = findViewById(R.id.imageViewAlbumArt);
        imageViewAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the album art opens the full AudioPlayer screen.
                Intent intent = new Intent(view.getContext(), AudioPlayer.class);
                ((Activity) view.getContext()).startActivity(intent);
            }
        });
        toolbarTitle.setText(book_title);
        audioList = new ArrayList<>();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1));
        // The first load passes check=false, so a book already in the database is shown from there
        // once the request returns.
        this.sendReq(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so broadcasts sent while the
        // activity is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("sender"));
    }

    /**
     * Loads the list for book_id; check is true for a pull-to-refresh and false for the first
     * load. A new client is built for each call.
     */
    void sendReq(final boolean check) {
        String url = url_awazlar + book_id;
        final Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();

        // Every branch, including the history and cached cases, runs only after this request
        // returns. A failed request still shows the history and a stored book from the database,
        // and finishes the activity for any other book.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Falls back to the local data for the history view, or for a first load of a book
                // that has rows in the database. With check=true, any failure ends the activity.
                if (book_id == -1 || !check && !mydb.isEmpty("audio", book_id)) {
                    try {
                        onResponse(call, null);
                    } catch (IOException unread) {
                        // no answer is read
                    }
                    return;
                }
                ListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // my_error is set before finish() so the result carries error=true.
                        Toast.makeText(ListActivity.this, "بۇ كىتاب تور بار شارائىتتا ئېچىلىپ باقمىغان", Toast.LENGTH_SHORT).show();
                        my_error = true;
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONArray jArray = null;
                try {
                    // With no answer (null) the list comes from the database. A body that is not a
                    // JSON array throws here, and is taken as a failed request.
                    jArray = new JSONArray(response == null ? "[]" : response.body().string());
                    int i;
                    try {
                        // book_id -1 lists the listening history instead of a book
                        if (book_id == -1) {
                            ListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    audioList = mydb.getHistoryList(true);
                                    tmpSize = audioList.size();
                                    if (audioList.size() == 0) {
                                        Toast.makeText(ListActivity.this, "ھېچقانداق خاتىرە تېپىلمىدى", Toast.LENGTH_SHORT).show();
                                        my_error = true;
                                        finish();
                                    }
                                    adapter = new MyAdapter(audioList, ListActivity.this);
                                    recyclerView.setAdapter(adapter);
                                    bindService(book_id, false);
                                }
                            });
                        } else if (!check && !mydb.isEmpty("audio", book_id)) {
                            ListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    audioList = mydb.getAudioList(book_id);
                                    tmpSize = audioList.size();
                                    if (audioList.size() == 0) {
                                        Toast.makeText(ListActivity.this, "بۇ كىتاب تور بار شارائىتتا ئېچىلىپ باقمىغان", Toast.LENGTH_SHORT).show();
                                        my_error = true;
                                        finish();
                                    }
                                    adapter = new MyAdapter(audioList, ListActivity.this);
                                    recyclerView.setAdapter(adapter);
                                    bindService(book_id, false);
                                }
                            });
                        } else {
                            // The parts are parsed into tmplist: audioList is the shown adapter's.
                            tmplist = new ArrayList<>();
                            for (i = 0; i < jArray.length(); i++) {
                                JSONObject jo = jArray.getJSONObject(i);
                                // Each element must have "id", "title" and "path". A missing key
                                // throws a JSONException that the inner catch only logs, so
                                // nothing is stored or shown for that answer.
                                Integer ret = jo.getInt("id");
                                String title = jo.getString("title");
                                String path = jo.getString("path");
                                // Each item gets the book's image from the launching intent and an
                                // empty listened time. Position, length and download state start at
                                // zero.
                                GItemField v = new GItemField(ret, title, img, book_id, path, "", 0, 0L, 0, MainActivity.VIEW_TYPE_LIST);
                                tmplist.add(v);
                            }
                            tmpSize = tmplist.size();
                            // Parsing already ran on the OkHttp thread, and only the insert and
                            // reload run on the main thread.
                            ListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The parts are written before getAudioList reads the book
                                    // back, so the adapter shows this book's database rows rather
                                    // than tmplist itself.
                                    mydb.insertItems(tmplist, false);
                                    audioList.clear();
                                    // The clear above empties the list still held by the previous
                                    // adapter; this line then replaces audioList with a new list.
                                    audioList = mydb.getAudioList(book_id);
                                    tmpSize = audioList.size();
                                    adapter = new MyAdapter(audioList, ListActivity.this);
                                    recyclerView.setAdapter(adapter);
                                    mydb.close();
                                    bindService(book_id, false);
                                    // Stops the pull-to-refresh spinner, which this branch is the
                                    // only one to do.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A body that is not a JSON array, such as an error page, is handled as a
                    // failed request. If onFailure passes on to onResponse(null), "[]" parses, so
                    // the handling stops after one round.
                    onFailure(call, new IOException(e1));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and empties its list before the activity goes away.
        recyclerView.setAdapter(null);
        audioList.clear();
        if (isBound)
            getApplicationContext().unbindService(myConnection);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void finish() {
        // The launching intent is reused as the result data, with "error" telling the caller
        // whether the activity ended on a failure.
        Intent data = getIntent();
        data.putExtra("error", my_error);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On a result for request code 1 the adapter is rebuilt from the database, so changes made
        // in the other screen show in the list.
        if(requestCode == 1)
        {
            this.adapter  = new MyAdapter(mydb.getAudioList(book_id), ListActivity.this);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * The parameter shadows the static book_id. loadList is passed to the service as an extra:
     * false after a list load, true from audio_selected when no service is connected.
     */
    private void bindService(int book_id, Boolean loadList){
        Intent playerIntent = new Intent(getApplicationContext(), AudioService.class);
        playerIntent.putExtra("book_id",book_id);
        playerIntent.putExtra("loadList",loadList);
        // Binding goes through the application context, so the connection is not tied to this
        // activity's context; onDestroy unbinds it.
        getApplicationContext().bindService(playerIntent,
                myConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the bound service and prepares its player for the current book. onServiceConnected
     * reads the static book_id, not the value given to bindService, though every shown call passes
     * the same id.
     */
    private ServiceConnection myConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,IBinder service){
            AudioService.MyLocalBinder binder=(AudioService.MyLocalBinder)service;

            audioService=binder.getService();
            audioService.init_player(book_id);
            isBound=true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name){
            isBound=false;
        }
    };

    /**
     * no is a position in audioList. A history row is written with the item's id, the book id and
     * the current time, and the service is asked to play that position.
     */
    public void audio_selected(int no){
        if(audioService!=null){
            ContentValues values = new ContentValues();
            values.put("audio_id", audioList.get(no).GetRet());
            values.put("book_id", book_id);
            Date now = new Date();
            // The fixed-width pattern writes the local time as zero-padded year-month-day
            // hours:minutes:seconds, so these strings sort in time order.
            values.put("visited",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            mydb.myDataBase.insert("history",null, values);
            mydb.myDataBase.insertWithOnConflict("history", null, values,SQLiteDatabase.CONFLICT_REPLACE);
        audioService.play(book_id,no);
        }else{
            // With no service yet, this call binds with loadList=true and does not itself play the
            // tapped item.
            bindService(book_id,true);
        }
    }


    private BroadcastReceiver mMessageReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context,Intent intent){
            // A broadcast without "flag" reads as -1 and is ignored by the default case.
            int flag=intent.getIntExtra("flag",-1);
            switch(flag){
                // An audio title change falls through to the book title case, so both reattach the
                // player and refresh the title, the art and the player bar.
                case MainActivity.CHANGE_AUDIO_TITLE:
                case MainActivity.CHANGE_BOOK_TITLE:pv.setPlayer(audioService.getPlayer());
                    String title=audioService.getItem().getTitle();
                    tv.setText(title);
                    String url = audioService.getItem().getImage();
                    // An item with an empty image string shows the default picture under
                    // MainActivity.host_dir.
                    if (url.equals(""))
                        url = MainActivity.host_dir + "diniy_eserler.png";
                    Glide.with(imageViewAlbumArt.getContext()).load(url).into(imageViewAlbumArt);
                    pv.setVisibility(View.VISIBLE);
                    pv.showController();
                    break;
                // When the service reports a loaded playlist, only the player is attached to the
                // view.
                case MainActivity.PLAYLIST_LOADED:pv.setPlayer(audioService.getPlayer());
                    break;
                // A playback error ends the activity with my_error set, so the caller sees
                // error=true.
                case MainActivity.ERROR:Toast.makeText(ListActivity.this, "قويۇلىدىغان ھۆججەتتە خاتالىق كۆرۈلدى", Toast.LENGTH_SHORT).show();
                    my_error = true;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
