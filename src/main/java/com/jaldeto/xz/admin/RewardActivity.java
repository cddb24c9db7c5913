/*
 * Shows a coin reward whose size grows with the number of rewards already claimed, and lets it be
 * claimed once a wait has passed. init reads the last claim time and count from Consts, resets the
 * count after more than 30 minutes, and either marks the reward ready or starts a one-second
 * countdown. tf stays true while waiting. A button click goes to ToClose, which credits and saves
 * the points only when tf is false, then closes the screen.
 */
package com.jaldeto.xz.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_reward)
public class RewardActivity extends BaseActivity {
	
	@ViewInject(R.id.t_reward)
	private TextView t_reward;
	
	@ViewInject(R.id.btn_get)
	private ImageView btn_get;
	
	private int second=0;
	private int time=0;	
	private int glod=0;
	private TimerTask task;
	
	/**
	 * Seven of the ten entries are 1, so the random pick in ToGG matches 1 with a chance of 7 in
	 * 10.
	 */
	private int[] adChance={1,1,1,1,2,2,1,2,1,1};
	
	/**
	 * Starts true and init sets it false on both ready paths, so it stays true only on the
	 * countdown path, where task has been created.
	 */
	private boolean tf=true;
	Handler handler=new Handler();
	
	private Timer timer=new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		init();
		ToGG();
	}
	private void init(){
		btn_get.setOnClickListener(this::btnClick);
		
		long old=Consts.RewardTime;
		// Whole seconds since the last claim: a claim made 400000 ms ago gives 400.
		int oldtime=(int)((System.currentTimeMillis()-old)/1000);
		if(oldtime>1800){
			Consts.Reward_num=0;	//超时
			SharedPreferences.Editor editor= Application.idiom_sharedp.edit();
    		editor.putInt("idiom_rewardnum", Consts.Reward_num);		
    		editor.commit();
		}
		
		if(Consts.Reward_num==0){
			second=0;
			glod=20;
			tf=false;
			t_reward.setText(String.format("恭喜您！可以获得%d个金币的奖励！再接再厉！", glod));
		}else{
			// Each earlier claim adds 20, so Reward_num 2 gives 60 coins; with 120 s since the
			// last claim the wait is 300 - 120 = 180 s.
			glod=Consts.Reward_num*20+20;
			if(oldtime>=5*60){
				tf=false;
				t_reward.setText(String.format("恭喜您！可以获得%d个金币的奖励！再接再厉！", glod));
			}else{
				second=5*60-oldtime;
				Time_daojishi();
			}
		}
		
	}
	
	
	private void ToClose(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!tf){
		    		// Saving the claim time here restarts both the five-minute wait and the
		    		// 30-minute reset window for the next visit.
		    		Consts.RewardTime=System.currentTimeMillis();
		    		Consts.Reward_num=Consts.Reward_num+1;	    		
		    		Consts.Points=Consts.Points+glod;
					SharedPreferences.Editor editor= Application.idiom_sharedp.edit();
		    		editor.putInt("idiom_points", Consts.Points);
		    		editor.putInt("idiom_rewardnum", Consts.Reward_num);
		    		editor.putLong("idiom_rewardtime", Consts.RewardTime);
		    		editor.commit();
				}
				finish();
			}
		}, 500);	
	}
	public void btnClick(View view){
		switch(view.getId()){
			case R.id.btn_get:
				// Disabling the button keeps a second tap during the 500 ms delay from crediting
				// the reward again.
				view.setEnabled(false);//只领取一次
				ToClose();
				break;
		}		
	}	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	private void Time_daojishi(){
		task=new TimerTask() {		
			@Override
			public void run() {
				RewardActivity.this.runOnUiThread(new Runnable() {			   
					 public void run() {			
						// second is decremented after every tick, so the ready text appears on the
						// tick after it reaches 0, and the task cancels itself there.
						if(second<=0){
							t_reward.setText(String.format("恭喜您！可以获得%d个金币的奖励！再接再厉吧！", glod));
							tf=false;
				      	   	task.cancel();
						}else{
							tf=true;
							t_reward.setText(String.format("%s后,可以获得%d个金币奖励哦！", getStime(),glod));
						}
						second--;
					 }
				   });
			  }
		};
		timer.schedule(task, 0, 1*1000); 	    	
   }   
	private String getStime(){
		String s="";
		// Exactly 60 still prints as plain seconds, while 185 prints as 3 minutes and 5 seconds.
		if(second>60){
			int m=second/60;
			int sec=second%60;
			s=String.format("%d分%d秒", m,sec);
		}else{
			s=String.format("%d秒", second);
		}
		return s;
	}
	@Override
	protected void onDestroy() {
		// tf is true only on the countdown path, so task is non-null whenever it is cancelled
		// here.
		if(tf){
			task.cancel();
		}
		timer.cancel();
		super.onDestroy();
	}
	private void ToGG(){
		// Looknum lives in Consts and counts across screens; on the 16th opening it returns to 0
		// and one adChance entry is drawn.
		Consts.Looknum++;	
		if(Consts.Looknum>15){
			Consts.Looknum=0;
			Random rand=new Random();		
			int index=rand.nextInt(10);
			if(adChance[index]==1){
				handler.postDelayed(new Runnable() {			  
					@Override
					public void run() {
						setGG();
					}
				},(long)(0.8*1000));
			}
		}
	}
	private void setGG(){
	}
}
