/*
 * Shows idiom categories as a two-level list, with main categories (rows of type 2) each holding
 * their sub-categories (rows of type 3 whose pid equals the main row's id). onCreate injects the
 * views, then Init loads both category lists from the database, builds mLists and attaches an
 * outer RecyclerView. Each outer row hosts its own inner list, driven by Dictionary_Adapter. A tap
 * on a sub-category arrives on the shared handler as message 3, which opens IdiomSearchActivity
 * with Type 1 and the sub-category code as Content. The search button sends Type 2 with the typed
 * text, the collection button sends Type 3, and all three launches reuse the one intent field,
 * overwriting its extras.
 */
package com.jaldeto.letterlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.adapter.Dictionary_Adapter;
import com.jaldeto.util.Utils;
import com.jaldeto.xz.admin.R;

import domain.IdiomType;

import idiom.Application;
import idiom.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_dictionary)
public class DictionaryActivity extends BaseActivity {

    /**
     * Outer list model: each entry is one main category with its sub-categories. Categories
     * without children are left out, so an index here need not match the same index in MainType.
     */
    private List<ContactBean> mLists;
    @ViewInject(R.id.rv_letter)
    private RecyclerView rvLetter;
    @ViewInject(R.id.ed_content)
    private EditText ed_content;//搜索内容
    public String title;
    private Intent intent;
    /**
     * Set from a handler message (arg2 and arg1) before the chosen sub-category is read back from
     * mLists.
     */
    private int position,mposition;//记录成语2位置
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;//标题栏返回
    @ViewInject(R.id.btn_search)
    private Button btn_search;//搜索按钮
    @ViewInject(R.id.btn_collection)
    private Button btn_collection;
    private  String content;
    /**
     * Both lists stay null until getIdiomTypeData fills them, and setData needs them filled.
     */
    private List<IdiomType> MainType = null;//成语主类别
    private List<IdiomType> SecondType = null;//成语次类别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection sets the content view from @ContentView and fills the @ViewInject fields,
        // which Init dereferences, so it must run before Init.
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        Init();
    }

    /**
     * The order matters: setData reads MainType and SecondType, so the query runs first. The
     * adapter is attached last because getItemCount reads mLists, which setData creates.
     */
    private void Init(){
        intent = new Intent();
        btn_back.setOnClickListener(this);//标题栏
        btn_search.setOnClickListener(this);//标题栏
        btn_collection.setOnClickListener(this);
        getIdiomTypeData();
        setData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLetter.setLayoutManager(linearLayoutManager);
        rvLetter.setItemAnimator(new DefaultItemAnimator());
        rvLetter.setAdapter(new MyAdapter());
    }

    /**
     * The Type extra picks the mode of IdiomSearchActivity: 1 category, 2 search, 3 collection.
     * The collection launch sends empty Title and Content because that mode needs neither.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.btn_back:
                finish();
                return;
            case R.id.btn_search:
                toSearch();
                return;
            case R.id.btn_collection:
                intent.setClass(DictionaryActivity.this,IdiomSearchActivity.class);
                intent.putExtra("Title", "");
                intent.putExtra("Content", "");
                intent.putExtra("Type", 3);
                startActivity(intent);
        }

    }

    /**
     * 搜索事件
     */
    private void toSearch() {
        // The text goes through Utils.setSrule before the empty check, so the check applies to its
        // result, not to the raw input.
        content = ed_content.getText().toString();
        content = Utils.setSrule(content);
        if ((content == null) || (content.equals(""))) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_LONG).show();
        } else {
            intent.setClass(DictionaryActivity.this, IdiomSearchActivity.class);
            intent.putExtra("Title", "");
            intent.putExtra("Content", content);
            intent.putExtra("Type", 2);
            startActivity(intent);
            // The box is cleared only after a successful launch; an empty query leaves it as
            // typed.
            ed_content.setText("");
        }
    }




    /**
     * 构造数据源
     */
    private void setData() {
        // Example: MainType [A id 1, B id 2] and SecondType [x pid 1, y pid 1] give mLists = [A
        // with children x, y]. B is dropped because it has no children. Every main category scans
        // the whole SecondType list.
        mLists = new ArrayList<ContactBean>();
        if (MainType.size() >0 ){
            for (int i = 0; i <  MainType.size(); i++) {
                ContactBean modle = new ContactBean();
                modle.setLetter(MainType.get(i).title);
                List<ContactBean.ContactBeanDetail> list = new ArrayList<ContactBean.ContactBeanDetail>();
                for (int j = 0; j < SecondType.size(); j++) {
                    if (SecondType.get(j).pid==MainType.get(i).id ){
                        ContactBean.ContactBeanDetail modle1 = new ContactBean.ContactBeanDetail();
                        // The code, not the title, is what gets sent as Content, so
                        // IdiomSearchActivity can match it against the idiom category column.
                        String codeString=SecondType.get(j).code;
                        modle1.setContactPerson(SecondType.get(j).title);
                        modle1.setCode(codeString);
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
    }

    /**
     * 从数据库中获取成语类别信息
     */
    private void getIdiomTypeData() {
        // Type 2 rows are the main categories and type 3 rows the sub-categories. Both are ordered
        // by level, so that column sets the display order in each list.
        try {
            //成语大的分类
            MainType = Application.db.selector(IdiomType.class).where("type", "=",2).orderBy("level").findAll();
            //成语小的分类
            SecondType = Application.db.selector(IdiomType.class).where("type", "=",3).orderBy("level").findAll();

        } catch (DbException e) {
            // The exception is only printed, so the lists keep their earlier values.
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, which happens on the main thread, so messages run
     * there and may touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 indexes mLists and arg2 indexes that entry's children. For example, arg1=0
                // and arg2=1 select the second sub-category of the first shown category. Its title
                // goes out as Title and its code as Content.
                case 3:
                    mposition=msg.arg1;//获取主类别位置
                    position=msg.arg2;//获取主类别下次类别的位置
                    title = mLists.get(mposition).getContactBeanDetail().get(position).getContactPerson();
                    content = mLists.get(mposition).getContactBeanDetail().get(position).getCode();
                    intent.setClass(DictionaryActivity.this,IdiomSearchActivity.class);
                    intent.putExtra("Title", title);
                    intent.putExtra("Content", content);
                    intent.putExtra("Type", 1);
                    startActivity(intent);
                    // Cleared so the search box is empty on return to this screen.
                    ed_content.setText("");
                    break;
            }
        }
    };

    /**
     * Outer adapter with one row per main category that has sub-categories.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public int getItemCount() {
            return mLists.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tvText.setText(mLists.get(position).getLetter());
            // A new inner adapter is built on every bind. It gets the outer position, so a child
            // tap can report it as arg1 together with the shared handler.
            Dictionary_Adapter mAdapter = new Dictionary_Adapter(DictionaryActivity.this,position,mLists,handler);
            holder.rvChild.setAdapter(mAdapter);
            // A fresh layout manager is also set on each bind, since a recycled holder may carry
            // one from another row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DictionaryActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.rvChild.setLayoutManager(linearLayoutManager);
            holder.rvChild.setItemAnimator(new DefaultItemAnimator());

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DictionaryActivity.this).inflate(R.layout.item_dictionary, parent, false);
            return new MyViewHolder(view);
        }
    }

    /**
     * Caches the heading text view and the nested list of one outer row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvText;
        private RecyclerView rvChild;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tv_text);
            rvChild = (RecyclerView) itemView.findViewById(R.id.rv_child);
        }
    }
}
