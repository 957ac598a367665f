/*
 * Supplies the ViewPager with four guide pages. Each page is built on demand as a full-size
 * RelativeLayout holding an image that Glide loads from the matching drawable in imageResIds.
 * getCount follows imageResIds, while getViewCount follows views, whose size AddWidgetGuideDialog
 * uses to decide when to hide its next arrow; both are four. instantiateItem returns the page view
 * itself as the page object, which isViewFromObject checks by identity and destroyItem removes
 * from the container.
 */
package guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    /**
     * Four references to one shared image view. Only the list's size (getViewCount) and its
     * identity comparisons (getItemPosition) are used.
     */
    List<AppCompatImageView> views = new ArrayList<>(4);
    /**
     * Drawable IDs in step order; position indexes straight into this list.
     */
    List<Integer> imageResIds = new ArrayList<>(4);
    Context context;

    public GuidePagerAdapter(Context context) {
        this.context = context;
        AppCompatImageView view = new AppCompatImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        views.add(view);
        views.add(view);
        views.add(view);
        views.add(view);
        imageResIds.add(R.drawable.guide_add_widget_step_1);
        imageResIds.add(R.drawable.guide_add_widget_step_2);
        imageResIds.add(R.drawable.guide_add_widget_step_3);
        imageResIds.add(R.drawable.guide_add_widget_step_4);
    }

    @Override
    public int getCount() {
        return imageResIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < getCount(); i++) {
            // Matches the page object by identity against views, returning its index or
            // POSITION_NONE when none match.
            if ((View) object == views.get(i)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based: position 0 gives View 1.
        return "View " + (position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        AppCompatImageView imageView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // 8-pixel horizontal margins keep the image off the pager's edges.
        params.setMargins(8, 0, 8, 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        relativeLayout.addView(imageView);
        // Disk caching is turned off, so Glide keeps no disk copy of the decoded drawable.
        Glide.with(context).load(imageResIds.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        // The pager expects instantiateItem to add the page to the container itself. The same
        // layout is returned as the page object.
        container.addView(relativeLayout);
        return relativeLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getViewCount() {
        return views.size();
    }

}
