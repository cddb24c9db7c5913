/*
 * Shows a paged map of levels for one game type, 20 levels per page, in a ViewPager that reuses
 * three inflated page views. At startup a saved progress row gives the current and furthest level,
 * and these fix the page count and the opened page. getQuestionData then loads a window of up to
 * three pages of level rows from the type's table into three lists. setData hands those lists to
 * the three grid adapters so that the view chosen by page index modulo 3 shows its own page, and
 * it also shows or hides a lock label. Each page change reloads the window and binds it again, and
 * picking an unlocked level stores its position in static fields on Consts and closes the screen.
 */
package com.jaldeto.xz.admin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldeto.adapter.Gkmap_Adapter;
import com.jaldeto.util.SuperViewPager;

import domain.gameprogress;
import domain.map;
import domain.map_guess;
import domain.map_jl;
import domain.map_xxx;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid k sits in view k of listViews, and page p is always drawn in view p % 3, so every page
 * change must rebind the adapters before that view is shown again.
 */
@ContentView(R.layout.lay_gkmap)
public class GkMapActivity extends BaseActivity {
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.t_title)
    private TextView t_title;

    @ViewInject(R.id.viewpager)
    private SuperViewPager mPager;

    @ViewInject(R.id.btn_zuo)
    private Button btn_zuo;

    @ViewInject(R.id.btn_you)
    private Button btn_you;

    /**
     * The only three page views; MyPagerAdapter reuses them for every page index.
     */
    private View view1 = null, view2 = null, view3 = null;
    private List<View> listViews;
    private Gkmap_Adapter gkmap_adapter01, gkmap_adapter02, gkmap_adapter03;
    private GridView gview_1, gview_2, gview_3;
    private TextView t_lock_1, t_lock_2, t_lock_3;
    /**
     * AllCount is the pager's page count, CurCount the selected page index and EndCount the page
     * holding AllNum, all counted in pages of 20 levels.
     */
    private int AllCount = 0, CurCount = 0, EndCount = 0;
    private String TypeName = "";
    private int TypeId = 0, Index = 0;
    /**
     * Current and furthest level numbers, taken from the progress row or, when there is none, both
     * set to the opened Index.
     */
    private int CurNum = 0, AllNum = 0;
    private gameprogress progressinfo = new gameprogress();
    /**
     * Window of up to three consecutive pages of levels, filled by getQuestionData and mapped to
     * the grids by setData.
     */
    private List<map> gkmaps_01 = new ArrayList<>();
    private List<map> gkmaps_02 = new ArrayList<>();
    private List<map> gkmaps_03 = new ArrayList<>();
    private List<map_guess> maps_guess = null;
    private List<map_jl> maps_jl = null;
    private List<map_xxx> maps_xxx = null;

    private Intent intent;
    private int position = 0;
    private int Status = 0;
    /**
     * Given to each Gkmap_Adapter in init; only what == 3 is acted on, with the level position in
     * arg1 and a status in arg2, where 0 shows the locked toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                position = msg.arg1;
                Status = msg.arg2;
                if (Status == 0) {
                    Toast.makeText(GkMapActivity.this, "该关卡还未解锁", Toast.LENGTH_LONG).show();
                } else {
                    // The chosen level goes back through static fields on Consts rather than
                    // through an activity result.
                    Consts.Map_Tf = true;
                    Consts.Map_RankNum = position;
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, which init uses, so it must come first.
        x.view().inject(this);
        init();
    }

    private void init() {
        intent = new Intent();
        TypeName = getIntent().getStringExtra("TypeName");
        TypeId = getIntent().getIntExtra("TypeId", 0);
        Index = getIntent().getIntExtra("Index", 0);
        if (TypeName == null || TypeName.equals("")) {
            t_title.setText("关卡地图");
        } else {
            t_title.setText(TypeName + "关卡地图");
        }
        // Order matters: the progress data sets the CurCount and EndCount that getQuestionData
        // needs, and InitViewPager creates view1 to view3 before their children are looked up.
        getGameProgressData();
        getQuestionData();
        InitViewPager();
        //当前视图
        gview_1 = (GridView) view1.findViewById(R.id.gview);
        gview_2 = (GridView) view2.findViewById(R.id.gview);
        gview_3 = (GridView) view3.findViewById(R.id.gview);

        t_lock_1 = (TextView) view1.findViewById(R.id.t_lock);
        t_lock_2 = (TextView) view2.findViewById(R.id.t_lock);
        t_lock_3 = (TextView) view3.findViewById(R.id.t_lock);

        gkmap_adapter01 = new Gkmap_Adapter(GkMapActivity.this, gkmaps_01, Index, handler);
        gkmap_adapter02 = new Gkmap_Adapter(GkMapActivity.this, gkmaps_02, Index, handler);
        gkmap_adapter03 = new Gkmap_Adapter(GkMapActivity.this, gkmaps_03, Index, handler);

        gview_1.setAdapter(gkmap_adapter01);
        gview_2.setAdapter(gkmap_adapter02);
        gview_3.setAdapter(gkmap_adapter03);

        // Binds the window to the grids for the opened page, then applies the lock check to the
        // following page's view.
        setData(CurCount);
        setDataView(CurCount + 1);

        btn_back.setOnClickListener(this);
        btn_zuo.setOnClickListener(this);
        btn_you.setOnClickListener(this);

        //绑定滑动事件
        mPager.setCurrentItem(CurCount);
        // The listener is attached after setCurrentItem, so the initial jump does not call
        // onPageSelected; the data for CurCount was already loaded above.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_zuo:
                // Only moves the pager; CurCount changes when onPageSelected fires.
                if (CurCount > 0) {
                    mPager.setCurrentItem(CurCount - 1);
                }
                break;
            case R.id.btn_you:
                // Right moves stop at EndCount, the page of the furthest level, even where the
                // pager holds more pages.
                if (CurCount < EndCount) {
                    mPager.setCurrentItem(CurCount + 1);
                }
                break;
            default:
                break;
        }
    }

    //填充ViewPager页面
    private void InitViewPager() {
        listViews = new ArrayList<View>();
        LayoutInflater layoutInflater = getLayoutInflater();
        // All three pages use the same layout and are inflated without a parent so the pager can
        // attach them.
        view1 = layoutInflater.inflate(R.layout.view_gkmap, null);
        view2 = layoutInflater.inflate(R.layout.view_gkmap, null);
        view3 = layoutInflater.inflate(R.layout.view_gkmap, null);

        listViews.add(view1);
        listViews.add(view2);
        listViews.add(view3);

        //绑定适配器
        MyPagerAdapter mpAdapter = new MyPagerAdapter(listViews);
        mPager.setAdapter(mpAdapter);
    }

    //设置分页数据
    private void setData(int curNum) {
        // Page p is drawn in view p % 3, so the case picks which grid holds the selected page.
        switch (curNum % 3) {
            case 0:
                // Locks the selected page when it is the pager's last page but not the page of the
                // furthest level; otherwise all three grids are shown.
                if (curNum == AllCount - 1 && curNum != EndCount) {
                    gview_1.setVisibility(View.GONE);
                    t_lock_1.setVisibility(View.VISIBLE);
                } else {
                    gview_1.setVisibility(View.VISIBLE);
                    t_lock_1.setVisibility(View.GONE);

                    gview_2.setVisibility(View.VISIBLE);
                    t_lock_2.setVisibility(View.GONE);

                    gview_3.setVisibility(View.VISIBLE);
                    t_lock_3.setVisibility(View.GONE);
                }

                // The window starts at page 0 for pages 0 and 1, at EndCount - 2 on the last page
                // and at curNum - 1 elsewhere, and the lists rotate so each lands in view page %
                // 3. Example: curNum 3 with EndCount 10 puts pages 2, 3 and 4 in gkmaps_01 to 03,
                // drawn in views 2, 0 and 1, so adapter01 gets gkmaps_02.
                if (curNum == 0) {
                    gkmap_adapter01.setData(gkmaps_01);
                    gkmap_adapter02.setData(gkmaps_02);
                    gkmap_adapter03.setData(gkmaps_03);
                } else if (curNum == EndCount) {
                    gkmap_adapter01.setData(gkmaps_03);
                    gkmap_adapter02.setData(gkmaps_01);
                    gkmap_adapter03.setData(gkmaps_02);
                } else {
                    gkmap_adapter01.setData(gkmaps_02);
                    gkmap_adapter02.setData(gkmaps_03);
                    gkmap_adapter03.setData(gkmaps_01);
                }
                break;
            case 1:
                if (curNum == AllCount - 1 && curNum != EndCount) {
                    gview_2.setVisibility(View.GONE);
                    t_lock_2.setVisibility(View.VISIBLE);
                } else {
                    gview_1.setVisibility(View.VISIBLE);
                    t_lock_1.setVisibility(View.GONE);

                    gview_2.setVisibility(View.VISIBLE);
                    t_lock_2.setVisibility(View.GONE);

                    gview_3.setVisibility(View.VISIBLE);
                    t_lock_3.setVisibility(View.GONE);
                }

                // For page 1 the window still starts at page 0, so no rotation is needed.
                if (curNum == 1) {
                    gkmap_adapter01.setData(gkmaps_01);
                    gkmap_adapter02.setData(gkmaps_02);
                    gkmap_adapter03.setData(gkmaps_03);
                } else if (curNum == EndCount) {
                    gkmap_adapter01.setData(gkmaps_02);
                    gkmap_adapter02.setData(gkmaps_03);
                    gkmap_adapter03.setData(gkmaps_01);
                } else {
                    gkmap_adapter01.setData(gkmaps_01);
                    gkmap_adapter02.setData(gkmaps_02);
                    gkmap_adapter03.setData(gkmaps_03);
                }
                break;
            case 2:
                if (curNum == AllCount - 1 && curNum != EndCount) {
                    gview_3.setVisibility(View.GONE);
                    t_lock_3.setVisibility(View.VISIBLE);
                } else {
                    gview_1.setVisibility(View.VISIBLE);
                    t_lock_1.setVisibility(View.GONE);

                    gview_2.setVisibility(View.VISIBLE);
                    t_lock_2.setVisibility(View.GONE);

                    gview_3.setVisibility(View.VISIBLE);
                    t_lock_3.setVisibility(View.GONE);
                }

                // A page with remainder 2 is never below 2, so only the last-page and middle cases
                // arise; at EndCount the window starts at p - 2, whose remainder is 0.
                if (curNum == EndCount) {
                    gkmap_adapter01.setData(gkmaps_01);
                    gkmap_adapter02.setData(gkmaps_02);
                    gkmap_adapter03.setData(gkmaps_03);
                } else {
                    gkmap_adapter01.setData(gkmaps_03);
                    gkmap_adapter02.setData(gkmaps_01);
                    gkmap_adapter03.setData(gkmaps_02);
                }
                break;
            default:
                break;
        }
        // All three adapters are refreshed because the rotation may have changed the list behind
        // each one.
        gkmap_adapter01.notifyDataSetChanged();
        gkmap_adapter02.notifyDataSetChanged();
        gkmap_adapter03.notifyDataSetChanged();
    }

    //根据当前分页的通关数，屏幕未通过则显示
    private void setDataView(int curNum){
        // Called with the selected page plus one; pages past EndCount are skipped and keep the
        // visibility setData gave them, and otherwise the page's view is locked only when curNum
        // equals AllCount and differs from EndCount.
        if(curNum <= EndCount) {
            switch (curNum % 3) {
                case 0:
                    if (curNum == AllCount && curNum != EndCount) {
                        gview_1.setVisibility(View.GONE);
                        t_lock_1.setVisibility(View.VISIBLE);
                    } else {
                        gview_1.setVisibility(View.VISIBLE);
                        t_lock_1.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (curNum == AllCount && curNum != EndCount) {
                        gview_2.setVisibility(View.GONE);
                        t_lock_2.setVisibility(View.VISIBLE);
                    } else {
                        gview_2.setVisibility(View.VISIBLE);
                        t_lock_2.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (curNum == AllCount && curNum != EndCount) {
                        gview_3.setVisibility(View.GONE);
                        t_lock_3.setVisibility(View.VISIBLE);
                    } else {
                        gview_3.setVisibility(View.VISIBLE);
                        t_lock_3.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getGameProgressData() {
        try {
            // The progress row is keyed by the type id; without one, the opened Index is used for
            // both the current and the furthest level.
            progressinfo = Application.db.selector(gameprogress.class).where("id", "=", TypeId).findFirst();
            if (progressinfo == null) {
                CurNum = Index;
                AllNum = Index;
            } else {
                CurNum = progressinfo.curnum;
                AllNum = progressinfo.allnum;
            }
            // Index is 1-based, so levels 1 to 20 are page 0, and Index 45 gives page 2.
            CurCount = (Index - 1) / 20;
            AllCount = CurNum / 20;
            EndCount = AllNum / 20;

            // AllCount becomes the page count: at least 3, one past the current-level page when
            // that is also the last page, and two past it otherwise. Example: CurNum 65 and AllNum
            // 200 give 3 and 10, so 5 pages; CurNum 45 with AllNum 45 gives 2 and 2, so 3 pages.
            if(AllCount < 2){
                AllCount = 3;
            }else if(AllCount == EndCount){
                AllCount += 1;
            }else{
                AllCount += 2;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //加载当前分页的题目数据
    private void getQuestionData() {
        // Example: CurCount 5 with EndCount 10 gives startid 80, and the rows fill pages 4, 5 and
        // 6; on page 10 itself startid is 160, covering pages 8 to 10.
        int startid = 0;
        //当前页题目的起始id，判断是当前页的前一位，而不是打开页的前一位
        if (CurCount < 2) {
            startid = 0;
        } else if (CurCount == EndCount) {
            startid = (CurCount - 2) * 20;
        } else {
            startid = (CurCount - 1) * 20;
        }

        // The lists are cleared and refilled on each call, since onPageSelected reloads the window
        // on every page change.
        if(maps_guess != null){
            maps_guess.clear();
        }
        if(maps_jl != null){
            maps_jl.clear();
        }
        if(maps_xxx != null){
            maps_xxx.clear();
        }
        if(gkmaps_01 != null){
            gkmaps_01.clear();
        }
        if(gkmaps_02 != null){
            gkmaps_02.clear();
        }
        if(gkmaps_03 != null){
            gkmaps_03.clear();
        }
        try {
            // TypeId picks the table from 1, 2 or 3; any other value leaves all three lists empty.
            if (TypeId == 1) {
                // Up to 60 rows with id above startid, three pages' worth.
                maps_guess = Application.db.selector(map_guess.class).where("id", ">", startid).limit(60).findAll();

                // Up to 20 rows go to each of the three pages; a short result leaves the later
                // pages short or empty.
                if (maps_guess != null && maps_guess.size() > 0) {
                    for (int i = 0; i < 20 && i < maps_guess.size(); i++) {
                        gkmaps_01.add(new map(maps_guess.get(i).id, maps_guess.get(i).status, maps_guess.get(i).grade));
                    }

                    for (int j = 20; j < 40 && j < maps_guess.size(); j++) {
                        gkmaps_02.add(new map(maps_guess.get(j).id, maps_guess.get(j).status, maps_guess.get(j).grade));
                    }

                    for (int k = 40; k < maps_guess.size(); k++) {
                        gkmaps_03.add(new map(maps_guess.get(k).id, maps_guess.get(k).status, maps_guess.get(k).grade));
                    }
                }
            } else if (TypeId == 2) {
                // Same three-way split as above, from the second table.
                maps_jl = Application.db.selector(map_jl.class).where("id", ">", startid).limit(60).findAll();

                if (maps_jl != null && maps_jl.size() > 0) {
                    for (int i = 0; i < 20 && i < maps_jl.size(); i++) {
                        gkmaps_01.add(new map(maps_jl.get(i).id, maps_jl.get(i).status, maps_jl.get(i).grade));
                    }

                    for (int j = 20; j < 40 && j < maps_jl.size(); j++) {
                        gkmaps_02.add(new map(maps_jl.get(j).id, maps_jl.get(j).status, maps_jl.get(j).grade));
                    }

                    for (int k = 40; k < maps_jl.size(); k++) {
                        gkmaps_03.add(new map(maps_jl.get(k).id, maps_jl.get(k).status, maps_jl.get(k).grade));
                    }
                }
            } else if (TypeId == 3) {
                // Same three-way split, from the third table.
                maps_xxx = Application.db.selector(map_xxx.class).where("id", ">", startid).limit(60).findAll();

                if (maps_xxx != null && maps_xxx.size() > 0) {
                    for (int i = 0; i < 20 && i < maps_xxx.size(); i++) {
                        gkmaps_01.add(new map(maps_xxx.get(i).id, maps_xxx.get(i).status, maps_xxx.get(i).grade));
                    }

                    for (int j = 20; j < 40 && j < maps_xxx.size(); j++) {
                        gkmaps_02.add(new map(maps_xxx.get(j).id, maps_xxx.get(j).status, maps_xxx.get(j).grade));
                    }

                    for (int k = 40; k < maps_xxx.size(); k++) {
                        gkmaps_03.add(new map(maps_xxx.get(k).id, maps_xxx.get(k).status, maps_xxx.get(k).grade));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves AllCount pages from only three views; nothing is destroyed, so a view stays attached
     * until instantiateItem needs it for another page.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Read each time it is asked, so the count follows AllCount as set by
            // getGameProgressData.
            return AllCount;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so identity matches it.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            // Once all three views are attached, the needed one is detached before being added
            // again, because a view can have only one parent; for example, page 4 reuses view 1,
            // which may still hold page 1.
            if (pViewPager.getChildCount() == 3){
                pViewPager.removeView(mListViews.get(position % 3));
            }
            pViewPager.addView(mListViews.get(position % 3), 0);
            return mListViews.get(position % 3);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager has no state of its own to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // CurCount must be set before getQuestionData, which reads it to place the window.
            CurCount = arg0;
            getQuestionData();
            setData(arg0);
            setDataView(arg0 + 1);
        }
    }
}
