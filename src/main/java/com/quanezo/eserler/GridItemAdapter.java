/*
 * Feeds an AdapterView in one of two modes, chosen by the constructor. In grid mode the rows are
 * book rows of up to three books, followed by category rows of up to two colored buttons. The
 * first book row also carries a banner slider built from the slider items and the first shelf
 * title, and the first category row carries the second shelf title. In list mode each row shows
 * one item's title. getCount splits the rows, getItemViewType keeps the two row kinds apart for
 * recycling, and getView inflates a row once, keeps its views in a holder stored as the tag, then
 * refills it for each position.
 */
package com.quanezo.eserler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.views.BannerSlider;

public class GridItemAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<GItemField> objects;
    private ArrayList<GItemField> catObjects;
    private ArrayList<GItemField> shelfobjects;
    private ArrayList<GItemField> sliderobject;
    private Integer width, height;
    private Context context;
    private Integer bookRows, catRows;
    private ArrayList<GItemField> listobject;
    private Boolean is_list;
    private String img;
    public GridItemAdapter(Context context, ArrayList<GItemField> sliders, ArrayList<GItemField> shelves,
                           ArrayList<GItemField> cats, ArrayList<GItemField> objects){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
        catObjects = cats;
        shelfobjects = shelves;
        sliderobject = sliders;
        // Grid mode needs a MainActivity as its context, because this cast throws
        // ClassCastException for any other context. The screen size is read once here and then
        // sizes the book cells and the slider.
        WindowManager windowManager = ((MainActivity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        is_list = false;
    }
    /**
     * List mode never reads width, height, bookRows or catRows.
     */
    public GridItemAdapter(Context context, ArrayList<GItemField> audiolist, String _img){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        listobject = audiolist;
        img = _img;
        is_list = true;
    }
    @Override
    public int getCount() {
        if (is_list) return listobject.size();
        // bookRows and catRows count the book and category rows. For example, 7 books give 3 rows
        // and 5 categories give 3 rows, so the count is 6. getItem and getView read bookRows, so
        // getCount must run first.
        bookRows = (int)(Math.ceil((double)objects.size()/3));
        catRows = (int)(Math.ceil((double)catObjects.size()/2));
        return bookRows+catRows;
    }

    @Override
    public Object getItem(int i) {
        if (is_list) return listobject.get(i);
        // Row i maps to book i, or to category i-bookRows. With bookRows 3, row 4 returns the
        // second category.
        if (i < bookRows) return objects.get(i);
        else return catObjects.get(i-bookRows);
    }

    /**
     * Book rows and category rows are built from different layouts, so each kind recycles only
     * its own views.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // is_list is tested first because bookRows is never set in list mode, and comparing i with
        // its null value would throw NullPointerException.
        return is_list || i < bookRows ? 0 : 1;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow row positions rather than items.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        CatViewHolder cvh;
        ListViewHolder lvh;
        LinearLayout[] layouts = new LinearLayout[3];
        int[] layout_ids = {R.id.item1, R.id.item2, R.id.item3};
        int[] cat_colors = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6};
        if (is_list) {
            if (view == null) {
                lvh = new ListViewHolder();
                view = layoutInflater.inflate(R.layout.list_item, null);
                lvh.audio_title = view.findViewById(R.id.title);
                lvh.book_image = view.findViewById(R.id.book_icon);
                view.setTag(lvh);
            } else lvh = (ListViewHolder) view.getTag();
            // Set on every call, because a recycled row still shows the previous item's title.
            lvh.audio_title.setText(listobject.get(i).getTitle());

        } else if (view == null) {
            if (i< bookRows) {
                vh = new ViewHolder();
                // One row layout holds the three cells. All three are looked up, as the view may
                // be recycled for any book row; the cells past the end of the list are hidden
                // when the row is filled. With 7 books, row 2 shows one cell.
                view = layoutInflater.inflate(R.layout.favorites, null);
                for (int j = 0; j<3; j++){
                    layouts[j] = view.findViewById(layout_ids[j]);
                    ViewGroup.LayoutParams par = layouts[j].getLayoutParams();
                    // Each cell is a third of the screen width less 20 px, and its height is that
                    // width divided by 0.6. On a 1080 px wide screen that gives 340 by 566 px.
                    par.width = width/3-20;
                    par.height = (int)((width/3-20)/0.6);
                    vh.textViews[j] = layouts[j].findViewById(R.id.fldname);
                    vh.imageViews[j] = layouts[j].findViewById(R.id.fldimage);
                    if (j==0) {
                        // Only the first book row shows the banner slider and the first shelf
                        // title, but any row may be recycled as the first.
                        vh.slider = view.findViewById(R.id.banner_slider1);
                        vh.shelf_title = view.findViewById(R.id.shelf_title);
                    }
                    // The listener is attached once, at inflation. Because it reads the tag at
                    // click time, a recycled cell opens whichever book it now shows.
                    layouts[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ListActivity.class);
                            // The cell's tag is the index of the book that it shows, set when the
                            // row is filled, so it opens that book with its id and image.
                            int book = (Integer) v.getTag();
                            intent.putExtra("book_id", objects.get(book).GetRet());
                            intent.putExtra("img",objects.get(book).getImage());
                            context.startActivity(intent);
                        }
                    });
                }
                // The holder keeps this array, so each later call for a recycled row works on the
                // cells found here.
                vh.layouts = layouts;
                view.setTag(vh);
            }
            else {
                cvh = new CatViewHolder();
                // As for books: one layout, both buttons looked up.
                view = layoutInflater.inflate(R.layout.categories, null);
                for (int j = 0; j < 2; j++) {
                    // Category rows reuse the item1 and item2 ids, so the categories layout must
                    // define them.
                    layouts[j] = view.findViewById(layout_ids[j]);
                    cvh.buttons[j] = layouts[j].findViewById(R.id.catbtn);
                    if (j == 0) {
                        cvh.shelf_title = view.findViewById(R.id.shelf_title);
                    }
                }
                cvh.layouts = layouts;
                view.setTag(cvh);
            }
        }
        if (!is_list) {
            if (i< bookRows ) {
                // The tag is cast by row kind; getItemViewType keeps each kind's views apart.
                vh = (ViewHolder) view.getTag();
                layouts = vh.layouts;
                // Recycled rows keep the visibility they last had, so every row but the first
                // hides the slider and the title, and row 0 shows them again below.
                if (i != 0) {
                    vh.slider.setVisibility(View.GONE);
                    vh.shelf_title.setVisibility(View.GONE);
                }
                for(int j = 0; j<3 ; j++) {
                    // The book index is row*3 plus the column. INVISIBLE, unlike GONE, keeps the
                    // empty cell's space, so the shown cells stay in their columns.
                    if (i*3+j >= objects.size()) {
                        layouts[j].setVisibility(View.INVISIBLE);
                        continue;
                    }
                    layouts[j].setTag(i*3+j);
                    vh.textViews[j].setText(objects.get(i*3+j).getTitle());
                    vh.textViews[j].setVisibility(View.VISIBLE);
                    vh.imageViews[j].setVisibility(View.VISIBLE);
                    if (i==0 && j == 0) {
                        // The banners are rebuilt from the slider items each time row 0 is bound,
                        // with one RemoteBanner per image.
                        List<Banner> banners = new ArrayList<>();
                        for(int k=0; k<sliderobject.size(); k++) {
                            banners.add(new RemoteBanner(sliderobject.get(k).getImage()));
                        }
                        vh.slider.setBanners(banners);
                        ViewGroup.LayoutParams prm = vh.slider.getLayoutParams();
                        // The slider takes a quarter of the screen height, for example 480 px on a
                        // screen 1920 px tall.
                        prm.height = (int)(height*0.25);
                        vh.slider.setVisibility(View.VISIBLE);
                        vh.shelf_title.setVisibility(View.VISIBLE);
                        // shelfobjects must hold at least one item here, and at least two for the
                        // category title below, or get throws IndexOutOfBoundsException.
                        vh.shelf_title.setText(shelfobjects.get(0).getTitle());
                    }
                    // Shown again because a recycled row may have hidden this cell when it showed
                    // a shorter last row.
                    layouts[j].setVisibility(View.VISIBLE);
                }
            }
            else {
                cvh = (CatViewHolder) view.getTag();
                layouts = cvh.layouts;
                for (int j = 0; j < 2; j++) {
                    // The category index is (row - bookRows)*2 plus the column. With bookRows 3,
                    // row 4 and column 1 give category 3.
                    if ((i-bookRows)*2+j >= catObjects.size()) {
                        layouts[j].setVisibility(View.INVISIBLE);
                        continue;
                    }
                    cvh.buttons[j].setVisibility(View.VISIBLE);
                    cvh.buttons[j].setText(catObjects.get((i-bookRows)*2+j).getTitle());
                    // Colors cycle by category index modulo 6, so category 7 gets index 1, which
                    // is color2.
                    cvh.buttons[j].setBackgroundColor(ContextCompat.getColor(context,cat_colors[((i-bookRows)*2+j)%6]));
                    layouts[j].setVisibility(View.VISIBLE);
                }
                // Only the first category row shows the second shelf title. Other rows hide it,
                // since a recycled view may have shown it.
                if (i == bookRows) {
                    cvh.shelf_title.setVisibility(View.VISIBLE);
                    cvh.shelf_title.setText(shelfobjects.get(1).getTitle());
                } else {
                    cvh.shelf_title.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Converts density-independent pixels to pixels with the activity's display metrics and
     * truncates the result to int. For example, 10 dp at density 2.0 gives 20.
     */
    public static int getPixelsFromDPs(Activity activity, int dps){
        Resources r = activity.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }

    /**
     * Views of a book row: three cells with their text and image, plus the slider and the shelf
     * title that only row 0 shows.
     */
    class ViewHolder {
        LinearLayout[] layouts;
        TextView[] textViews = new TextView[3];
        ImageView[] imageViews = new ImageView[3];
        TextView shelf_title;
        BannerSlider slider;
    }
    /**
     * Views of a category row: two cell layouts, their buttons and the shelf title.
     */
    class CatViewHolder {
        LinearLayout[] layouts;
        Button[] buttons = new Button[2];
        TextView shelf_title;
    }
    class ListViewHolder {
        TextView audio_title;
        ImageView book_image;
    }
}
