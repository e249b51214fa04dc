/*
 * Loads a catalogue of shelves, books, categories and sliders from a server with OkHttp, writes it
 * to the database through DBHelper after the first answer that parses, and then builds the grid
 * from the database copy. A failed request or an unparsable answer falls back to that database
 * copy. The screen binds to AudioService through the application context and hands its player to
 * the bottom player bar. Local broadcasts with the "sender" action update the title and the bar
 * while the screen is resumed. Search results and the history list come back through
 * onActivityResult under request codes 200 and 100.
 */
package com.quanezo.eserler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.store.Store;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SendReqInterface {

    /**
     * Base directory on the server; onActivityResult appends a default image name to it when an
     * item has no picture.
     */
    public static String host_dir = server("http://203.0.113.10/awazliq_kitab/");

    /**
     * The system property eserler.server (http://host:port) stands in for the server that a URL
     * names; unset, the URL stays as written.
     */
    static String server(String url) {
        return url.replaceFirst("^http://[^/]+", System.getProperty("eserler.server", "$0"));
    }

    /**
     * Catalogue endpoint fetched by sendReq. Its host and port are both replaced when
     * eserler.server is set.
     */
    public static String url_favorite = server("http://203.0.113.10:8000/diniy_kitab/mylist/");

    /**
     * View types of grid entries. showGrid gives header, slider and catalog entries a full row of
     * six spans, categories three and everything else two.
     */
    public static final int VIEW_TYPE_HEADER     = 0;
    public static final int VIEW_TYPE_BOOK    = 1;
    public static final int VIEW_TYPE_CAT   = 2;
    public static final int VIEW_TYPE_LIST   = 3;
    public static final int VIEW_TYPE_SLIDER   = 4;
    public static final int VIEW_TYPE_CATALOG   = 5;
    public static final int VIEW_TYPE_ERROR   = -1;

    /**
     * Values of the "flag" extra read by mMessageReceiver. A broadcast carrying ERROR matches no
     * case there and is ignored.
     */
    public static final int CHANGE_AUDIO_TITLE = 1;
    public static final int CHANGE_BOOK_TITLE = 2;
    public static final int PLAYLIST_LOADED = 3;
    public static final int ERROR = 4;

    /**
     * gItem is the flat list that showItems displays; cItem holds shelves or categories; sItem
     * holds sliders; dbItem collects every parsed entry for the database write.
     */
    private ArrayList<GItemField> gItem;
    private ArrayList<GItemField> cItem;
    private ArrayList<GItemField> sItem;
    private ArrayList<GItemField> dbItem;
    private ArrayList<SectionDataModel> datalist;
    private TextView tv;
    private SimpleExoPlayerView pv;
    private MyAdapter myAdapter;
    private ImageView imageViewAlbumArt;
    private ContentLoadingProgressBar loadingBar;
    private RecyclerView recyclerView;
    private AudioService audioService;
    /**
     * Down time of the previous Back press in milliseconds, compared against PERIOD in onKeyDown.
     */
    private long lastPressedTime = 0;
    private static final int PERIOD = 2000;
    private boolean isBound = false;
    private DBHelper mydb;
    /**
     * Becomes true after the first server answer that parses; from then on sendReq reads only the
     * database.
     */
    private boolean firstLaunch = false;
    /**
     * Set to true when the server could not be used, and passed to every MyAdapter created
     * afterwards.
     */
    private Boolean localMode = false;
    /**
     * True while the home page is shown, meaning the category title was empty; onKeyDown uses it
     * to decide what Back does.
     */
    private boolean mainPage = true;
    private GridItemAdapter gItemAdapter;
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The new binding is made before the retained one is dropped, so the service never loses
        // all of its clients during a rotation.
        bindService(-1);
        // This is the connection that the destroyed instance returned from
        // onRetainCustomNonConfigurationInstance; it is null on a fresh start.
        ServiceConnection previous = (ServiceConnection) getLastCustomNonConfigurationInstance();
        if (previous != null)
            getApplicationContext().unbindService(previous);
        AndroidNetworking.initialize(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mydb = DBHelper.getInstance(getApplicationContext());

        recyclerView = findViewById(R.id.rv);
        tv = findViewById(R.id.textNowPlaying);
        pv = findViewById(R.id.bottom_player);
        loadingBar = findViewById(R.id.loading);
        imageViewAlbumArt = findViewById(R.id.imageViewAlbumArt);
        imageViewAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playAudioIntent = new Intent(v.getContext(), AudioPlayer.class);
                v.getContext().startActivity(playAudioIntent);
            }
        });

        new UpdateChecker(this);
        UpdateChecker.setStore(Store.GOOGLE_PLAY);
        UpdateChecker.start();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        gItem = new ArrayList<>();
        cItem = new ArrayList<>();
        sItem = new ArrayList<>();
        dbItem = new ArrayList<>();
        datalist = new ArrayList<>();

        // From API 23 on, loading waits for the runtime permission answer.
        // onRequestPermissionsResult loads whether or not the permission was granted.
        if(shouldAskPermission()){

            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            int permsRequestCode = 200;

            requestPermissions(perms, permsRequestCode);

        }  else {
            sendReq(-1, "");
        }

        // The lists are still empty here because sendReq works asynchronously; showGrid replaces
        // this adapter once data arrives.
        myAdapter = new MyAdapter(localMode, gItem, sItem, this, this);
        recyclerView.setAdapter(myAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts sent while the screen is
        // paused are not seen; onActivityResult refreshes the bar on return from the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("sender"));
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){

        // 200 is the code passed to requestPermissions in onCreate; grantResults are not looked
        // at.
        switch(permsRequestCode){

            case 200:

                sendReq(-1, "");
                break;

        }
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            // mutate gives this icon its own state, so the white tint does not reach other
            // drawables loaded from the same resource.
            drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // SearchActivity returns the query text; onActivityResult handles it under code 200.
            startActivityForResult(intent, 200);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_favorite) {
            // Keep only the twenty most recent history entries; a part listened to again is
            // written anew, so the newest rows have the highest rowids.
            mydb.myDataBase.execSQL("delete from history where rowid <= (select rowid from history order by rowid desc limit 20,1)");
            Intent listIntent = new Intent(this, ListActivity.class);
            // A book_id of -1 opens the history. The result comes back under code 100, where the
            // player bar is refreshed.
            listIntent.putExtra("book_id", -1);
            listIntent.putExtra("book_title", "يېقىندا ئاڭلىغانلىرىم");
            startActivityForResult(listIntent, 100);
        } else if (id == R.id.nav_share) {
            String applicationPkgName = getPackageName();

            String shareBody = "https://play.google.com/store/apps/details?id=" + applicationPkgName;

            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            myIntent.setType("text/plain");
            startActivity(myIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void sendReq(final int cat_id, final String cat_title){
        // An empty title means the home page; a category view or a search view sets it to false.
        mainPage = cat_title.equals("");

        gItem.clear();
        cItem.clear();
        sItem.clear();
        dbItem.clear();
        Uri BASE_URL = Uri.parse(url_favorite);

        Uri.Builder uriBuilder = BASE_URL.buildUpon();
        // The URL is url_favorite unchanged. cat_id is never sent to the server; filtering by
        // category happens locally while parsing.
        String url = uriBuilder.build().toString();
        // The lists are filled on the UI thread, from the database or from the server's answer
        // below.
        if(firstLaunch) {
            loadData(cat_id, cat_title);
            loadingBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {

                // Runs on OkHttp's background thread, so the database load is posted to the UI
                // thread. The JSON catch below also calls it on the UI thread, where runOnUiThread
                // runs the task at once.
                @Override public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    localMode = true;
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            loadData(cat_id, cat_title);
                            loadingBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override public void onResponse(final Call call, Response response) throws IOException {

                    // Any response body is parsed, whatever the HTTP status. A body that is not the
                    // catalogue is taken as no answer, and the database copy is shown.
                    final String jsonData = response.body().string();

                    // The lists that the shown adapter reads are filled on the UI thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject Jobject = new JSONObject(jsonData);

                                // The progress bar is shown and the list hidden while parsing;
                                // both are switched back at the end.
                                loadingBar.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                                // Index 0 holds a slider placeholder and index 1 the first shelf.
                                // When a category title is given, index 1 is later replaced by a
                                // header carrying that title.
                                gItem.add(new GItemField(0, "", "", VIEW_TYPE_SLIDER));
                                JSONArray Jarray = Jobject.getJSONArray("shelves");
                                for(int i=0;i < Jarray.length();i++) {
                                    JSONObject Jshelves = Jarray.getJSONObject(i);
                                    Integer _id = Jshelves.getInt("id");
                                    String _title = Jshelves.getString("title");

                                    GItemField item = new GItemField(_id, _title, "", VIEW_TYPE_HEADER);
                                    cItem.add(item);
                                    dbItem.add(item);
                                }

                                gItem.add(cItem.get(0));

                                Jarray = Jobject.getJSONArray("books");
                                for(int i=0;i < Jarray.length();i++) {
                                    JSONObject Jbooks = Jarray.getJSONObject(i);
                                    Integer _id = Jbooks.getInt("id");
                                    String _title = Jbooks.getString("title");
                                    String _pic = Jbooks.getString("pic");
                                    Integer _cat = Jbooks.getInt("cat");
                                    Integer _favorite = Jbooks.getInt("favorite");

                                    GItemField item = new GItemField(_id, _title, _pic, _cat, _favorite, VIEW_TYPE_BOOK);
                                    // cat_id -1 keeps only books whose favorite is 1, 0 keeps
                                    // every book, and any other value keeps books with that cat.
                                    // For example, cat_id 3 keeps books with "cat":3. dbItem
                                    // receives every book whatever the filter.
                                    if(cat_id != -1) {
                                        if(cat_id == 0)
                                            gItem.add(item);
                                        else if(cat_id == _cat)
                                            gItem.add(item);
                                    } else {
                                        if(_favorite == 1)
                                            gItem.add(item);
                                    }
                                    dbItem.add(item);
                                }
                                Jarray = Jobject.getJSONArray("cats");
                                // Two fixed category entries with ids -1 and 0 lead the list;
                                // these ids match the filter above. They are added to gItem only,
                                // so they are not written to the database.
                                GItemField catalog = new GItemField(-1, "تەۋسىيەلەر", "",
                                        VIEW_TYPE_CAT);
                                gItem.add(catalog);
                                catalog = new GItemField(0, "بارلىق كىتابلار", "",
                                        VIEW_TYPE_CAT);
                                gItem.add(catalog);
                                for(int i=0;i < Jarray.length();i++) {
                                    JSONObject Jcats = Jarray.getJSONObject(i);
                                    Integer _id = Jcats.getInt("id");
                                    String _title = Jcats.getString("title");

                                    GItemField item = new GItemField(_id, _title, "", VIEW_TYPE_CAT);
                                    gItem.add(item);
                                    dbItem.add(item);
                                }

                                if(!cat_title.equals("")) {
                                    gItem.set(1, new GItemField(0, cat_title, "", VIEW_TYPE_HEADER));
                                }

                                Jarray = Jobject.getJSONArray("sliders");

                                for(int i=0;i < Jarray.length();i++) {
                                    JSONObject Jsliders = Jarray.getJSONObject(i);
                                    String _pic = Jsliders.getString("pic");
                                    Integer _isUrl = Jsliders.getInt("isURL");
                                    String _url = Jsliders.getString("URL");

                                    GItemField item = new GItemField(_pic, _isUrl, _url, VIEW_TYPE_SLIDER);
                                    sItem.add(item);
                                    dbItem.add(item);
                                }

                                // The database is written once, before firstLaunch turns true.
                                if(!firstLaunch)
                                    mydb.insertItems(dbItem, true);
                                firstLaunch = true;

                                // The grid is rebuilt from the database, which now holds the copy
                                // just written, rather than from the lists filled above.
                                setRecyclerViewAdapter();
                                loadingBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not the expected JSON is handled like a network
                                // failure: localMode is set and the database copy is loaded.
                                onFailure(call, new IOException(e));
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Reads the stored shelves. When none are stored, as on a first start without a network, the
     * screen shows a toast and closes. The home page shows sliders and catalog sections. A
     * category view shows a header followed by that category's books.
     */
    private void loadData(int cat_id, String cat_title) {
        cItem = mydb.getItems(cat_id, VIEW_TYPE_HEADER, "");
        gItem.clear();
        if(cItem.size() > 0) {
            if(cat_title.equals("")) {
                sItem = mydb.getItems(0, VIEW_TYPE_SLIDER, "");
                setRecyclerViewAdapter();
            } else {
                // get(0) is the first shelf, which the check above makes sure of.
                gItem.add(cItem.get(0));
                if (!cat_title.equals("")) {
                    // Replaces the shelf at index 0 with a header carrying the chosen category's
                    // title.
                    gItem.set(0, new GItemField(0, cat_title, "", VIEW_TYPE_HEADER));
                }
                gItem.addAll(mydb.getItems(cat_id, VIEW_TYPE_BOOK, ""));
                showItems();
            }
        }
        else {
            Toast.makeText(this, "تورغا ئۇلىنالمىدى", Toast.LENGTH_SHORT).show();
            this.finish();
            }
    }

    /**
     * Shows gItem, each entry by its own view type, in the grid.
     */
    private void showItems() {
        showGrid(new MyAdapter(localMode, gItem, sItem, this, this));
    }

    /**
     * Shows the adapter's entries in the grid, each by its own view type.
     */
    private void showGrid(MyAdapter adapter) {
        myAdapter = adapter;
        recyclerView.setAdapter(myAdapter);

        // Six columns let a three-span category entry fill half a row and a two-span book fill a
        // third, so rows hold two categories or three books.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the myAdapter field at layout time, which is the adapter set
                // just above.
                switch (myAdapter.getItemViewType(position)) {
                    case VIEW_TYPE_HEADER:
                    case VIEW_TYPE_SLIDER:
                    case VIEW_TYPE_CATALOG:
                        return 6;
                    case VIEW_TYPE_CAT:
                        return 3;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Builds one slider placeholder section, then one catalog section per stored category holding
     * that category's books, looked up by the category's ret. With no stored categories, datalist
     * stays empty and the grid shows nothing.
     */
    private void setRecyclerViewAdapter(){
        datalist.clear();
        cItem = mydb.getItems(-1, VIEW_TYPE_CAT, "");
        if(cItem.size() > 0 ) {

            SectionDataModel dummySection = new SectionDataModel(0, "", null, VIEW_TYPE_SLIDER);
            datalist.add(dummySection);
            for (GItemField item : cItem) {
                // gItem is reused for each category's books, so after the loop it refers to the
                // last category's list.
                gItem = mydb.getItems(item.ret, VIEW_TYPE_BOOK, "");
                SectionDataModel catSection = new SectionDataModel(item.ret, item.title, gItem, VIEW_TYPE_CATALOG);
                datalist.add(catSection);
            }

        }
        showGrid(new MyAdapter(localMode, datalist, sItem, this, this));
    }

    private boolean shouldAskPermission(){

        // True from API 23 on, the first level with runtime permissions.
        return(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static String getFileName(String url) {
        // Returns the text after the last slash: "a/b/c.mp3" gives "c.mp3", a trailing slash gives
        // "", and with no slash lastIndexOf returns -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates this screen: playback goes on, and the new screen drops this
        // binding once it has made its own.
        if (isChangingConfigurations()) return;
        if (isBound) {
            if(audioService.isPlaying())
                audioService.pause();
            // stopSelf together with the unbind below leaves the service with neither a started
            // state nor a client, so Android can end it.
            audioService.stopSelf();
        }
        getApplicationContext().unbindService(myConnection);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handed to the next instance, which unbinds it in onCreate after making its own binding.
        return myConnection;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 100 is the history list. An "error" extra of true stops the service instead of
        // updating the bar.
        if(requestCode == 100) {
            if(intent != null) {
                if(intent.getBooleanExtra("error", false)) {
                    audioService.stopSelf();
                    return;
                }

                // Nothing is loaded yet, as when the list closes before its parts came.
                if (audioService.getItem() == null)
                    return;

                tv.setText(audioService.getItem().getTitle());

                final String albumArtUrl = audioService.getItem().getImage();
                String url = albumArtUrl;
                // An item without an image shows the default picture from host_dir.
                if (albumArtUrl.equals(""))
                    url = MainActivity.host_dir + "diniy_eserler.png";
                Glide.with(imageViewAlbumArt.getContext())
                        .load(url)
                        .into(imageViewAlbumArt);

                //Setting player
                pv.setPlayer(audioService.getPlayer());
                // The bar is revealed only while audio plays; once visible it is not hidden here.
                if (pv.getVisibility() != View.VISIBLE && audioService.isPlaying()) {
                    pv.setVisibility(View.VISIBLE);
                    pv.showController();
                }
            }
        } else if(requestCode == 200) {
            // Builds the search view: slider placeholder, a results header, the matches, the
            // second shelf, the categories, then sliders. The 1 passed to getItems equals
            // VIEW_TYPE_BOOK.
            if(resultCode == RESULT_OK) {
                gItem.clear();
                cItem.clear();
                sItem.clear();
                searchText = intent.getStringExtra("searchText");
                // Back now reloads the home page instead of starting the exit countdown.
                mainPage = false;
                cItem = mydb.getItems(0, VIEW_TYPE_HEADER, "");
                // cItem holds the shelves: the first heads the search result, the second, where
                // there is one, the categories.
                if(cItem.size() > 0 ) {
                    gItem.add(new GItemField(0, "", "", VIEW_TYPE_SLIDER));
                    gItem.add(cItem.get(0));
                    ArrayList<GItemField> searchResult = mydb.getItems(-2, 1, searchText);
                    gItem.set(1, new GItemField(0, "ئىزدەش نەتىجىسى", "", VIEW_TYPE_HEADER));
                    gItem.addAll(searchResult);

                    if (cItem.size() > 1)
                        gItem.add(cItem.get(1));

                    gItem.addAll(mydb.getItems(0, VIEW_TYPE_CAT, ""));

                    sItem = mydb.getItems(0, VIEW_TYPE_SLIDER, "");
                    showItems();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, Back goes on to onBackPressed, which closes it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms is
        // 1500 ms later, under PERIOD, so the screen finishes; a press at 12500 ms would show the
        // toast again. Since lastPressedTime starts at 0, the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && !drawer.isDrawerOpen(GravityCompat.START)) {
            if (!mainPage) {
                sendReq(-1, "");
                return true;
            }
            // For an ACTION_DOWN event the down time equals the event time stored below, so the
            // two readings compare like with like.
            long currentPressedTime = event.getDownTime();

            if ((currentPressedTime - lastPressedTime) < PERIOD) {
                finish();
            } else {
                Toast.makeText(MainActivity.this, "يەنە بىر قېتىم باسسىڭىز چېكىنىدۇ", Toast.LENGTH_SHORT).show();
                lastPressedTime = event.getEventTime();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindService(int book_id) {
        Intent audioService = new Intent(this.getApplicationContext(), AudioService.class);
        // The bind intent carries book_id -1.
        audioService.putExtra("book_id", book_id);
        // Binding through the application context ties the connection to the application rather
        // than to this activity instance; onDestroy unbinds it.
        this.getApplicationContext().bindService(audioService, myConnection, Context.BIND_AUTO_CREATE);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra yields -1, which matches no case.
            int changeFlag = intent.getIntExtra("flag", -1);

            switch (changeFlag) {
                case CHANGE_AUDIO_TITLE:
                case CHANGE_BOOK_TITLE:
                    tv.setText(audioService.getItem().getTitle());
                    break;
                case PLAYLIST_LOADED:
                    pv.setPlayer(audioService.getPlayer());
                    if (pv.getVisibility() != View.VISIBLE && audioService.isPlaying()) {
                        pv.setVisibility(View.VISIBLE);
                        pv.showController();
                    }
                    break;
            }
        }
    };

    //Service Connection container
    private ServiceConnection myConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the local binder of a service running in this process.
            AudioService.MyLocalBinder binder = (AudioService.MyLocalBinder) service;
            audioService = binder.getService();
            isBound = true;
            // Attaching the player on connect lets the bar reflect playback that was already
            // running, for instance after a rotation.
            pv.setPlayer(audioService.getPlayer());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With isBound false, onDestroy skips pausing and stopping the service.
            isBound = false;
        }
    };
}
