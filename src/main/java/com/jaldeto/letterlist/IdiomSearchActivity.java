/*
 * Lists idioms grouped under letter headings in one of three modes, chosen by the Type extra. Mode
 * 1 matches the category column against Content, mode 2 matches the name column, and mode 3 lists
 * rows with cstatus 1. init reads the extras, sets the header, queries IdiomSimple rows, groups
 * them by the first letter of initial into mLists, and attaches an outer adapter whose rows host
 * IdiomSearch_Adapter lists. LetterSideBar touches reach touch(), which scrolls the outer list. An
 * inner tap arrives on the handler as message 3; its name is looked up in IdiomInfo and shown in a
 * details dialog. With no matches, the list area is hidden and a placeholder shown.
 */
package com.jaldeto.letterlist;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.adapter.IdiomSearch_Adapter;
import com.jaldeto.xz.admin.R;

import domain.IdiomInfo;
import domain.IdiomSimple;

import idiom.Application;
import idiom.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_idiom_search)
public class IdiomSearchActivity extends BaseActivity implements LetterSideBar.LetterTouchListener {
    /**
     * One entry per letter that has at least one idiom, so list positions are not letter offsets.
     */
    private List<ContactBean> mLists;
    @ViewInject(R.id.rv_letter)
    private RecyclerView rvLetter;
    @ViewInject(R.id.letter_tv)
    private TextView mLetterTv;
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;//标题栏返回按钮
    @ViewInject(R.id.letter_side_bar)
    private LetterSideBar mLetterSideBar;
    @ViewInject(R.id.t_content)
    private TextView t_content;
    @ViewInject(R.id.t_none)
    private TextView t_none;
    @ViewInject(R.id.lay_1)
    private RelativeLayout lay_1;

    /**
     * This is 0 when the extra is absent. In that case getIdiomDataList runs no query and idioms
     * keeps its prior value.
     */
    private int type;//1为类别;2为查询结果;3为收藏
    private String content,title;
    private IdiomInfo idiom_2;//成语实体信息表
    private int position,mposition;//记录成语2位置
    private List<IdiomSimple> idioms;//成语简表

    /**
     *  1初始
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 2初始配置
     */
    private void init(){
        // Filled by DictionaryActivity, which sends Type 1 with a category code, 2 with search
        // text and 3 with empty strings.
        title = IdiomSearchActivity.this.getIntent().getStringExtra("Title");
        content = IdiomSearchActivity.this.getIntent().getStringExtra("Content");
        type = IdiomSearchActivity.this.getIntent().getIntExtra("Type", 0);
        if (type == 1) {/**判断是类别*/
            // An empty title or content leaves the header text as the layout defines it.
            if((title==null)||(title.equals(""))) {

            }else{
                t_content.setText("类型 ' " + title + " ' 的成语");
            }
        } else if (type == 2) {/**判断是搜索*/
            if((content==null)||(content.equals(""))) {

            }else{
                t_content.setText("搜索 ' " + content + " ' 的结果");
            }
        } else if (type==3)  {/**收藏*/
            t_content.setText("收藏记录");
        }
        // The query must run before setData, which reads idioms, and setData must run before the
        // adapter, which reads mLists.
        getIdiomDataList();
        setData();
        btn_back.setOnClickListener(this);//标题栏
        // These lookups repeat ids already bound through @ViewInject, so they return the same
        // views.
        mLetterTv = (TextView) findViewById(R.id.letter_tv);
        mLetterSideBar = (LetterSideBar) findViewById(R.id.letter_side_bar);
        // Registers this activity so touch() receives the sidebar's letter events.
        mLetterSideBar.setOnLetterTouchListener(this);
        rvLetter = (RecyclerView) findViewById(R.id.rv_letter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLetter.setLayoutManager(linearLayoutManager);
        rvLetter.setItemAnimator(new DefaultItemAnimator());
        rvLetter.setAdapter(new MyAdapter());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.btn_back:
                finish();
                return;
        }

    }

    /**
     * 构造数据源
     */
    private void setData() {
        // Worked example: idioms x (initial "Ab") and y (initial "C") give mLists = [A with x, C
        // with y], at positions 0 and 1. Rows with a null initial are skipped.
        mLists = new ArrayList<ContactBean>();
        if (idioms.size()>0) {
            lay_1.setVisibility(View.VISIBLE);
            t_none.setVisibility(View.GONE);
            for (int i = 0; i < 26; i++) {
                ContactBean modle = new ContactBean();
                // 65 + i gives the characters 'A' to 'Z' for i = 0 to 25.
                modle.setLetter(String.valueOf((char) (65 + i)));
                String name = modle.getLetter();
                List<ContactBean.ContactBeanDetail> list = new ArrayList<ContactBean.ContactBeanDetail>();
                // No entry is ever made for I, U or V, even if some idiom initial starts with one
                // of them.
                if (name.equals("I")||name.equals("U")||name.equals("V")){//跳过I、U、V的遍历
                }else{
                    for (int j = 0; j < idioms.size(); j++) {
                        // The match is case-sensitive, so an initial starting with a lowercase
                        // letter falls under no heading.
                        if((idioms.get(j).initial!=null)&&((idioms.get(j).initial.substring(0,1)).equals(name))){
                            ContactBean.ContactBeanDetail modle1 = new ContactBean.ContactBeanDetail();
                            modle1.setContactPerson(idioms.get(j).name);
                            list.add(modle1);
                        }
                    }
                    modle.setContactBeanDetail(list);
                    //list为空，就不添加到集合中了
                    if (list.size() > 0)
                    {
                        mLists.add(modle);
                    }
                }
            }
        }else{
            // No result: the list area is hidden and the empty-state text is shown instead.
            lay_1.setVisibility(View.GONE);
            t_none.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void touch(CharSequence name, boolean isTouched, int position) {
        if (isTouched) {

            mLetterTv.setVisibility(View.VISIBLE);
            mLetterTv.setText(name);
            //第一种方式
            rvLetter.scrollToPosition(position);
            //第二种方式
            if (position != -1) {
                rvLetter.scrollToPosition(position);
                ((LinearLayoutManager) rvLetter.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        } else {
            // Releasing the sidebar hides the floating letter again.
            mLetterTv.setVisibility(View.GONE);
        }
    }

    /**
     * 开启成语详情对话框
     */
    protected void setIdiomInfoDialog(domain.IdiomInfo info) {
        // setContentView on the window comes after show(). show() installs the AlertDialog's own
        // content, which would otherwise replace this layout.
        final AlertDialog dlg2 = new AlertDialog.Builder(this).create();
        dlg2.show();
        // A touch outside does not close the dialog. The close button cancels it.
        dlg2.setCanceledOnTouchOutside(false);
        Window window = dlg2.getWindow();
        window.setContentView(R.layout.dialog_details);
        TextView t_pinyin_1 = (TextView) window.findViewById(R.id.t_pinyin1);
        TextView t_pinyin_2 = (TextView) window.findViewById(R.id.t_pinyin2);
        TextView t_pinyin_3 = (TextView) window.findViewById(R.id.t_pinyin3);
        TextView t_pinyin_4 = (TextView) window.findViewById(R.id.t_pinyin4);
        LinearLayout lay_pinyin =(LinearLayout) window.findViewById(R.id.lay_pinyin);
        TextView t_name1 = (TextView) window.findViewById(R.id.t_name1);
        TextView t_name2 = (TextView) window.findViewById(R.id.t_name2);
        TextView t_name3 = (TextView) window.findViewById(R.id.t_name3);
        TextView t_name4 = (TextView) window.findViewById(R.id.t_name4);
        TextView t_content = (TextView) window.findViewById(R.id.idiom_content);
        TextView t_source = (TextView) window.findViewById(R.id.idiom_source);
        //成语
        String name = info.name;
        //拼音
        String strings = info.pinyin;
        //释义
        String explain = info.explain;
        String source =  info.source; //出处举例

        if(!(name==null)&&!(name.equals(""))) {
            // The name is split into four single characters; a shorter name is padded with spaces
            // and longer names show only the first four.
            name = name + "   ";
            // A two-character name becomes five characters after padding, so all four substrings
            // exist, and the last two boxes show spaces.
            t_name1.setText(name.substring(0, 1));
            t_name2.setText(name.substring(1, 2));
            t_name3.setText(name.substring(2, 3));
            t_name4.setText(name.substring(3, 4));
        }
        if(!(strings==null)&&!(strings.equals(""))) {
            String[] strs = null;
            // The row is shown only when splitting gives exactly four parts. For example, "a b c"
            // gives three and hides it. INVISIBLE keeps the row's space, so the layout below does
            // not shift.
            strs =strings.split(" ");//按空格分割拼音
            if((strs!=null)&&(strs.length==4)) {
                t_pinyin_1.setText(strs[0]);
                t_pinyin_2.setText(strs[1]);
                t_pinyin_3.setText(strs[2]);
                t_pinyin_4.setText(strs[3]);
                lay_pinyin.setVisibility(View.VISIBLE);
            }else{
                lay_pinyin.setVisibility(View.INVISIBLE);
            }
        }else {
            lay_pinyin.setVisibility(View.INVISIBLE);
        }
        if(!(explain==null)&&!(explain.equals(""))) {
            t_content.setText(explain);
        }else{
            // A placeholder is shown when there is no meaning text.
            t_content.setText("暂无");
        }
        if(!(source==null)&&!(source.equals(""))) {
            t_source.setText(source);
        }else{
            t_source.setText("无");
        }
        Button btn_close = (Button) window.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg2.cancel();
            }
        });
    }


    /**
     * Outer adapter with one row per letter heading in mLists.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public int getItemCount() {
            return mLists.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tvText.setText(mLists.get(position).getLetter());
            // The inner adapter gets the outer position and the handler, so a tapped idiom can be
            // reported back as message 3.
            IdiomSearch_Adapter mAdapter = new IdiomSearch_Adapter(IdiomSearchActivity.this,position,mLists,handler);
            holder.rvChild.setAdapter(mAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(IdiomSearchActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.rvChild.setLayoutManager(linearLayoutManager);
            holder.rvChild.setItemAnimator(new DefaultItemAnimator());

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(IdiomSearchActivity.this).inflate(R.layout.item_idiomsearch, parent, false);
            return new MyViewHolder(view);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvText;
        private RecyclerView rvChild;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_text);
            rvChild = (RecyclerView) itemView.findViewById(R.id.rv_child);
        }
    }
    /**
     * arg1 is the letter entry in mLists and arg2 the idiom within it. Only the idiom's name is
     * used, to load its full record.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    mposition=msg.arg1;//获取主类别位置
                    position=msg.arg2;//获取主类别下次类别的位置
                    String title = mLists.get(mposition).getContactBeanDetail().get(position).getContactPerson();
                    // An empty or null name loads nothing, so no dialog opens.
                    if((title==null)||(title.equals(""))) {

                    }else{
                        getIdiomData(title);
                    }
                    break;
            }
        }
    };

    /**
     * 从数据库中获取所有成语简要信息
     */
    private void getIdiomDataList() {
        try {
            if(type==1) {
                // In category mode, Content is the category code from DictionaryActivity, matched
                // anywhere in the category column.
                idioms = Application.db.selector(IdiomSimple.class).where("category", "like", "%"+content+"%").orderBy("level").findAll();
            } else if(type==2) {
                idioms = Application.db.selector(IdiomSimple.class).where("name", "like","%"+content+"%").orderBy("level").findAll();
            }else if (type==3) {
                // Collection mode ignores Content and lists rows whose cstatus is 1.
                idioms = Application.db.selector(IdiomSimple.class).where("cstatus", "=",1).orderBy("level").findAll();
            }
        } catch (DbException e) {
            // The exception is only printed, so idioms keeps whatever it held before.
            e.printStackTrace();
        }
    }
    //根据成语名称去数据库里查询内容
    private void getIdiomData(String idiomname) {
        try {
            //在数据库中查询到该名称的成语
            idiom_2 = Application.db.selector(IdiomInfo.class).where("name", "=", idiomname).findFirst();

            if (idiom_2 != null) {
                //显示成语详情对话框
                setIdiomInfoDialog(idiom_2);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
