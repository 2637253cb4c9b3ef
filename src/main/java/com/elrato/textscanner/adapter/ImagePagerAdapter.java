/*
 * ViewPager adapter that pages through a list of image locations, inflating one image page per
 * position and loading it with Glide. Strings starting with "file" are parsed as URIs; anything
 * else is treated as a file system path.
 */
package com.elrato.textscanner.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrato.textscanner.R;

import java.io.File;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * The caller's list is kept, not copied; after changing it the pager needs
     * notifyDataSetChanged to see the new count.
     */
    private List<String> paths;

    public ImagePagerAdapter(Context context, List<String> paths){
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager,container,false);
        ImageView imgView = view.findViewById(R.id.img_pager_item);
        Log.d("AA", paths.get(position));
        if (paths.get(position).startsWith("file")) {
            Glide.with(context).load(Uri.parse(paths.get(position))).into(imgView);
        } else {
            Glide.with(context).load(new File(paths.get(position))).into(imgView);
        }
        // The adapter must add the page to the container itself; the pager does not do it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
