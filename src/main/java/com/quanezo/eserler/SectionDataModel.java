/*
 * Holds one catalog section: its id, title, view type and full item list. From that list,
 * getAllItemInSection hands only the book entries to the nested list in MyAdapter.
 */
package com.quanezo.eserler;

import java.util.ArrayList;

public class SectionDataModel {


    public Integer ret;
    private String headerTitle;
    private ArrayList<GItemField> allItemInSection, items;
    public Integer viewType = 0;

    public SectionDataModel(){
        this.items = new ArrayList<GItemField>();
    }

    public SectionDataModel(Integer ret, String headerTitle, ArrayList<GItemField> allItemsInSection, Integer view) {
        this.ret = ret;
        this.headerTitle = headerTitle;
        this.allItemInSection = allItemsInSection;
        this.viewType = view;
        this.items = new ArrayList<GItemField>();
    }

    public Integer getRet() {
        return ret;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Refills the same list object from the full list on every call, keeping only book-type
     * entries: five entries with three books give three. A list returned earlier changes when this
     * is called again.
     */
    public ArrayList<GItemField> getAllItemInSection() {
        items.clear();
        for(GItemField il : allItemInSection){
            if (il.getViewType() == MainActivity.VIEW_TYPE_BOOK) {
                items.add(il);
            }
        }

        return items;
    }

    public void setAllItemInSection(ArrayList<GItemField> allItemInSection) {
        this.allItemInSection = allItemInSection;
    }
}
