/*
 * Pages through groups of similar images, one RecyclerView page per group, each driven by its own
 * RecycAdapter. Every page gets the popup and image listeners this adapter holds, plus a callback
 * that removes its group from similarItems and refreshes the pager. Because getItemPosition
 * returns POSITION_NONE, each refresh rebuilds all pages from the current list.
 */
package com.calneno.cc.scan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.calneno.cc.scan.models.SimilarImage;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Outer list of groups. instantiateItem gives each page its inner list, and the
     * OnlyOneImageCallback removes inner lists from it.
     */
    private List<List<SimilarImage>> similarItems;

    private Context context;
    private RecycAdapter.PopupMenuClickListener mListener;
    private RecycAdapter.ImageClickListener imageClickListener;

    public ViewPagerAdapter(List<List<SimilarImage>> similarItems, Context context) {
        this.similarItems = similarItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return similarItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The page's adapter shares the inner list, so its removals change similarItems directly.
        RecycAdapter adapter = new RecycAdapter(similarItems.get(position), context);
        adapter.listenImageList(images -> {
            // List.remove(Object) drops the first group equal to the list passed in, and then all
            // pages are rebuilt.
            similarItems.remove(images);
            notifyDataSetChanged();
        });
        // Listeners are copied at build time, so only pages built after the setters run have them.
        if (mListener != null) {
            adapter.setOnPopupMenuClickListener(mListener);
        }
        if (imageClickListener != null) {
            adapter.setOnImageClickListener(imageClickListener);
        }
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    /**
     * 返回方法，用于移除视图后更新布局
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so the page of
        // the last group goes too once no group is left.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page object is the RecyclerView itself, so it can be removed as a View.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * 对外接口
     */
    public void setOnRecycMoreItemClickListener(RecycAdapter.PopupMenuClickListener listener) {
        // A null argument leaves any earlier listener in place.
        if (listener != null) {
            this.mListener = listener;
        }
    }

    public void setImageClickListener(RecycAdapter.ImageClickListener listener) {
        if (listener != null) {
            this.imageClickListener = listener;
        }
    }
}
