/*
 * Feeds a RecyclerView rows of several kinds, chosen per position from either a list of sections
 * or a flat list of items: headers, book tiles, category buttons, audio list entries, a banner
 * slider, and catalog rows that each hold a nested horizontal list. The constructor decides which
 * list is used, and the counting and typing methods check whether the section list is null.
 * onCreateViewHolder picks a layout and holder class by view type. onBindViewHolder lets the
 * holder fill its views through bind, then attaches click listeners that open ListActivity, start
 * a download, report a choice through SendReqInterface, or open a link.
 */
package com.quanezo.eserler;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.DrawableBanner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;
import ss.com.bannerslider.views.BannerSlider;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.BooksViewHolder>
{
    /**
     * The pool is shared by the nested horizontal lists of catalog rows, and only the section
     * constructor creates it.
     */
    private Context context;private RecyclerView.RecycledViewPool recycledViewPool;
    private ArrayList<SectionDataModel> dataList;
    private SendReqInterface sendReqInterface;
    private List<GItemField> itemList;
    private SnapHelper snapHelper;
    private List<GItemField> sliderImages;
    /**
     * Written by ListHolder.bind for the row being bound, so they hold the values of whichever row
     * was bound last.
     */
    private String img, path;
    private int count;
    private DBHelper mydb;
    private SimpleExoPlayer player;
    private int prevprogress;
    /**
     * True makes the slider show two bundled images with no click handling; false makes it show
     * remote images from sliderImages that react to taps.
     */
    private Boolean local_mode = true;


    /**
     * Section mode: dataList is set, so the item count and the view types come from the sections.
     */
    public MyAdapter(Boolean app_mode, ArrayList<SectionDataModel> itList, List<GItemField> sliderImages, SendReqInterface sendReqInterface, Context mContext) {
        this.dataList = itList;
        this.local_mode = app_mode;
        this.sliderImages = sliderImages;
        this.context = mContext;

        this.sendReqInterface = sendReqInterface;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        this.mydb = DBHelper.getInstance(this.context);
    }


    /**
     * Flat mode: dataList stays null, so the count and the view types come from the items in
     * itList.
     */
    public MyAdapter(Boolean app_mode, List<GItemField> itList, List<GItemField> sliderImages, SendReqInterface sendReqInterface, Context mContext) {
        this.itemList = itList;
        this.local_mode = app_mode;
        this.sliderImages = sliderImages;
        this.context = mContext;

        this.sendReqInterface = sendReqInterface;
        this.mydb = DBHelper.getInstance(mContext);
    }

    /**
     * Used for the nested horizontal list inside a catalog row; it has no request callback and no
     * slider images, and local_mode keeps its default of true.
     */
    public MyAdapter(List<GItemField> itList , Context mContext) {
        this.itemList = itList;
        this.context = mContext;

        this.mydb = DBHelper.getInstance(this.context);
    }

    @Override
    public int getItemViewType(int position) {

        // Each item or section carries its own view type.
        if (dataList == null && itemList.size() > 0) {return  itemList.get(position).getViewType();}
        else if ( dataList.size() > 0 ){
            return dataList.get(position).getViewType();
        }
        else return  -1;
    }

    @Override
    public BooksViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {

        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Layouts are inflated with the parent for their layout parameters but are not attached,
        // since the RecyclerView attaches them itself; a type that matches no case gets the book
        // tile layout.
        switch(viewType) {

            case MainActivity.VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.grid_header_item, parent, false);
                return new HeaderHolder(view);
            case MainActivity.VIEW_TYPE_BOOK:
                view = inflater.inflate(R.layout.gridviewitem, parent, false);
                return new BookHolder(view);
            case MainActivity.VIEW_TYPE_CAT:
                view = inflater.inflate(R.layout.catitem, parent, false);
                return new CategoryHolder(view);
            case MainActivity.VIEW_TYPE_LIST:
                view = inflater.inflate(R.layout.list_item, parent, false);
                return new ListHolder(view);
            case MainActivity.VIEW_TYPE_SLIDER:
                view = inflater.inflate(R.layout.slider, parent, false);

                return new SliderHolder(view);
            case MainActivity.VIEW_TYPE_CATALOG:
                view = inflater.inflate(R.layout.catalog_item, parent, false);
                snapHelper = new LinearSnapHelper();
                // Catalog rows use the base holder, whose View constructor finds the title, the
                // nested list and the more button.
                return new BooksViewHolder(view);
            default:
                view = inflater.inflate(R.layout.gridviewitem, parent, false);
                return new BookHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(final BooksViewHolder holder, final int position)
    {
        // bind runs first so the views hold this position's data; the switch then replaces the
        // click listeners, so a recycled holder does not keep a listener for its previous
        // position.
        holder.bind(position);

        switch (holder.getItemViewType()) {
            case MainActivity.VIEW_TYPE_BOOK:
                final BookHolder booksHolder = (BookHolder)holder;
                if (booksHolder.imageView != null) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Intent intent = new Intent(v.getContext(), ListActivity.class);
                            // The listener picks the book with the position captured when this row
                            // was bound.
                            intent.putExtra("book_id", itemList.get(position).GetRet());
                            intent.putExtra("img", itemList.get(position).getImage());
                            intent.putExtra("book_title", itemList.get(position).getTitle());
                            ((Activity)context).startActivityForResult(intent, 100);
                        }
                    };
                    booksHolder.imageView.setOnClickListener(onClickListener);
                    booksHolder.textView.setOnClickListener(onClickListener);
                }
                break;
            case MainActivity.VIEW_TYPE_CAT:
                ((CategoryHolder)holder).catButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag is the category's GetRet value, set in CategoryHolder.bind, and
                        // the button text is the category title.
                        sendReqInterface.sendReq((Integer) ((CategoryHolder)holder).catButton.getTag(), ((CategoryHolder)holder).catButton.getText().toString());

                    }
                });
                break;

            case MainActivity.VIEW_TYPE_LIST:
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // One listener serves the icon, the title and the download button, and it
                        // tells them apart by which view was tapped.
                        String f_path = itemList.get(position).getPath();
                        String fname = MainActivity.getFileName(f_path);
                        int book_id = itemList.get(position).getBook_id();
                        // Each book has its own directory under awazliq_kitab on external
                        // storage, named by the book id (for id 42, awazliq_kitab/42), where
                        // AudioService looks for it. It is created on the first tap if it does
                        // not exist.
                        File fl = new File(Environment.getExternalStorageDirectory(), "awazliq_kitab" + File.separator + String.valueOf(book_id));
                        if (!fl.exists()) {
                            fl.mkdirs();
                        }
                        // Icon or title taps pass the position to ListActivity, so the context
                        // must be a ListActivity; the download button enqueues the file instead.
                        if (v == ((ListHolder) holder).bookIcon || v == ((ListHolder) holder).bookTitle) {
                            //list item is selected or Book Icon is seleced
                            ((ListActivity) context).audio_selected(position);
                        } else {

                            // The file is saved under its own name in the book's directory, the
                            // same path ListHolder.bind checks to hide the download button; the
                            // download may run over mobile data or Wi-Fi but not while roaming.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(f_path));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                                    .setAllowedOverRoaming(false)
                                    .setTitle(fname)
                                    .setDescription(itemList.get(position).getTitle())
                                    .setDestinationUri(Uri.fromFile(new File(fl, fname)));

                            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            downloadManager.enqueue(request);
                        }
                    }
                };

            ListHolder listHolder = ((ListHolder) holder);
            if (listHolder.itemView != null) {
                listHolder.bookIcon.setOnClickListener(onClickListener);
                listHolder.bookTitle.setOnClickListener(onClickListener);
                listHolder.buttonDownload.setOnClickListener(onClickListener);
            }
            break;
            case MainActivity.VIEW_TYPE_CATALOG:
                // A catalog row lists only the book entries of its section, because
                // getAllItemInSection drops other types, and each bind builds a new adapter for
                // the horizontal list.
                String sectionName = dataList.get(position).getHeaderTitle();
                ArrayList<GItemField> categoryItemList = dataList.get(position).getAllItemInSection();
                holder.itemTitle.setText(sectionName);
                // The section id travels as the more button's tag and comes back in its click
                // handler together with the shown section title.
                holder.btnMore.setTag(dataList.get(position).getRet());
                MyAdapter itemListDataAdapter = new MyAdapter(categoryItemList, context);
                holder.recyclerView.setHasFixedSize(true);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
                holder.recyclerView.setAdapter(itemListDataAdapter);
                // Sharing one pool lets the nested lists reuse each other's item views.
                holder.recyclerView.setRecycledViewPool(recycledViewPool);

                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendReqInterface.sendReq((int)holder.btnMore.getTag(), holder.itemTitle.getText().toString());

                    }
                });
                break;

        }

    }

    @Override
    public int getItemCount()  {
        if (dataList == null) {
            return itemList.size();
        }
        else {
            return dataList.size();
        }
    }

    /**
     * Base holder for every row kind; its bind does nothing, and subclasses override it to fill
     * their views from itemList.
     */
    class BooksViewHolder extends RecyclerView.ViewHolder {

        private ViewDataBinding binding;
        protected TextView itemTitle;
        protected RecyclerView recyclerView;
        protected Button btnMore;
        /**
         * Builds a holder around a data-binding layout; viewType is passed to DataBindingUtil as
         * the layout resource id.
         */
        BooksViewHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
            return new BooksViewHolder(binding);
        }

        public BooksViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);
            btnMore = itemView.findViewById(R.id.btnMore);
        }

        public BooksViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(int position) {
        }

    }

    class HeaderHolder extends BooksViewHolder {

        TextView headerText;
        ProgressBar loadingProgress;

        public HeaderHolder(View itemView) {
            super(itemView);

            headerText = itemView.findViewById(R.id.text_header);
        }

        @Override
        void bind(int position) {
            // Reads itemList, so header rows can only be bound from the flat list.
            GItemField ll = itemList.get(position);
            headerText.setText(ll.getTitle());
        }
    }

    class CategoryHolder extends BooksViewHolder {
        Button catButton;
        int[] colors = {R.color.color1,R.color.color2,R.color.color3, R.color.color4,R.color.color5,R.color.color6};

        public CategoryHolder(View itemView) {
            super(itemView);

            catButton = itemView.findViewById(R.id.catbtn);
        }

        @Override
        void bind(int position) {
            GItemField ll = itemList.get(position);
            catButton.setText(ll.getTitle());
            // Colors cycle through six entries by position, so position 7 takes colors[1].
            catButton.setBackgroundColor(ContextCompat.getColor(catButton.getContext(), colors[position % 6]));
            // The tag keeps the category id for the click listener that onBindViewHolder attaches.
            catButton.setTag(ll.GetRet());
        }
    }

    class ListHolder extends BooksViewHolder {
        TextView bookTitle;
        ImageView bookIcon;
        Button buttonDownload;
        TextView listenedTime;
        ProgressBar progbarDuration;

        public ListHolder(View itemView) {
            super(itemView);

            bookTitle = itemView.findViewById(R.id.title);
            bookIcon = itemView.findViewById(R.id.book_icon);
            buttonDownload = itemView.findViewById(R.id.btnDownload);
            listenedTime = itemView.findViewById(R.id.ltime);
        }

        @Override
        void bind(int position) {
            GItemField ll = itemList.get(position);
            bookTitle.setText(ll.getTitle());
            img = ll.getImage();
            path = ll.getPath();

            listenedTime.setText(ll.getLTime());

            // This path must match the one the download listener writes to, or the button stays
            // visible after the file has been downloaded.
            String targetPath = Environment.getExternalStorageDirectory() + File.separator + "awazliq_kitab" + File.separator + String.valueOf(ll.getBook_id());
            String fname = MainActivity.getFileName(path);
            File f = new File(targetPath, fname);
            if (f.exists()) {
                buttonDownload.setVisibility(View.GONE);
            }
            else {
                buttonDownload.setVisibility(View.VISIBLE);
            }

            progbarDuration = itemView.findViewById(R.id.progress_duration);
            progbarDuration.setMax(100);

            long lp = ll.getLast_pos();
            long ll_pos = ll.getDuration();
            // Progress is an integer percentage of the last position over the duration: 90 of 360
            // gives 25. It is computed only when both are positive, which avoids dividing by zero;
            // else it is 0, also on a row recycled from another entry.
            if (lp > 0 && ll_pos > 0) {
                int i = (int) (100 * lp / ll_pos);
                progbarDuration.setProgress(i);
            } else {
                progbarDuration.setProgress(0);
            }

            // An empty image name falls back to the default cover under MainActivity.host_dir.
            if (ll.image.equals("")){
                img = MainActivity.host_dir + "diniy_eserler.png";
            }
            Glide.with(bookIcon.getContext()).load(img).into(bookIcon);
        }
    }

    class BookHolder extends BooksViewHolder {

        TextView textView;
        ImageView imageView;

        public BookHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.fldname);
            imageView = itemView.findViewById(R.id.fldimage);
        }

        @Override
        void bind(int position) {
            GItemField ll = itemList.get(position);
            textView.setText(ll.getTitle());
            String img = ll.getImage();
            // Uses the same fallback cover as ListHolder when the item has no image.
            if (ll.image.equals("")){
                img = MainActivity.host_dir + "diniy_eserler.png";
            }
            Glide.with(imageView.getContext()).load(img).into(imageView);
        }
    }

    /**
     * Banners are set once, when the holder is created rather than in bind, so a recycled slider
     * keeps them.
     */
    class SliderHolder extends BooksViewHolder {

        BannerSlider slider;

        public SliderHolder(final View itemView) {
            super(itemView);
            slider = itemView.findViewById(R.id.banner_slider1);


            List<Banner> bannerList = new ArrayList<>();

            if (!local_mode) {
                for (int i = 0; i < sliderImages.size(); i++) {
                    bannerList.add(new RemoteBanner(sliderImages.get(i).getImage()));
                }
            }
            else {
                // Local mode uses two bundled images and sets no click listener.
                bannerList.add(new DrawableBanner(R.drawable.kitablar1));
                bannerList.add(new DrawableBanner(R.drawable.kitablar2));
            }
            slider.setBanners(bannerList);
            if (!local_mode) {
                slider.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onClick(final int position) {

                        // A flag of 1 means the URL field is a web link, opened with ACTION_VIEW.
                        // Any other value means the field holds a book id as decimal text, such as
                        // "15", which is looked up with mydb.getBook to fill the title and cover
                        // extras. Text that is not a number throws NumberFormatException.
                        if (sliderImages.get(position).getIsURL() == 1) {

                            Uri linkuri = Uri.parse(sliderImages.get(position).getURL());
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, linkuri);
                            itemView.getContext().startActivity(myIntent);
                        }
                        else {
                            Intent intent = new Intent(itemView.getContext(), ListActivity.class);
                            int book_id = Integer.valueOf(sliderImages.get(position).getURL());
                            GItemField gItemField = mydb.getBook(book_id);
                            intent.putExtra("book_id", book_id);
                            intent.putExtra("book_title", gItemField.getTitle());
                            intent.putExtra("img", gItemField.getImage());
                            ((MainActivity)itemView.getContext()).startActivityForResult(intent, 100);
                        }
                    }
                });
            }

        }

        @Override
        void bind(int position) {
        }
    }

}
