/*
 * Shows the catalog as a vertical list with one section per category. onCreate opens the database,
 * and setRecyclerViewAdapter reads the category rows and then each category's book rows, hands the
 * sections to MyAdapter, and attaches the adapter. The activity passes itself to the adapter as
 * its SendReqInterface. It also declares public flag and view-type constants.
 */
package com.quanezo.eserler;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

public class CatalogActivity extends AppCompatActivity implements SendReqInterface {
    private boolean firstLaunch;
    private Boolean localMode  = false;


    public static final int CHANGE_AUDIO_TITLE= 1;
    public static final int CHANGE_BOOK_TITLE= 2;
    public static final int PLAYLIST_LOADED = 3;
    public static final int ERROR = 4;
    public static String url_favorite = MainActivity.server("http://203.0.113.10:8000/diniy_kitab/mainlist/");
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_BOOK = 1;
    public static final int VIEW_TYPE_CAT = 2;
    public static final int VIEW_TYPE_LIST = 3;
    public static final int VIEW_TYPE_SLIDER = 4;
    public static final int VIEW_TYPE_ERROR = -1;
    private ArrayList<GItemField> cItem,gItem,dbItem;
    private ArrayList<SectionDataModel> sItem;

    private DBHelper mydb;
    private MyAdapter ra;
    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        recyclerView = findViewById(R.id.rv);

        try {
            // If the constructor throws IOException, the trace is printed and mydb stays null.
            mydb = new DBHelper(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        gItem = new ArrayList<>();
        sItem = new ArrayList<>();
        setRecyclerViewAdapter();


    }


    /**
     * Returns when at least one category was read. Otherwise it shows a short toast and closes the
     * activity.
     */
    private void loadData(int jumpTo_primary_id,String jumpTo_title) {

        if (cItem.size()> 0) {
            return;
        }else{
            Toast.makeText(this, "\u062a\u0648\u0631\u063a\u0627 \u0626\u06c7\u0644\u0649\u0646\u0627\u0644\u0645\u0649\u062f\u0649", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setRecyclerViewAdapter() {
         // The category query passes 0 and VIEW_TYPE_CAT. Each category's ret then becomes the
         // first argument of its book query.
         cItem = mydb.getItems(0,VIEW_TYPE_CAT,"");

        for (GItemField cat : cItem){
            // gItem is reassigned on every pass, so each section keeps the list fetched for its
            // own category.
            gItem = mydb.getItems(cat.ret,VIEW_TYPE_BOOK,"");
            SectionDataModel dm = new SectionDataModel(cat.ret,cat.title,gItem,MainActivity.VIEW_TYPE_CATALOG);
            sItem.add(dm);
        }
        ra = new MyAdapter(localMode, sItem, null, this, this);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(ra);

    }

    @Override
    public void sendReq(final int cat_id, final String cat_title) {


    }

}
