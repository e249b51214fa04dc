/* Stand-in for ss.com.bannerslider (no registry serves it); see README. */
package ss.com.bannerslider.banners;

import android.widget.ImageView;

/** One picture of the slider. */
public abstract class Banner {
    public abstract void show(ImageView view);
}
