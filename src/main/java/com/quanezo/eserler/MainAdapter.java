/*
 * Lays out a scrolling list of books three to a row, where each row view holds three equal tiles
 * and the first row also shows a banner slider and a shelf title. The constructor records the
 * screen size in pixels, which getView uses to size the tiles and the slider. getCount turns the
 * book count into a row count, and getView maps row and slot to a book index as row times three
 * plus slot. Tapping a tile opens ListActivity for the book whose index is stored in that tile's
 * tag.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.views.BannerSlider;

public class MainAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<GItemField> objects;
    private ArrayList<GItemField> sliderobject;
    private ArrayList<GItemField> shelfobjects;
    private Integer width;
    private Integer height;
    private String img;
    class ViewHolder {
        LinearLayout[] layouts;
        BannerSlider slider;
        TextView[] textViews = new TextView[3];
        TextView shelf_title;
        ImageView[] imageViews = new ImageView[3];
    }

    /**
     * The context must be a MainActivity, since its window manager supplies the display metrics;
     * any other context fails the cast.
     */
    public MainAdapter(final Context mContext, final ArrayList<GItemField> slider, final ArrayList<GItemField> shlf, final ArrayList<GItemField> bks) {
        this.context = mContext;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.objects = bks;
        this.shelfobjects = shlf;
        this.sliderobject = slider;
        Display display = ((MainActivity)mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        this.width = outMetrics.widthPixels;
        this.height = outMetrics.heightPixels;
    }

    @Override
    public int getCount() {
        // Rows needed at three books per row, rounded up: 7 books give ceil(2.33) = 3 rows, 6
        // books give 2 rows, and an empty list gives 0.
        return (int) Math.ceil(objects.size() / 3.0);
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }
    /**
     * Converts density-independent pixels to pixels with the activity's display metrics and
     * truncates the result: 10 dp at a density of 2.0 gives 20 px.
     */
    public static int getPixelsFromDPs(Activity activity, int dps) {
        Resources r = activity.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int [] itemIds = {R.id.item1, R.id.item2, R.id.item3};
        LinearLayout[] layouts = new LinearLayout[3];
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            // One row layout holds the three tiles. All three are looked up, as the view may be
            // recycled for any row; the tiles past the end of the book list are hidden below, so
            // with 7 books row 2 shows only slot 0.
            convertView = this.layoutInflater.inflate(R.layout.favorites, null);
            for (int i = 0; i < 3; i++) {
                layouts[i] = convertView.findViewById(itemIds[i]);
                ViewGroup.LayoutParams params = layouts[i].getLayoutParams();
                // Each tile takes a third of the screen width less 20 px, and its height is that
                // width divided by 0.6: a 1080 px wide screen gives tiles of 340 by 566 px.
                params.width = width.intValue() / 3 - 20;
                params.height = (int)((width.intValue() / 3 - 20) / 0.6);
                vh.textViews[i] = layouts[i].findViewById(R.id.fldname);
                vh.imageViews[i] = layouts[i].findViewById(R.id.fldimage);

                // Only row 0 shows the slider and the shelf title, but any row may be recycled as
                // row 0, so each looks them up.
                if (i == 0) {

                    vh.slider = convertView.findViewById(R.id.banner_slider1);
                    vh.shelf_title = convertView.findViewById(R.id.shelf_title);
                }
                // The tile's tag is the index of the book that it shows, set below for the row
                // that the view holds now.
                layouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ListActivity.class);
                        // The tag is read at tap time rather than captured when the listener is
                        // made, so the tile opens whichever book its row is bound to now.
                        int book = (Integer) v.getTag();
                        intent.putExtra("book_id", objects.get(book).GetRet());
                        intent.putExtra("img", objects.get(book).getImage());
                        context.startActivity(intent);
                    }
                });

            }

            vh.layouts = layouts;
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
            layouts = vh.layouts;
        }
        // Rows after the first hide the slider and title, which also clears them from a first-row
        // view recycled here; row 0 shows them again in the loop below, but only if it has at
        // least one book.
        if (position != 0) {
            vh.slider.setVisibility(View.GONE);
            vh.shelf_title.setVisibility(View.GONE);
        }

        for (int i = 0; i < 3; i++) {
            if (position*3 + i >= objects.size()) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining tiles
                // stay in their columns.
                layouts[i].setVisibility(View.INVISIBLE);
                continue;
            }
            layouts[i].setTag(position*3 + i);
            vh.textViews[i].setText(objects.get(position*3 + i).getTitle());
            vh.textViews[i].setVisibility(View.VISIBLE);
            vh.imageViews[i].setVisibility(View.VISIBLE);
            // The banners are rebuilt from the slider list every time row 0 is bound.
            if (position == 0&& i == 0) {
                // initialize slider images here


                List<Banner> bannerList = new ArrayList<>();
                for (int j = 0; j < sliderobject.size(); j++) {
                    bannerList.add(new RemoteBanner(sliderobject.get(j).getImage()));
                }

                vh.slider.setBanners(bannerList);

                ViewGroup.LayoutParams params = vh.slider.getLayoutParams();
                // The slider takes a quarter of the screen height: 480 px on a 1920 px tall
                // screen.
                params.height = (int) (height.intValue() * 0.25);
                vh.slider.setVisibility(View.VISIBLE);
                vh.shelf_title.setVisibility(View.VISIBLE);
                // Needs a non-empty shelf list, and only the first entry's title is shown.
                vh.shelf_title.setText(shelfobjects.get(0).getTitle());

            }
            layouts[i].setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
