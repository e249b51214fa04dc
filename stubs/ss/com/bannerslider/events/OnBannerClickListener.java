/* Stand-in for ss.com.bannerslider (no registry serves it); see README. */
package ss.com.bannerslider.events;

public interface OnBannerClickListener {
    void onClick(int position);
}
