/* Stand-in for ss.com.bannerslider (no registry serves it); see README. */
package ss.com.bannerslider.banners;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class RemoteBanner extends Banner {
    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    @Override
    public void show(ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
