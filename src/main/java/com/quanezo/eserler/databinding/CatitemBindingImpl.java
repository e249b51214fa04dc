package com.quanezo.eserler.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.quanezo.eserler.R;

/**
 * Binding of layout catitem: gitem's title goes into catbtn.
 */
public class CatitemBindingImpl extends GItemBinding {
    public CatitemBindingImpl(DataBindingComponent component, View root) {
        super(component, root, root.findViewById(R.id.catbtn));
    }
}
