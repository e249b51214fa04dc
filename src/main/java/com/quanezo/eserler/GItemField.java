/*
 * Holds the data for one item shown by the app's adapters, and extends BaseObservable so that data
 * binding can read title, image and viewType through the @Bindable getters. Each constructor fills
 * only the fields that one kind of item needs: a plain item, an item with a category and a
 * favorite flag, a book entry with path, last position, duration and download flag, or an image
 * with a URL flag. Every field a constructor leaves out keeps its default of 0 or an empty string.
 * The setters and the public fields change values without calling notifyPropertyChanged, so bound
 * views are not told when a value changes.
 */
package com.quanezo.eserler;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class GItemField extends BaseObservable {
    /**
     * Numeric id of the item. GridItemAdapter sends it as the book_id extra when a book cell is
     * tapped.
     */
    public Integer ret = 0;
    public String title = "";
    public String image = "";
    public Integer viewType = 0;
    public String path = "";
    public Integer cat = 0;
    public Integer favorite = 0;
    public Integer book_id = 0;
    public Integer last_pos = 0;
    public Integer downloaded = 0;
    public Integer isURL = 0;
    public String url = "";
    public long duration = 0;
    public String ltime = "";
    public GItemField() {
    }

    public GItemField(Integer _ret, String _title, String _image, Integer _viewType) {
        ret = _ret;
        title = _title;
        image = _image;
        viewType = _viewType;
    }

    public GItemField(Integer _ret, String _title, String _image, Integer _cat, Integer _favorite, Integer _viewType) {
        ret = _ret;
        title = _title;
        image = _image;
        viewType = _viewType;
        cat = _cat;
        favorite = _favorite;
    }

    public GItemField(Integer _ret, String _title, String _image, Integer _book_id, String _path, String _ltime, Integer _last_pos, long _duration, Integer _downloaded, Integer _viewType) {
        ret = _ret;
        title = _title;
        image = _image;
        viewType = _viewType;
        book_id = _book_id;
        path = _path;
        ltime = _ltime;
        last_pos = _last_pos;
        downloaded = _downloaded;
        duration = _duration;
    }

    /**
     * Leaves title empty, so toString returns an empty string for items built this way.
     */
    public GItemField(String _image, Integer _isURL, String _URL, Integer _viewType) {
        image = _image;
        isURL = _isURL;
        url = _URL;
        viewType = _viewType;
    }
    /**
     * Returns the title, so anything that shows items through toString, such as an ArrayAdapter,
     * shows it. It returns null if a constructor was given a null title.
     */
    @Override
    public String toString() {
        return title;
    }
    public Integer GetRet() {
        return ret;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public String getImage() {
        return image;
    }

    @Bindable
    public Integer getViewType() {
        return viewType;
    }

    public String getPath() {
        return path;
    }

    public Integer getCat() { return cat; }

    public Integer getFavorite() { return favorite; }

    public Integer getBook_id() {
        return book_id;
    }

    public Integer getLast_pos() {
        return last_pos;
    }

    public Integer getDownloaded() {
        return downloaded;
    }

    public long getDuration() {
        return duration;
    }

    public Integer getIsURL() {
        return isURL;
    }

    public String getURL() {
        return url;
    }

    public String getLTime() {
        return ltime;
    }

    public void SetTitle(String title) {
        this.title = title;
    }
    public void SetRet(Integer ret) {
        this.ret = ret;
    }
    public void SetImage(String image) {
        this.image = image;
    }
    public void SetViewType(Integer viewType) {
        this.viewType = viewType;
    }
    public void SetPath(String path) {
        this.path = path;
    }
    public void SetCat(Integer cat) { this.cat = cat; }
    public void SetFavorite(Integer favorite) { this.favorite = favorite; }
    public void SetBook_ID(Integer book_id) { this.book_id = book_id; }
    public void Set_Last_Pos(Integer last_pos) { this.last_pos = last_pos; }
    public void Set_LTime(String ltime) { this.ltime = ltime; }
    public void Set_Downloaded(Integer downloaded) { this.downloaded = downloaded; }
    public void Set_Duration(long duration) { this.duration = duration; }
    public void SetIsURL(Integer isURL) { this.isURL = isURL; }
    public void SetURL(String url) { this.url = url; }
}
