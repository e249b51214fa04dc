/*
 * Maps the catitem and gridviewitem layouts to their data binding classes. A layout resource id is
 * first turned into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must
 * then name the same layout before a binding is built. Nested tables map tag strings back to
 * resource ids and binding ids to variable names, and the base adapters mapper is reported as a
 * dependency.
 */
package com.quanezo.eserler;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanezo.eserler.databinding.CatitemBindingImpl;
import com.quanezo.eserler.databinding.GridviewitemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_CATITEM = 1;

  private static final int LAYOUT_GRIDVIEWITEM = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.catitem, LAYOUT_CATITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gridviewitem, LAYOUT_GRIDVIEWITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray returns 0 for an unknown id, so layouts outside the table fall through to
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CATITEM: {
          if ("layout/catitem_0".equals(tag)) {
            return new CatitemBindingImpl(component, view);
          }
          // A tag naming another layout or variant is rejected rather than bound.
          throw new IllegalArgumentException("The tag for catitem is invalid. Received: " + tag);
        }
        case  LAYOUT_GRIDVIEWITEM: {
          if ("layout/gridviewitem_0".equals(tag)) {
            return new GridviewitemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gridviewitem is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 4 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "gitem");
      sKeys.put(2, "image");
      sKeys.put(3, "title");
      sKeys.put(4, "viewType");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/catitem_0", com.quanezo.eserler.R.layout.catitem);
      sKeys.put("layout/gridviewitem_0", com.quanezo.eserler.R.layout.gridviewitem);
    }
  }
}
