/*
 * Implements data binding by hand for layouts whose only variable is gitem. Setting gitem, or
 * constructing the binding, marks it dirty and asks the runtime for a rebind. When the runtime
 * later calls executeBindings, the flag is cleared and the title is copied into the text view that
 * the subclass found in its layout.
 */
package com.quanezo.eserler.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quanezo.eserler.BR;
import com.quanezo.eserler.GItemField;

/**
 * Binds the variable gitem of a layout: its title goes into one text view.
 */
abstract class GItemBinding extends ViewDataBinding {
    private final TextView titleView;
    private GItemField gitem;
    /**
     * True from any invalidation until the next executeBindings; hasPendingBindings returns it.
     */
    private boolean dirty;

    GItemBinding(DataBindingComponent component, View root, TextView titleView) {
        // No observable fields are registered, which matches onFieldChange ignoring every change.
        super(component, root, 0);
        this.titleView = titleView;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Other ids return false so the caller knows this layout has no such variable; the cast
        // fails for a value that is not a GItemField.
        if (variableId != BR.gitem) return false;
        gitem = (GItemField) value;
        invalidateAll();
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null gitem clears the text instead of failing.
        titleView.setText(gitem == null ? null : gitem.getTitle());
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
