/*
 * Supplies the pages of a ViewPager that appears endless. getCount reports Integer.MAX_VALUE, and
 * instantiateItem wraps the page position onto the LbInfo list, inflating a fresh text page each
 * time. Each page gets a touch listener that reports press and release to an optional
 * OnSlideshowTouchListener. It also gets a click listener that passes the wrapped index to an
 * optional OnSlideshowClickListener. Both listeners are read only when an event fires, so they can
 * be set after pages exist.
 */
package com.jaldeto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;

import ktx.pojo.domain.LbInfo;

public class Lb_PagerAdapter extends PagerAdapter {

    private Context context;
    private OnSlideshowClickListener onSlideshowClickListener;
    private OnSlideshowTouchListener onSlideshowTouchListener;
    private ArrayList<LbInfo> LbInfo;

    public Lb_PagerAdapter(Context context,ArrayList<LbInfo> list) {
        this.context = context;
        this.LbInfo = list;
    }

    /**
     * Swaps the list reference. Pages already created keep their text until they are recreated.
     */
    public void setData(ArrayList<LbInfo> list){
        this.LbInfo = list;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final int positions;
        // Wraps the pager position onto the list: with 4 entries, position 10 gives index 2. A
        // null or empty list still wraps by 3 so that the pager has pages, but the check below
        // then leaves their text unset.
        if (LbInfo!=null && LbInfo.size()>0) {
            positions = position % LbInfo.size();
        } else {
            positions = position % 3;
        }

        View localView = LayoutInflater.from(context).inflate(R.layout.item_lb, null,false);

        TextView t_num = (TextView) localView.findViewById(R.id.t_num);
        // 没有数据时不设置文字
        if (LbInfo != null && positions < LbInfo.size()
                && LbInfo.get(positions).content != null && !LbInfo.get(positions).content.equals("")){
            t_num.setText(LbInfo.get(positions).content);
        }
        // addView throws if the view already has a parent, so any parent is removed first.
        ViewParent parent = localView.getParent();
        if (parent!=null) {
            ((ViewGroup)parent).removeView(localView);
        }
        container.addView(localView);

        // The click listener receives the wrapped index, not the raw pager position.
        drawingClick(localView, positions);
        return localView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself, so the object here is that view, and
        // isViewFromObject can compare by identity.
        container.removeView((View)object);
    }

    private void drawingClick(final View pageView, final int position) {
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (onSlideshowTouchListener != null) {
                            onSlideshowTouchListener.actionDown();
                        }
                        break;
                    // A cancel is reported as a release, as happens when the pager takes over a
                    // drag. A press that turns into a swipe therefore still ends with actionUp.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (onSlideshowTouchListener != null) {
                            onSlideshowTouchListener.actionUp();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires on a tap.
                return false;
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onSlideshowClickListener != null) {
                    onSlideshowClickListener.onSlideshowClick(pageView, position);
                }
            }
        });
    }

    public void setOnSlideshowClickListener(OnSlideshowClickListener onSlideshowClickListener) {
        this.onSlideshowClickListener = onSlideshowClickListener;
    }

    public void setOnSlideshowTouchListener(OnSlideshowTouchListener onSlideshowTouchListener) {
        this.onSlideshowTouchListener = onSlideshowTouchListener;
    }
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }


    public interface OnSlideshowClickListener {
        public void onSlideshowClick(View view, int position);
    }

    public interface OnSlideshowTouchListener {
        public void actionDown();
        public void actionUp();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the pager's full width.
        return 1f;
    }
}
