/*
 * Runs one level of an idiom elimination puzzle: the level's idioms are read from the local
 * database, decrypted, split into single characters, shuffled and placed in a 64-cell grid, and
 * the player taps four cells in order to spell an idiom. Each tap costs a step, and the steps left
 * set a grade of zero to three stars. Clearing every cell opens a completion dialog that awards
 * coins and moves saved progress forward. Running out of steps offers a restart or extra steps.
 * Hints and extra steps cost coins: in local mode the balance changes on the device at once, while
 * a logged-in player waits for the server reply, which arrives as handler messages; rewarded
 * videos can replace these costs or double the reward. The grid arrays, the character and result
 * lists and the step counter are shared state, so they are reset together before getData, setData
 * and setView reload a level.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Complete_Adapter;
import com.jaldeto.adapter.Xxx_q_Adapter;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.NoScroolGridView;
import com.jaldeto.util.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import domain.IdiomInfo;
import domain.Result;
import domain.gameprogress;
import domain.idiomxxx;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.AnswerRecord;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 成语消消乐
 */
@ContentView(R.layout.lay_xxx_work)
public class XxxWorkActivity extends BaseActivity
		implements UnifiedBannerADListener{
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_map)
	private Button btn_map;
	@ViewInject(R.id.btn_prompt)
	private Button btn_prompt;
	@ViewInject(R.id.btn_help)
	private Button btn_help;

	@ViewInject(R.id.t_title)
	private TextView t_title;
	@ViewInject(R.id.t_value)
	private TextView t_value;


	@ViewInject(R.id.t_times)
	private TextView t_times;
	@ViewInject(R.id.img_star1)
	private ImageView img_star1;
	@ViewInject(R.id.img_star2)
	private ImageView img_star2;
	@ViewInject(R.id.img_star3)
	private ImageView img_star3;

	/**
	 * Holds the 64 cells. The handler given to its adapter in setView handles message 3, with the
	 * tapped cell index in arg1.
	 */
	@ViewInject(R.id.q_gview)
	private NoScroolGridView q_gview;

	//横幅广告
	private ViewGroup bannerContainer;
	/**
	 * Recreated on each refresh by getBanner and destroyed in onDestroy.
	 */
	private UnifiedBannerView bv;
	// 视频广告
	private ExpressRewardVideoAD mRewardVideoAD;
	// 视频广告是否加载成功
	private boolean mIsLoaded = false;
	private boolean mIsCached = false; // 视频是否缓存
	/**
	 * Set by the video listener when the video completes or grants its reward. onClose reads and
	 * clears it to decide whether the ad's benefit is given.
	 */
	private boolean Complete_Tf = false;
	/**
	 * Set just before ShowVideoAd so onClose knows which benefit to grant. It keeps its value
	 * until the next ad button sets it.
	 */
	private int VideoAdType = 0;//广告类型：1 奖励翻倍 2 免费提示 3 免费加步数

	//问号格状态：0 为显示 1 为显示点击可点 2 为点击按下 3 为已点击过  4 屏蔽
	private int[] q_status = new int[64] ;
	/**
	 * Holds the character shown in each of the 64 cells and is indexed like q_status. Cells
	 * outside the level's block stay empty after a reset.
	 */
	private String[] q_content = new String[64] ;

	/**
	 * Holds the characters picked, in tap order. It never holds more than four, because it is
	 * judged and cleared as soon as the fourth arrives.
	 */
	private List<String> A_Content = new ArrayList<String>(); //问号格答案区内容
	/**
	 * Holds every character of every idiom in the level, four per idiom, shuffled before
	 * placement. setData appends to it, so callers clear it first.
	 */
	private List<String> q_data = new ArrayList<String>();
	/**
	 * Holds one entry per idiom. status becomes 1 when the idiom is matched, and promptstatus
	 * becomes 1 once a hint has revealed it.
	 */
	private List<Result> Results = new ArrayList<Result>();

	private String[] s_question_all;//全部题目
	/**
	 * Comma-separated idiom list for the current level, filled by getData. JM_question keeps a
	 * copy so ToAgain can replay the level without reading the database.
	 */
	private String s_question;//问题
	private String JM_question;
	/**
	 * Steps left. setData sets it one above the intended count, because the first setSteps call
	 * from setView subtracts one.
	 */
	private int Steps = 20;
	/**
	 * Extra steps on top of four per idiom. setSteps also divides it by three to get the star
	 * thresholds.
	 */
	private int AddStep = 9;
	/**
	 * Star grade from the last setSteps call. A level clear pays Grade * 10 coins.
	 */
	private int Grade = 3;
	private int position = 0;
	private idiomxxx idiom_2;
	private Xxx_q_Adapter q_adapter;
	/**
	 * Created on the main thread with the activity, so the network callback can post UI work here.
	 * Codes 16, 18 and 19 come from server replies in upAnswerRecord.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3://问号格状态点击
					position = msg.arg1;
					OnClick_Q_method(position);
					break;
				case 9:
					position = msg.arg1;
					// arg1 is an index into Results, taken from the completion dialog's list.
					setIdiomInfoDialog(Results.get(position).idiom);//查询成语
					break;
				case 16:
					ShowPromptDialog_Answer();
					break;
				case 18://加步数接口接收
					// The server confirmed the step purchase. Adding 16 and then calling setSteps,
					// which subtracts one, gives the 15 steps promised in the dialog.
					Steps = Steps + 16;
					setSteps();
					break;
				case 19://接口返回失败信息
					mProgressDialog.cancel();
					String ContentResult = msg.obj.toString();
					Toast.makeText(XxxWorkActivity.this, ContentResult, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	private Intent intent;
	private Complete_Adapter c_adapter;
	/**
	 * Current level number, which is also the database id of its idiomxxx row. A missing or zero
	 * "Num" extra starts play at level 1.
	 */
	private int RankNum = 1;
	/**
	 * Replaced by getGameProgressData. curnum is the furthest level reached and only ever moves
	 * forward; allnum is the level after which play wraps to 1.
	 */
	private gameprogress progressinfo = new gameprogress();
	/**
	 * Reused for every upload, with its fields overwritten each time.
	 */
	private AnswerRecord answer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, which uses the injected views.
		x.view().inject(this);
		init();
	}
	/**
	 * The order matters: getData needs RankNum, setData needs the s_question that getData loads,
	 * and setView needs the filled arrays.
	 */
	private void init(){
		getGameProgressData();//获取游戏进度
		intent = new Intent();
		RankNum = getIntent().getIntExtra("Num",0);
		if (RankNum==0){RankNum = 1 ;}
		btn_back.setOnClickListener(this);
		btn_map.setOnClickListener(this);
		btn_prompt.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		getData();
		setData();
		setView(1);
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
		if (Consts.AD_BS_TF){doRefreshBanner();}//广告开关使用
		if (Consts.AD_A_TF){//激励视频广告开关
			LoadRewardVideo();
		}
	}
	/**
	 * Mode 1 creates the grid adapter and is used only from init. Other modes reuse that adapter.
	 * Every call also spends one step through setSteps.
	 */
	private void setView(int mode){
		t_title.setText(String.format("第%d关",RankNum));
		setViewPoints();
		setSteps();
		if (mode==1){
			q_adapter = new Xxx_q_Adapter(this,q_content,q_status,64,handler);
			q_gview.setAdapter(q_adapter);
		}else {
			q_adapter.setData(q_content,q_status);
			q_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back://返回
				finish();
				break;
			case R.id.btn_help://分享求助
				Utils.ToShare(this,"第"+RankNum+"关太难了！！！谁能帮忙猜出来啊？",2);
				break;
			case R.id.btn_map://考场
				// Cleared before the map opens. onResume reloads a level only if the flag is set
				// again on return.
				Consts.Map_Tf = false;
				intent = new Intent(this,GkMapActivity.class);
				intent.putExtra("TypeName","成语消消乐");
				intent.putExtra("TypeId",3);
				intent.putExtra("Index",RankNum);
				startActivity(intent);
				break;
			case R.id.btn_prompt://提示
				// A hint is possible only while some idiom is neither matched nor already
				// revealed.
				boolean prompt_left = false;//还有未消除且未提示的成语
				for (int i = 0; i < Results.size(); i++) {
					prompt_left = prompt_left || (Results.get(i).status == 0 && Results.get(i).promptstatus == 0);
				}
				if (!prompt_left){
					Toast.makeText(this,"没有可提示的成语了",Toast.LENGTH_SHORT).show();
				}else if (Consts.prompt_tf){
					setPromptDialog();
				}else {
					// With prompt_tf off, a player holding at least 50 coins is charged straight
					// away. With fewer, the dialog still opens so the ad option remains.
					if (50>Consts.Points){
						setPromptDialog();
					}else {
						//无弹层提示
						setPromptDialog_Answer(1);
					}
				}
				break;
		}
	}
	//加载数据
	private void setData(){
		// Rebuilds Results from s_question. A null or empty s_question leaves the grid untouched.
		if (Results!=null && Results.size()>0){Results.clear();}
		if(s_question!=null && !s_question.equals("")) {
			s_question_all = s_question.split(",");
			if (s_question_all != null && s_question_all.length > 0) {
				int startCell = 0;
				int idiomCount = s_question_all.length;
				for (int i = 0; i < s_question_all.length; i++) {
					Results.add(new Result("", s_question_all[i], 0,0));
					if(s_question_all[i]!=null && !s_question_all[i].equals("")) {
						// Each idiom needs at least four characters, or substring throws. Only the
						// first four characters go into the grid.
						q_data.add(s_question_all[i].substring(0, 1));
						q_data.add(s_question_all[i].substring(1, 2));
						q_data.add(s_question_all[i].substring(2, 3));
						q_data.add(s_question_all[i].substring(3, 4));
					}
				}
				if (q_data != null && q_data.size() > 0) {
					setshuffle(q_data);
				}
				//按成语数量决定起始格子和额外步数
				switch (idiomCount){
					case 2:
					case 4:
						startCell = 24;
						AddStep = 12;
						break;
					case 6:
					case 8:
						startCell = 16;
						AddStep = 15;
						break;
					case 10:
					case 12:
						startCell = 8;
						AddStep = 18;
						break;
					case 14:
					case 16:
						startCell = 0;
						AddStep = 21;
						break;
					// Any other count starts at cell 0 and keeps AddStep from its previous value.
					default:
						startCell = 0;
						break;
				}
				// Example: 4 idioms give 4*4 + 12 + 1 = 29 steps, shown as 28 after setSteps
				// subtracts one.
				Steps = 4 * idiomCount  + AddStep + 1 ;
				for (int i = 0; i < q_data.size(); i++){
					q_content[i + startCell] = q_data.get(i);
					q_status[i + startCell] = 1;
				}
			}
		}
	}
	/**
	 * Cell states move as follows: 1 becomes 2 on selection, 2 becomes 1 on deselection, matched
	 * cells go from 2 to 3, and 3 becomes 4 on the next tap. Every tap redraws the grid and then
	 * either finishes the level or charges a step.
	 */
	private void OnClick_Q_method(int position){
		int i = 0;
		int j = 0;
		boolean bTrue = false;
		//先把状态为3的格子恢复成状态为4
		for (int n = 0; n < q_status.length; n++) {
			if (q_status[n] == 3) {
				q_status[n] = 4;
			}
		}
		//设置当前点击状态
		if (q_status[position] == 1){//当前状态为可点击，设置为已点击，添加该格内容到答案区
			q_status[position] = 2;
			A_Content.add(q_content[position]);
			if (A_Content.size() == 4) {//当答案区为四个时，判断对错
				String word = A_Content.get(0) + A_Content.get(1) + A_Content.get(2) + A_Content.get(3);
				// The word must equal an idiom in tap order, so the same characters picked in
				// another order count as wrong.
				for (i = 0; i < s_question_all.length; i++) {
					if (s_question_all[i].equals(word)) {
						bTrue = true;
						break;
					}
				}
				// Marks only the first Results entry with that idiom.
				for (int n = 0; n < Results.size(); n++) {
					if (Results.get(n).idiom.equals(word)) {//答案正确，置状态为1
						Results.get(n).status = 1;
						break;
					}
				}
				A_Content.clear();
				if (bTrue) {//答案正确后把选中状态置为已点击过
					for (int n = 0; n < q_status.length; n++) {
						if (q_status[n] == 2) {
							q_status[n] = 3;
						}
					}
				} else {//答案错误，恢复选中前状态
					for (int n = 0; n < q_status.length; n++) {
						if (q_status[n] == 2) {
							q_status[n] = 1;
						}
					}
					Toast.makeText(this, "答案错误", Toast.LENGTH_SHORT).show();
				}
			}
		}else if (q_status[position] == 2){//当前状态为选中，设置为可点击，并在答案区删除该内容
			q_status[position] = 1;
			// List.remove(Object) drops the first equal character, which for a repeated character
			// may be an earlier pick rather than this cell's.
			if (A_Content.size()!=0) A_Content.remove(q_content[position]);
		}
		q_adapter.setData(q_content,q_status);
		q_adapter.notifyDataSetChanged();
		// Counts cells up to the first one still in state 1 or 2. The count reaches 64 only when
		// no such cell is left.
		for (i = 0; i < 64; i++){//判断题目是否做完
			if (q_status[i] == 1 | q_status[i] == 2) {
				if (q_status[i] != 4) {
					break;
				}
			}
			j++;
		}
		// The finishing tap skips setSteps, so it costs no step.
		if (j == 64){
			playSound(soundID_success);
			setNextDialog();
		}else {
			if (bTrue){
				playSound(soundID_small_success);
			}else {
				if (A_Content.size()==0){
					playSound(soundID_wrong);
				}else {
					playSound(soundID_click);
				}
			}
			setSteps();
		}
	}
	/**
	 * Shows a dialog that cannot be cancelled, listing the level's idioms. Its adapter gets the
	 * handler, which opens idiom details on message 9.
	 */
	protected void setNextDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_completelist);

		TextView t_title = (TextView) window.findViewById(R.id.t_title);
		LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
		GridView idiom_gview = (GridView) window.findViewById(R.id.idiom_gview);
		c_adapter = new Complete_Adapter(this,Results,handler);
		idiom_gview.setAdapter(c_adapter);

		TextView t_glod = (TextView) window.findViewById(R.id.t_glod);

		// The reward and the double-reward button appear only when this level is not behind saved
		// progress. Replaying an earlier level shows + 0.
		if (progressinfo.curnum<=RankNum){
			btn_ad.setVisibility(View.VISIBLE);
			t_glod.setText("+ "+ (Grade * 10));
		}else {
			btn_ad.setVisibility(View.GONE);
			t_glod.setText("+ 0");
		}

		t_title.setText("恭喜通过-第" + RankNum + "关");
		// INVISIBLE hides the button but keeps its space in the layout.
		if (!Consts.AD_A_TF){
			btn_ad.setVisibility(View.INVISIBLE);
		}
		btn_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdType = 1;
				// The dialog closes only if the video starts. The listener's onClose then calls
				// setNextData(2) on success, or setNextData(1) if the video was not finished.
				if (ShowVideoAd()){
					dlg.cancel();
				}
			}
		});
		Button btn_next = (Button) window.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextData(1);
				dlg.cancel();
			}
		});
	}
	/**
	 * flag 1 pays the normal reward, and any other value pays double after an ad. The method
	 * clears the grid, records the reward, saves this level's grade, advances RankNum and loads
	 * the next level.
	 */
	protected void setNextData(int flag){
		//重置参数
		for (int i = 0; i < 64; i++) {
			q_content[i] = "";
			q_status[i] = 0;
		}
		if (A_Content!=null&&A_Content.size()>0)A_Content.clear();
		if (q_data!=null&&q_data.size()>0)q_data.clear();
		// Example: Grade 3 pays 30 coins, or 60 with flag 2.
		if (progressinfo.curnum<=RankNum){
			int Jewel = 0;
			int AdTf = 0;
			if (flag==1){
				Jewel = Grade * 10;
				AdTf = 0;
			}else {
				Jewel = Grade * 10 * 2;
				AdTf = 1;
			}
			upAnswerRecord(1,Jewel,AdTf);
			// In local mode the coins are added here. A logged-in balance is updated from the
			// server reply instead.
			if (Jewel>0&&!Consts.tf_login){
				Consts.Points = Consts.Points + Jewel;
				playSound(soundID_money);
				Utils.SavePoints(Consts.Points);
			}
		}
		// Saves the grade earned on the level just finished, before RankNum changes.
		UpdateIdiomGuessStatus(RankNum,Grade);//修改当前题目完成度
		//修改当前关卡
		if (RankNum==progressinfo.allnum){
			RankNum=1;
		}else {
			RankNum++;
			UpdateIdiomGuessStatus(RankNum,0);//开启下一关
		}
		// Progress is written only when it moves forward.
		if (RankNum>progressinfo.curnum){
			UpdateGameProgress(3,RankNum);//修改游戏进度
			progressinfo.curnum = RankNum;
		}
		getData();
		setData();
		setView(2);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setViewPoints();
		// When the flag is set on return, the level in Consts.Map_RankNum is loaded after the same
		// reset that setNextData performs.
		if (Consts.Map_Tf){
			RankNum = Consts.Map_RankNum;
			Consts.Map_Tf = false;
			//重置参数
			for (int i = 0; i < 64; i++) {
				q_content[i] = "";
				q_status[i] = 0;
			}
			if (A_Content!=null&&A_Content.size()>0)A_Content.clear();
			if (q_data!=null&&q_data.size()>0)q_data.clear();
			getData();
			setData();
			setView(2);
		}
	}
	//获取数据
	private void getData(){
		try {
			idiom_2 = Application.db.findById(idiomxxx.class,RankNum);
			if (idiom_2!=null){
				JM_question = Application.des.decrypt(idiom_2.answer);
				s_question = JM_question;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setshuffle(List<String> list) {
		Collections.shuffle(list);
	}
	//修改成语类状态
	private void UpdateIdiomGuessStatus(int id, int grade){
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("id","=",id);
			KeyValue keyValue = new KeyValue("status",1);//状态
			KeyValue keyValue2 = new KeyValue("grade",grade);//评分
			Application.db.update(domain.idiomxxx.class
					,b,keyValue,keyValue2);
		} catch (DbException e) {

		}
	}
	/**
	 * Stores curnum on the progress row with this id. Database errors are ignored.
	 */
	private void UpdateGameProgress(int id,int curnum){
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("id","=",id);
			KeyValue keyValue = new KeyValue("curnum",curnum);//当前关卡编号
			Application.db.update(domain.gameprogress.class,b,keyValue);
		} catch (DbException e) {

		}
	}
	/**
	 * Reads the progress row with id 3, the same id passed to UpdateGameProgress and sent as
	 * TypeId to the map. If the read throws, the object created at field initialisation stays.
	 */
	private void getGameProgressData(){
		try {
			progressinfo = Application.db.selector(domain.gameprogress.class)
					.where("id","=",3)
					.findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtracts one step and sets the stars from the result. Example with AddStep 12, so Nums is
	 * 4: 8 or more steps give 3 stars, 4 to 7 give 2, 1 to 3 give 1, and 0 gives none.
	 */
	private void setSteps(){
		int Nums = AddStep/3;
		Steps = Steps - 1;
		if(Steps>=0){
			if (Steps<10){
				t_times.setText("0"+Steps);
			}else {
				t_times.setText(""+Steps);
			}
			if (Steps >= Nums*2) {
				Grade = 3;
				img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
				img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
				img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid));
			}else if (Steps < Nums*2 && Steps >= Nums) {
				Grade = 2;
				img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
				img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid));
				img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
			}else if (Steps < Nums && Steps > 0) {
				Grade = 1;
				img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid));
				img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
				img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
			}else if (Steps == 0) {
				Grade = 0;
				img_star1.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
				img_star2.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
				img_star3.setBackground(getResources().getDrawable(R.drawable.star_mid_nor));
			}
		}
		// Opens the retry dialog whenever a call leaves zero or fewer steps.
		if (Steps<=0){
			setAgainDialog();
			playSound(soundID_faild);
			Toast.makeText(XxxWorkActivity.this,"挑战失败",Toast.LENGTH_LONG).show();
		}
	}

	//上传答题记录
	private void upAnswerRecord(int type,int Jewel,int AdType){
		/**
		 * 获取手机的Mac地址
		 */
		String mac = "";
		mac = MacUtil.getMacFromHardware(this);
		if (answer==null){
			answer = new AnswerRecord();
		}
		answer.maintype = 3;
		answer.type = type;
		if (type==1){
			answer.typename = "闯关奖励";
			answer.status = 1;
			answer.allpoints = Consts.Points + Jewel;
		}else if (type == 3){
			answer.typename = "求助消耗";
			answer.status = 2;
			answer.allpoints = Consts.Points - Jewel;
		}else if (type == 7){
			answer.typename = "加步数消耗";
			answer.status = 2;
			answer.allpoints = Consts.Points - Jewel;
		}
		if (Consts.tf_login){
			answer.userid = Consts.wxuser.id;
		}else {
			answer.userid = 0;
		}
		answer.mac = mac;
		answer.num = RankNum; // 关卡id
		answer.points = Jewel;
		answer.adtype = AdType;
		// The record is sent as URL-encoded JSON in the query string of a GET request.
		String params = "?MsgType=9008&answer="+ URLEncoder.encode(JSON.toJSONString(answer));
		final String httpUrl = String.format("%1$s%2$s", "https://idiom-server.example/app-server/coreServlet",params);
		// The request is built off the main thread and enqueued, so its callbacks also run away
		// from the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient okHttpClient = new OkHttpClient();
					okHttpClient.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
							.readTimeout(15, TimeUnit.SECONDS).build();
					final Request request = new Request.Builder()
							.url(httpUrl)
							.addHeader("S_Token", Utils.getToken(1))
							.addHeader("TokenType", Utils.getToken(2))
							.addHeader("U_Token",Utils.getToken(3))
							.build();
					Call call = okHttpClient.newCall(request);
					call.enqueue(new okhttp3.Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							boolean timeoutException = e instanceof SocketTimeoutException;
							boolean connectException = e instanceof ConnectException;
						}
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String res = response.body().string();
							try {
								JSONObject jsonObject = new JSONObject(res);
								int Result = jsonObject.getInt("Result");
								// Only logged-in replies are acted on, because local mode already
								// applied the change.
								if (Result!=-1){
									if (Consts.tf_login){//登陆成功
										int result_points = jsonObject.getInt("Points");
										String result_ContentResult= jsonObject.getString("Content");
										int type = jsonObject.getInt("Type");
										if (Result==1){//成功
											if (result_points!=Consts.Points){
												playSound(soundID_money);
												Utils.SavePoints(result_points);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														setViewPoints();
													}
												});
											}
											// Posts message 16 so the hint is shown on the main
											// thread once the server has charged for it.
											if (type==3){//求助
												Message message = Message.obtain();
												message.what = 16;
												handler.sendMessage(message);
											}else if (type==7){//加步数消耗后回调
												Message message = Message.obtain();
												message.what = 18;
												handler.sendMessage(message);
											}
										}else {//失败
											// Posts message 19 so the server's message is shown as
											// a toast on the main thread.
											Message message = Message.obtain();
											message.what = 19;
											message.obj = result_ContentResult;
											handler.sendMessage(message);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	//无弹层提示Dialog
	protected void setPromptDialog() {
		// Offers a hint for 50 coins or for an ad. The ad button closes the dialog whether or not
		// the video starts.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_prompt);
		TextView t_prompt = (TextView) window.findViewById(R.id.t_prompt);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_no = (Button) window.findViewById(R.id.btn_no);
		LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
		if (Consts.AD_A_TF){
			btn_ad.setVisibility(View.VISIBLE);
		}else {
		 	btn_ad.setVisibility(View.GONE);
		}
		btn_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdType = 2;
				ShowVideoAd();
				dlg.cancel();
			}
		});
		t_prompt.setText(String.format("本次提示需要花费%d金币，确认需要提示吗？",50));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (50>Consts.Points){
					Toast.makeText(XxxWorkActivity.this,"金币不足",Toast.LENGTH_SHORT).show();
				}else {
					setPromptDialog_Answer(1);
					dlg.cancel();
				}
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	//无弹层提示
	protected void setPromptDialog_Answer(int flag) {
		// flag 1 is a paid hint, and any other value comes from an ad, recorded with 0 coins and
		// adtype 1. In local mode the hint shows at once; when logged in it appears only after the
		// reply posts message 16.
		if (flag==1){
			if (!Consts.tf_login){//本地模式
				upAnswerRecord(3,50,0);
				Consts.Points = Consts.Points - 50;
				playSound(soundID_money);
				Utils.SavePoints(Consts.Points);
				setViewPoints();
				ShowPromptDialog_Answer();
			}else {//登陆模式
				upAnswerRecord(3,50,0);
			}
		}else {
			upAnswerRecord(3,0,1);
			ShowPromptDialog_Answer();
		}
	}
	/**
	 * Reveals the last Results entry that is neither matched nor revealed, and sets its
	 * promptstatus to 1 so it is not offered again.
	 */
	protected void ShowPromptDialog_Answer() {
		// 置答案提示状态为1
		int position = 0;
		String idiom = null;
		for (int i = 0; i < Results.size(); i++) {
			if (Results.get(i).status == 0
					&& Results.get(i).promptstatus == 0) {
				idiom = Results.get(i).idiom;
				position = i;
			}
		}
		Results.get(position).promptstatus = 1;
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_prompt_1);
		TextView t_answer = (TextView) window.findViewById(R.id.t_answer);
		t_answer.setText(idiom);
		Button btn = (Button) window.findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}// 响应事件
		});
	}
	/**
	 * Offers three choices: restart the level through ToAgain, pay 100 coins for extra steps, or
	 * watch an ad for them.
	 */
	protected void setAgainDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_again);
		TextView t_title = (TextView) window.findViewById(R.id.t_title);
		TextView t_content = (TextView) window.findViewById(R.id.t_content);
		LinearLayout btn_ad = (LinearLayout) window.findViewById(R.id.btn_ad);
		Button btn_again = (Button) window.findViewById(R.id.btn_again);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		t_content.setText(String.format("确定要花费%d金币加15步吗？",100));
		if (Consts.AD_A_TF){
			btn_ad.setVisibility(View.VISIBLE);
		}else {
			btn_ad.setVisibility(View.GONE);
		}
		btn_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdType = 3;
				ShowVideoAd();
				dlg.cancel();
			}
		});
		btn_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToAgain();
				dlg.cancel();
			}// 响应事件
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (100>Consts.Points){
					Toast.makeText(XxxWorkActivity.this,"金币不足",Toast.LENGTH_SHORT).show();
				}else {
					UpAgainFunction(1);
					dlg.cancel();
				}
			}// 响应事件
		});
	}
	/**
	 * Replays the same level from JM_question with a new shuffle. setData resets Steps and
	 * AddStep.
	 */
	private void ToAgain(){
		//重置参数
		for (int i = 0; i < 64; i++) {
			q_content[i] = "";
			q_status[i] = 0;
		}
		if (A_Content!=null&&A_Content.size()>0)A_Content.clear();
		if (q_data!=null&&q_data.size()>0)q_data.clear();
		if (idiom_2!=null){
			s_question = JM_question;
		}
		setData();
		setView(2);
	}
	/**
	 * flag 1 pays 100 coins, and any other value comes from an ad. Adding 16 and then calling
	 * setSteps gives a net gain of 15 steps. When logged in, the steps are added only when message
	 * 18 arrives.
	 */
	private void UpAgainFunction(int flag){
		if (flag==1){
			if (!Consts.tf_login){//本地模式
				upAnswerRecord(7,100,0);
				Consts.Points = Consts.Points - 100;
				Utils.SavePoints(Consts.Points);
				playSound(soundID_money);
				setViewPoints();
				Steps = Steps + 16;
				setSteps();
			}else {//登陆模式
				upAnswerRecord(7,100,0);
			}
		}else {
			upAnswerRecord(7,0,1);
			Steps = Steps + 16;
			setSteps();
		}
	}

	//成语查询
	protected void setIdiomInfoDialog(String name) {
		// Looks up the idiom by name and shows its characters, pinyin, explanation and source, or
		// a toast if no usable entry exists.
		IdiomInfo idiomInfo = null;
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("name","=",name);
			idiomInfo = Application.db.selector(IdiomInfo.class)
					.where(b)
					.findFirst();

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (idiomInfo!=null&&idiomInfo.name!=null&&!idiomInfo.name.equals("")) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(false);
			Window window = dlg.getWindow();

			window.setContentView(R.layout.dialog_details);
			TextView t_pinyin1 = (TextView) window.findViewById(R.id.t_pinyin1);
			TextView t_pinyin2 = (TextView) window.findViewById(R.id.t_pinyin2);
			TextView t_pinyin3 = (TextView) window.findViewById(R.id.t_pinyin3);
			TextView t_pinyin4 = (TextView) window.findViewById(R.id.t_pinyin4);
			LinearLayout lay_pinyin = (LinearLayout) window.findViewById(R.id.lay_pinyin);
			TextView t_name1 = (TextView) window.findViewById(R.id.t_name1);
			TextView t_name2 = (TextView) window.findViewById(R.id.t_name2);
			TextView t_name3 = (TextView) window.findViewById(R.id.t_name3);
			TextView t_name4 = (TextView) window.findViewById(R.id.t_name4);
			TextView idiom_content = (TextView) window.findViewById(R.id.idiom_content);
			TextView idiom_source = (TextView) window.findViewById(R.id.idiom_source);
			if (idiomInfo.name!=null&&!idiomInfo.name.equals("")){
				t_name1.setText(idiomInfo.name.substring(0,1));
				t_name2.setText(idiomInfo.name.substring(1,2));
				t_name3.setText(idiomInfo.name.substring(2,3));
				t_name4.setText(idiomInfo.name.substring(3,4));
			}
			if (idiomInfo.pinyin!=null&&!idiomInfo.pinyin.equals("")){
				// Pinyin is shown only when splitting on spaces gives exactly four syllables.
				String[] pinyin = idiomInfo.pinyin.split(" ");
				if (pinyin!=null&&pinyin.length==4){
					t_pinyin1.setText(pinyin[0]);
					t_pinyin2.setText(pinyin[1]);
					t_pinyin3.setText(pinyin[2]);
					t_pinyin4.setText(pinyin[3]);
					lay_pinyin.setVisibility(View.VISIBLE);
				}else {
					lay_pinyin.setVisibility(View.INVISIBLE);
				}
			}else {
				lay_pinyin.setVisibility(View.INVISIBLE);
			}

			if (idiomInfo.explain!=null&&!idiomInfo.explain.equals("")){
				idiom_content.setText(idiomInfo.explain);
			}else {
				idiom_content.setText("暂无");
			}
			if (idiomInfo.source!=null&&!idiomInfo.source.equals("")){
				idiom_source.setText(idiomInfo.source);
			}else {
				idiom_source.setText("无");
			}
			Button btn = (Button) window.findViewById(R.id.btn_close);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}// 响应事件
			});
		}else {
			Toast.makeText(this,"此成语无释义",Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Example: 1234567 coins show as 123万+, while 999999 shows in full.
	 */
	private void setViewPoints(){
		if (Consts.Points > 999999){
			int wan = Consts.Points/10000;
			t_value.setText(String.format("%d万+",wan));
		}else{
			t_value.setText(String.format("%d",Consts.Points));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bv != null) {
			bv.destroy();
		}
		if (mRewardVideoAD != null) {
			mRewardVideoAD.destroy();
		}
	}
	//广告开关使用
	private void doRefreshBanner() {
		// Builds a fresh banner and requests an ad for it.
		getBanner().loadAD();
	}

	/**
	 * 获取Banner条广告 {@link UnifiedBannerView} 的实例
	 */
	private UnifiedBannerView getBanner() {
		// Removes and destroys the previous banner so that only one is ever in the container.
		if (bv != null) {
			bannerContainer.removeView(bv);
			bv.destroy();
		}
		bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
		bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
		return bv;
	}

	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		// The banner is screen-wide with height width / 6.4. For example, a width of 1080 gives a
		// height of 169.
		return new FrameLayout.LayoutParams(screenSize.x,
				Math.round(screenSize.x / 6.4F));
	}
	/**
	 * The banner callbacks take no action.
	 */
	public void onADReceive() {

	}

	public void onNoAD(AdError adError) {

	}

	public void onADExposure() {

	}

	public void onADClosed() {

	}

	public void onADClicked() {

	}

	public void onADLeftApplication() {

	}

	public void onADOpenOverlay() {

	}

	public void onADCloseOverlay() {

	}
	//视频广告
	private boolean ShowVideoAd() {//返回是否展示了视频
		// Returns true only when showAD is called. Callers use the result to decide whether to
		// close their dialog.
		if (mIsLoaded && mRewardVideoAD != null) {
			VideoAdValidity validity = mRewardVideoAD.checkValidity();
			switch (validity) {
				case SHOWED: {
					Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				case OVERDUE: {
					Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				// Falls through to showAD after the toast, so a video that is not cached is still
				// shown.
				case NONE_CACHE: {
					Toast.makeText(this, "广告素材未缓存成功", Toast.LENGTH_LONG).show();
					break;
				}
				case VALID:
					break;
				default:
					return false;
			}
			mRewardVideoAD.showAD(this);
			return true;
		}else {
			// If nothing is loaded, starts a new load and reports that the video is not ready.
			LoadRewardVideo();
			Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
			return false;
		}

	}
	/**
	 * 加载激励视频广告
	 */
	private void LoadRewardVideo(){
		// Each call replaces the previous video object with a new one.
		initAdManager("YOUR_REWARD_VIDEO_POS_ID"); // 初始化广告
		// 关闭视频声音
		mRewardVideoAD.setVolumeOn(false);
		// 加载广告
		mRewardVideoAD.loadAD();
		// Cleared after loadAD starts. onAdLoaded and onVideoCached set the flags again when the
		// load finishes.
		mIsLoaded = false;
		mIsCached = false;
	}
	/**
	 * 初始化广告，posId为广告位ID
	 */
	private void initAdManager(String posId) {
		// Destroys the previous video object before it is replaced.
		if (mRewardVideoAD != null) { // 清理数据
			mRewardVideoAD.destroy();
		}
		mRewardVideoAD = new ExpressRewardVideoAD(this, posId, new ExpressRewardVideoAdListener() {
			@Override
			public void onAdLoaded() {
				mIsLoaded = true;
			}

			@Override
			public void onVideoCached() {
				mIsCached = true;
			}
			@Override
			public void onReward(Map<String, Object> data) {
				data.get("transId");
				Complete_Tf = true;
			}
			@Override
			public void onShow() {

			}
			@Override
			public void onClick() {}
			@Override
			public void onVideoComplete() {Complete_Tf = true;}
			@Override
			public void onClose() {
				// Starts loading the next video at once, so the following request can be served.
				LoadRewardVideo();
				// Grants the benefit chosen by VideoAdType, and only if the video completed or
				// granted its reward.
				if (Complete_Tf){
					Complete_Tf = false;
					if (VideoAdType==1){
						setNextData(2);
						Toast.makeText(XxxWorkActivity.this,"奖励加倍成功",Toast.LENGTH_LONG).show();
					}else if (VideoAdType==2){
						setPromptDialog_Answer(2);
						Toast.makeText(XxxWorkActivity.this,"获取免费提示成功",Toast.LENGTH_LONG).show();
					}else if (VideoAdType==3){
						UpAgainFunction(2);
						Toast.makeText(XxxWorkActivity.this,"免费加步数成功",Toast.LENGTH_LONG).show();
					}

				}else {
					// The completion dialog is already closed, so a double reward that fails still
					// advances the level with the normal reward.
					if (VideoAdType==1){
						setNextData(1);
						Toast.makeText(XxxWorkActivity.this,"奖励加倍失败",Toast.LENGTH_LONG).show();
					}else if (VideoAdType==2){
						Toast.makeText(XxxWorkActivity.this,"免费提示失败",Toast.LENGTH_LONG).show();
					}else if (VideoAdType==3) {
						Toast.makeText(XxxWorkActivity.this,"免费加步数失败",Toast.LENGTH_LONG).show();
					}
				}
			}
			@Override
			public void onExpose() {
			}
			@Override
			public void onError(AdError adError) {
			}
		});
	}
}
