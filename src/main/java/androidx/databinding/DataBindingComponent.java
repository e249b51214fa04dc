package androidx.databinding;

/**
 * The component that the data binding runtime hands to each binding; the app's layouts use no
 * binding adapters that need an instance, so it declares none.
 */
public interface DataBindingComponent {
}
