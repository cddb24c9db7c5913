/*
 * Runs the daily sign-in screen: it reads the last sign-in day and streak count from shared
 * preferences, works out today's coin reward from a seven-step table, and shows the streak with
 * check marks. Claiming adds the reward to the running total locally when the user is logged out;
 * when logged in, the reward is posted to the server and saved only after the server confirms. A
 * rewarded video ad can be watched first to double the reward. Network results come back from
 * OkHttp's background thread as handler messages, and each claim path closes the activity after
 * 1.5 seconds.
 */
package com.jaldeto.xz.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.util.MacUtil;
import com.jaldeto.util.Utils;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.AnswerRecord;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_sign)
public class SignActivity extends BaseActivity {
	
	@ViewInject(R.id.t_title)
	private TextView t_title;
	
	@ViewInject(R.id.t_num1)
	private TextView t_num1;
	
	@ViewInject(R.id.t_num2)
	private TextView t_num2;
	
	@ViewInject(R.id.t_num3)
	private TextView t_num3;
	
	@ViewInject(R.id.t_num4)
	private TextView t_num4;
	
	@ViewInject(R.id.t_num5)
	private TextView t_num5;
	
	@ViewInject(R.id.t_num6)
	private TextView t_num6;
	
	@ViewInject(R.id.t_num7)
	private TextView t_num7;
	
	@ViewInject(R.id.img_sign1)
	private ImageView img_sign1;
	
	@ViewInject(R.id.img_sign2)
	private ImageView img_sign2;
	
	@ViewInject(R.id.img_sign3)
	private ImageView img_sign3;
	
	@ViewInject(R.id.img_sign4)
	private ImageView img_sign4;
	
	@ViewInject(R.id.img_sign5)
	private ImageView img_sign5;
	
	@ViewInject(R.id.img_sign6)
	private ImageView img_sign6;
	
	@ViewInject(R.id.img_sign7)
	private ImageView img_sign7;
	
	
	@ViewInject(R.id.lay_sign1)
	private LinearLayout lay_sign1;
	
	@ViewInject(R.id.lay_sign2)
	private LinearLayout lay_sign2;
	
	@ViewInject(R.id.lay_sign3)
	private LinearLayout lay_sign3;
	
	@ViewInject(R.id.lay_sign4)
	private LinearLayout lay_sign4;
	
	@ViewInject(R.id.lay_sign5)
	private LinearLayout lay_sign5;
	
	@ViewInject(R.id.lay_sign6)
	private LinearLayout lay_sign6;
	
	@ViewInject(R.id.lay_sign7)
	private LinearLayout lay_sign7;
	
	@ViewInject(R.id.btn_sign_get)
	private Button btn_sign_get;
	
	@ViewInject(R.id.btn_sign_ad)
	private LinearLayout btn_sign_ad;
	
	/**
	 * Rewarded video ad instance; initAdManager destroys and replaces it each time a new ad is
	 * requested, and onDestroy releases the last one.
	 */
	private ExpressRewardVideoAD mRewardVideoAD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		
		init();
	}
	/**
	 * Set by onVideoComplete and read once in onClose, so the reward is doubled only when the
	 * video played to its end before the ad was closed.
	 */
	private boolean Complete_Tf=false;
	Calendar calendar = Calendar.getInstance();
	private int Signday=0;
	/**
	 * Coins the next claim pays, set by setView from the streak and doubled in onClose after a
	 * fully watched ad, for example 70 becomes 140.
	 */
	private int SignGold = 0;
	String Today="";
	String Yesterday="";
	int SignNum=0;  //可以签到的次数（断了就会从头开始）
	
	//7步走 天天上线
	int[] SignGlod=
			{
					 40
					,50
					,60
					,70
					,80
					,90
					,100
			};
	
	/**
	 * Builds the day keys and the reward labels, then renders state before the first ad load
	 * starts, so SignGold is set before any claim.
	 */
	private void init() {
		btn_sign_ad.setOnClickListener(this);
		btn_sign_get.setOnClickListener(this);
		
		
		// Month is 1-based via the +1 and nothing is zero-padded; stored sign-in days use this
		// same format, so any change must keep both in step.
		Today=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
		
		// This moves the shared calendar back one day, so Today must be formatted before this line
		// and Yesterday after it.
		calendar.add(Calendar.DAY_OF_MONTH,-1);
		
		Yesterday=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
		
		t_num1.setText(""+SignGlod[0]);
		
		t_num2.setText(""+SignGlod[1]);
		
		t_num3.setText(""+SignGlod[2]);
		
		t_num4.setText(""+SignGlod[3]);
		
		t_num5.setText(""+SignGlod[4]);
		
		t_num6.setText(""+SignGlod[5]);
		
		t_num7.setText(""+SignGlod[6]);
		
		setView();
		
		LoadRewardVideo();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A shown ad ends in onClose, which applies the doubling when the video completed.
		case R.id.btn_sign_ad:
			// 激励广告是否加载成功，mIsLoaded为true表示加载成功
			if (mIsLoaded)
			{
				if (mRewardVideoAD != null)
				{
					VideoAdValidity checkVideoValidity = mRewardVideoAD.checkValidity();
					// Every validity case ends in the break below, so the reload and the "load
					// first" toast run only when no ad has loaded yet.
					switch (checkVideoValidity)
					{
						case SHOWED:
							Toast.makeText(this,
                                           "此条广告已经展示过，请再次请求广告后进行广告展示！",
									Toast.LENGTH_LONG).show();
							break;
						case OVERDUE:
							Toast.makeText(this,
                                           "激励视频广告已过期，请再次请求广告后进行广告展示！",
									Toast.LENGTH_LONG).show();
							break;
						case VALID:
							// 展示激励广告
							mRewardVideoAD.showAD(this);
							break;
						// The ad is still shown even though its media is not cached.
						case NONE_CACHE:
							Toast.makeText(this,
                                           "广告素材未缓存成功", Toast.LENGTH_LONG).show();
							mRewardVideoAD.showAD(this);
							break;
					}
					break;
				}
			}
			LoadRewardVideo();
			Toast.makeText(this,
						"成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_sign_get:

			// Adtype 0 marks a plain claim with no ad; onClose passes 1 for an ad-doubled claim.
			setSignData(0);
			break;
		}
		
	}
    
    /**
     * Logged-out claims are settled locally at once; logged-in claims only upload here, and the
     * handler's message 6 later saves the record and refreshes.
     */
    private void setSignData(int adtype) {
        if (Consts.tf_login==false){

            // Called before Points is raised, so the record's allpoints (Points plus award) equals
            // the new total.
            upAnswerRecord(2,SignGold,adtype);

            playSound(soundID_money);

            Consts.Points = Consts.Points + SignGold;

            //更新签到记录
            saveSignInfo(true,SignNum+1,Today);

            setView();

            // Delay lets the user see the updated check marks and hear the sound before the screen
            // closes.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }else {
            upAnswerRecord(2,SignGold,adtype);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Decides whether today is already claimed and how long the streak is, then sets SignGold and
	 * the check marks. A last sign-in of yesterday keeps the count; any older or empty day resets
	 * it to 0.
	 */
	private void setView() {
		
		//获取之前的签到天数
        int SignNum1 = Application.idiom_sharedp.getInt("Idiom_Sign_Num",0);
		String Day = Application.idiom_sharedp.getString("Idiom_Sign_Day","");
		// An empty stored day never equals the formatted date, so a first run falls into the
		// unclaimed branch.
		boolean today=Today.equals(Day);

		if (today){
			t_title.setText("今日已签到");
			btn_sign_ad.setVisibility(View.GONE);
			btn_sign_get.setVisibility(View.GONE);
            SignNum=SignNum1;
        }else {
			t_title.setText("每日签到");
			btn_sign_ad.setVisibility(View.VISIBLE);
			btn_sign_get.setVisibility(View.VISIBLE);

			SignNum=SignNum1;

			if (Yesterday.equals(Day)) {
                SignNum=SignNum1;
            }else {
                // Breaking the streak also clears the stored record, so a later open that day
                // still sees count 0.
                SignNum=0;
                saveSignInfo(false,0,"");
            }

			// The ad button is hidden when the flag is off, overriding the VISIBLE set just above.
			if (Consts.AD_A_TF){
				btn_sign_ad.setVisibility(View.VISIBLE);
			}else {
				btn_sign_ad.setVisibility(View.GONE);
            }
        }
		
		// All marks are hidden first, then the branch below re-shows one per counted day.
		img_sign1.setVisibility(View.GONE);
		img_sign2.setVisibility(View.GONE);
		img_sign3.setVisibility(View.GONE);
		img_sign4.setVisibility(View.GONE);
		img_sign5.setVisibility(View.GONE);
		img_sign6.setVisibility(View.GONE);
		img_sign7.setVisibility(View.GONE);
		
		// Example: last signed yesterday with count 3 gives SignGold 70 and three marks; after
		// claiming, count 4 is saved with today's date and a re-render shows four marks in the
		// claimed state.
		if (SignNum==0) {
			SignGold = SignGlod[0];
		}else if (SignNum==1) {
			SignGold = SignGlod[1];
			
			img_sign1.setVisibility(View.VISIBLE);
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
		}else if (SignNum==2) {
			SignGold = SignGlod[2];
			
			img_sign1.setVisibility(View.VISIBLE);
			img_sign2.setVisibility(View.VISIBLE);
			
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign2.setBackgroundResource(R.drawable.sign_shape_bg);
		}else if (SignNum==3) {
			SignGold = SignGlod[3];
			
			img_sign1.setVisibility(View.VISIBLE);
			img_sign2.setVisibility(View.VISIBLE);
			img_sign3.setVisibility(View.VISIBLE);
			
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign2.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign3.setBackgroundResource(R.drawable.sign_shape_bg);
		}else if (SignNum==4) {
			SignGold = SignGlod[4];
			
			img_sign1.setVisibility(View.VISIBLE);
			img_sign2.setVisibility(View.VISIBLE);
			img_sign3.setVisibility(View.VISIBLE);
			img_sign4.setVisibility(View.VISIBLE);

			
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign2.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign3.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign4.setBackgroundResource(R.drawable.sign_shape_bg);
		}else if (SignNum==5) {
			SignGold = SignGlod[5];
			
			img_sign1.setVisibility(View.VISIBLE);
			img_sign2.setVisibility(View.VISIBLE);
			img_sign3.setVisibility(View.VISIBLE);
			img_sign4.setVisibility(View.VISIBLE);
			img_sign5.setVisibility(View.VISIBLE);
			
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign2.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign3.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign4.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign5.setBackgroundResource(R.drawable.sign_shape_bg);
		} else if (SignNum >= 6) {
			SignGold = SignGlod[6];
			
			img_sign1.setVisibility(View.VISIBLE);
			img_sign2.setVisibility(View.VISIBLE);
			img_sign3.setVisibility(View.VISIBLE);
			img_sign4.setVisibility(View.VISIBLE);
			img_sign5.setVisibility(View.VISIBLE);
			img_sign6.setVisibility(View.VISIBLE);
			
			lay_sign1.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign2.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign3.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign4.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign5.setBackgroundResource(R.drawable.sign_shape_bg);
			lay_sign6.setBackgroundResource(R.drawable.sign_shape_bg);

			// Unclaimed, six marks show for the six days already counted; the seventh appears
			// after today's claim.
			if (today){
				img_sign7.setVisibility(View.VISIBLE);
				lay_sign7.setBackgroundResource(R.drawable.sign_shape_bg);
			}
		}
	}

	//保存签到信息
    private void saveSignInfo(boolean status,int Num,String signday){
        // Points is written along with the record, so both the local claim path and handler
        // message 6 persist the coin total in one commit.
        SharedPreferences.Editor mEditor = Application.idiom_sharedp.edit();
        mEditor.putBoolean("Idiom_Sign_Status", status);  //表示是否有签到记录  是非
        mEditor.putInt("Idiom_Sign_Num",Num);    //表示连续签到天数
        mEditor.putString("Idiom_Sign_Day",signday);  //表示签到的时间
		mEditor.putInt("idiom_points", Consts.Points); // 保存金币
        mEditor.commit();
    }
	
	
	
	/**
	 * Created as a field on the UI thread, so its messages run on the main looper and can touch
	 * views that OkHttp callbacks cannot.
	 */
	Handler handler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Server confirmed the claim: the record is saved with the streak advanced by one
				// and the view is refreshed before closing.
				case 6:
					content = msg.obj.toString();
					mProgressDialog.cancel();
					Toast.makeText(SignActivity.this, content, Toast.LENGTH_LONG).show();
					//更新签到记录
					saveSignInfo(true,SignNum+1,Today);
					setView();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1500);
					break;
				// Failure or server refusal: the message is shown and the screen closes without
				// saving, so the claim can be retried on a later open.
				case 9:
					content = msg.obj.toString();
					mProgressDialog.cancel();
					Toast.makeText(SignActivity.this, content, Toast.LENGTH_LONG).show();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					},1500);
					break;
			}
		}
		
	};

	private String content;
	private AnswerRecord answer = null;

	//激励视频相关
	private boolean mIsLoaded;
	/**
	 * Set when the ad media finishes caching.
	 */
	private boolean mIsCached;
	/**
	 * The flags are cleared after the request, so the ad button shows the "load first" toast until
	 * onAdLoaded sets mIsLoaded.
	 */
	private void LoadRewardVideo() {
		// 1. 初始化激励视频广告
		initAdManager("3011773491182949");
		// 2. 静音播放
		mRewardVideoAD.setVolumeOn(false);
		// 3、加载广告
		mRewardVideoAD.loadAD();
		mIsLoaded = false;
		mIsCached = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRewardVideoAD != null) {
			mRewardVideoAD.destroy();
		}
	}

	private void initAdManager(String posId) {
		// Only one ad object is kept at a time, so the old one is released before it is replaced.
		if (mRewardVideoAD != null) {
			mRewardVideoAD.destroy(); // 释放掉之前的激励视频广告
		}
		mRewardVideoAD = new ExpressRewardVideoAD(this, posId, new ExpressRewardVideoAdListener() {
			@Override
			public void onAdLoaded() {
				mIsLoaded = true;
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onExpose() {
			}

			@Override
			public void onReward(Map<String, Object> map) {
				map.get("transId");
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onVideoCached() {
				// 广告素材缓存好了
				mIsCached = true;
			}

			// A fresh ad is requested on every close, so the button works again after a failed or
			// skipped watch.
			@Override
			public void onClose() {
				LoadRewardVideo();
				if (Complete_Tf) {
					Complete_Tf = false;
					// Doubles the value setView chose; setSignData(1) then pays and uploads the
					// doubled amount.
					SignGold = SignGold*2;
					setSignData(1);
				}else {
					Toast.makeText(SignActivity.this, "奖励加倍失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onVideoComplete() {
				Complete_Tf=true;
			}

			@Override
			public void onError(AdError error) {
			}

		});
	}

	//上传签到奖励记录
	private void upAnswerRecord(int retype,int award,int adtype) {

		// Builds one sign-in record, serialises it to JSON in the query string, and sends it on a
		// background thread. Server replies reach the handler as message 6 (success) or 9 (failure
		// with text).
		String mac= MacUtil.getMacFromHardware(this);


		// The record object is reused across calls, so each field is overwritten before sending.
		if (answer==null){
			answer = new AnswerRecord();
		}


		answer.maintype=0;
		answer.type=retype;

		if (retype==2){  //签到获取奖励

			answer.typename="签到奖励";
			answer.status=1;

			answer.allpoints= Consts.Points+award;

		}
		if (Consts.tf_login){
			answer.userid= Consts.wxuser.id;
		}else {
			answer.userid=0;
		}
		answer.mac=mac;
		answer.num=0;
		answer.points=award;
		answer.adtype=adtype;

		// The JSON is URL-encoded so it can travel as a single query value.
		String param= "?MsgType=9008"+"&answer="+URLEncoder.encode(JSON.toJSONString(answer));
		String url= "https://server.example/cydmx-app-server/coreServlet";
		final String httpUrl= String.format("%1$s%2$s",url,param);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					OkHttpClient okHttpClient = new OkHttpClient();
					okHttpClient = okHttpClient
							.newBuilder()
							.connectTimeout(15, TimeUnit.SECONDS)
							.readTimeout(15,TimeUnit.SECONDS)
							.build();


					// Each request carries three tokens taken from Utils.getToken with selectors 1
					// to 3.
					Request request = new Request.Builder()
							.url(httpUrl)
							.addHeader("S_Token",Utils.getToken(1))
							.addHeader("TokenType",Utils.getToken(2))
							.addHeader("U_Token", Utils.getToken(3))
							.build();

					Call call = okHttpClient.newCall(request);

					call.enqueue(new okhttp3.Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// Timeouts and other I/O errors are told apart only by the toast text;
							// both send message 9 and close the screen.
							if(e instanceof SocketTimeoutException){
								Message msgMessage=Message.obtain();
								msgMessage.what=9;
								msgMessage.obj = "超时异常";
								handler.sendMessage(msgMessage);
							} else {//连接异常及其他网络异常
								Message msgMessage=Message.obtain();
								msgMessage.what=9;
								msgMessage.obj = "连接异常";
								handler.sendMessage(msgMessage);
							}
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {

							String body = response.body().string();

							try {

								JSONObject object = new JSONObject(body);

								// A Result of -1 returns with no message, so nothing is saved and
								// the screen stays open.
								int result=object.getInt("Result");

								//数据返回异常处理
								if (result==-1)
									return;

								// Logged-out claims were already settled locally, so only a
								// logged-in reply is acted on here.
								if (Consts.tf_login) {
									int points = object.getInt("Points");
									String contentStr = object.getString("Content");
									object.getInt("Type");

									if (result == 1) {

										// The sound plays and the new total is saved only when the
										// server's total differs from the local one.
										if (points != Consts.Points) {

											// 播放声音
											playSound(soundID_money);
											Utils.SavePoints(points);
										}
										Message msgMessage = Message.obtain();
										msgMessage.what = 6;
										msgMessage.obj = "签到成功";
										handler.sendMessage(msgMessage);

									} else if (result == 2) {
										Message msgMessage = Message.obtain();
										msgMessage.what = 9;
										msgMessage.obj = contentStr;
										handler.sendMessage(msgMessage);
									} else {
										Message msgMessage = Message.obtain();
										msgMessage.what = 9;
										msgMessage.obj = "数据异常";
										handler.sendMessage(msgMessage);
									}
								}

							} catch (JSONException e) {
								// Unparseable or incomplete replies, including missing Result,
								// Points or Content fields, are reported as a data error through
								// message 9.
								e.printStackTrace();
								Message message = Message.obtain();
								message.what = 9;
								message.obj = "数据异常";
								handler.sendMessage(message);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}


}
