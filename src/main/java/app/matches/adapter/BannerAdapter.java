/*
 * Feeds banner images to a paging carousel. onCreateViewHolder builds a bare ImageView in code
 * instead of inflating a layout. onBindViewHolder asks Glide, tied to the stored context, to load
 * the banner's image link into that view. getItemCount and binding both index the caller's list,
 * so the caller must notify the adapter after changing it.
 */
package app.matches.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import model.Banner;

/**
 * Pages of the home banner carousel: one full-size ImageView a banner, loaded by Glide from its
 * image link. Keeps the caller's list itself.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    /**
     * Glide ties its requests to this context, so they follow this context's lifecycle rather than
     * each page's.
     */
    private final Context context;
    private final List<Banner> banners;

    public BannerAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // ViewPager2 requires pages that fill it.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page and crops the overflow, keeping the image's aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        // Glide replaces any earlier request on a recycled ImageView, so a reused page does not
        // end up with the previous banner's image.
        Glide.with(context).load(banners.get(position).getImageLink()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        BannerViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
