package com.quanezo.eserler.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.quanezo.eserler.R;

/**
 * Binding of layout gridviewitem: gitem's title goes into fldname.
 */
public class GridviewitemBindingImpl extends GItemBinding {
    public GridviewitemBindingImpl(DataBindingComponent component, View root) {
        super(component, root, root.findViewById(R.id.fldname));
    }
}
