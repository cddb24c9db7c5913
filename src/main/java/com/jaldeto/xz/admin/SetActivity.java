/*
 * Settings screen that shows and toggles three on/off options, opens related screens, and shows
 * the login state with a logout action. Each switch flips its flag in Consts, swaps its icon and
 * saves all three flags through saveSoundStatus; the background music switch also sends a command
 * to PlayingMusicServices. onResume calls RefreshData, so the header and the login-only rows
 * follow Consts.tf_login after returning from login or after logout. One Intent object is reused
 * for every launch, with its target set by setClass just before use.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldeto.service.PlayingMusicServices;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_main_set)
public class SetActivity extends BaseActivity {
	
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_sound_tips)
	private Button btn_sound_tips;
	@ViewInject(R.id.btn_sound_bg)
	private Button btn_sound_bg;	
	@ViewInject(R.id.btn_set_prompt)
	private Button btn_set_prompt;	
	
	@ViewInject(R.id.btn_login)
	private RelativeLayout btn_login;
	@ViewInject(R.id.btn_1)
	private RelativeLayout btn_1;
	@ViewInject(R.id.btn_2)
	private RelativeLayout btn_2;
	@ViewInject(R.id.btn_3)
	private RelativeLayout btn_3;
	@ViewInject(R.id.btn_4)
	private RelativeLayout btn_4;
	@ViewInject(R.id.btn_5)
	private RelativeLayout btn_5;
	@ViewInject(R.id.btn_6)
	private RelativeLayout btn_6;
	
	@ViewInject(R.id.img_head)
	private ImageView img_head;
	@ViewInject(R.id.img_head_bg)
	private ImageView img_head_bg;
	@ViewInject(R.id.t_username)
	private TextView t_username;
	@ViewInject(R.id.btn_exit)
	private RelativeLayout btn_exit;
	
	
	/**
	 * Created in init, which runs in onCreate before any click can use it.
	 */
	private Intent intent;	
	/**
	 * Avatar images fade in, are cropped to a circle, and fall back to icon_head when loading
	 * fails.
	 */
	ImageOptions options = new ImageOptions.Builder()
	.setFadeIn(true)			
	.setFailureDrawableId(R.drawable.icon_head)
	.setCircular(true)
	.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		init();
	}
	private void init(){
		intent=new Intent();
		// The icons mirror the saved flags: icon_open for true, icon_close for false.
		if(Consts.sound_tips_tf){
			btn_sound_tips.setBackgroundResource(R.drawable.icon_open);
		}else{
			btn_sound_tips.setBackgroundResource(R.drawable.icon_close);
		}	
		if(Consts.sound_bg_tf){
			btn_sound_bg.setBackgroundResource(R.drawable.icon_open);
		}else{
			btn_sound_bg.setBackgroundResource(R.drawable.icon_close);
		}
		if(Consts.prompt_tf){
			btn_set_prompt.setBackgroundResource(R.drawable.icon_open);
		}else{
			btn_set_prompt.setBackgroundResource(R.drawable.icon_close);
		}
		
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
			
		btn_sound_tips.setOnClickListener(this);
		btn_sound_bg.setOnClickListener(this);
		btn_set_prompt.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}		
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				finish();break;
			// Opens login only when not yet logged in; otherwise the tap does nothing.
			case R.id.btn_login:{
				if(!Consts.tf_login){	
					intent.setClass(SetActivity.this, WXLoginActivity.class);
		    		startActivity(intent);
				}			
			};break;
			// the rows btn_1, btn_2 and btn_5 toggle the same settings as their switches
			case R.id.btn_1:
			case R.id.btn_sound_tips:
				if(Consts.sound_tips_tf){
					Consts.sound_tips_tf=false;
					btn_sound_tips.setBackgroundResource(R.drawable.icon_close);
				}else{
					Consts.sound_tips_tf=true;
					btn_sound_tips.setBackgroundResource(R.drawable.icon_open);
				}
				saveSoundStatus();
				break;
			case R.id.btn_2:
			case R.id.btn_sound_bg:
				// The service receives type 3 when music is switched off and type 1 when switched
				// on, and cur_sound_bg_tf follows the same value as sound_bg_tf.
				intent.setClass(SetActivity.this, PlayingMusicServices.class);			
				if(Consts.sound_bg_tf){
					Consts.cur_sound_bg_tf=false;
					Consts.sound_bg_tf=false;
					intent.putExtra("type", 3);
					btn_sound_bg.setBackgroundResource(R.drawable.icon_close);
				}else{
					Consts.cur_sound_bg_tf=true;
					Consts.sound_bg_tf=true;
					intent.putExtra("type", 1);
					btn_sound_bg.setBackgroundResource(R.drawable.icon_open);
				}
				// startService delivers the new command even when the service is already running.
				startService(intent);
				saveSoundStatus();
				break;
			case R.id.btn_5:
			case R.id.btn_set_prompt:				
				if(Consts.prompt_tf){
					Consts.prompt_tf=false;
					btn_set_prompt.setBackgroundResource(R.drawable.icon_close);
				}else{
					Consts.prompt_tf=true;
					btn_set_prompt.setBackgroundResource(R.drawable.icon_open);
				}
				saveSoundStatus();
				break;
			case R.id.btn_3:{
				intent.setClass(SetActivity.this, FeedbackActivity.class);
				startActivity(intent);
			};break;
			case R.id.btn_4:{
				intent.setClass(SetActivity.this, AboutActivity.class);
				startActivity(intent);
			};break;
			case R.id.img_head:{
				intent.setClass(SetActivity.this, MemberPayActivity.class);
				startActivity(intent);
			};break;
			// The coupon list needs a login; without one a toast is shown and the login screen
			// opens instead.
			case R.id.btn_6:{
				if(Consts.tf_login){
					intent.setClass(SetActivity.this, CouponListActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(SetActivity.this, "请先完成登录", Toast.LENGTH_LONG).show();
					intent.setClass(SetActivity.this, WXLoginActivity.class);
		    		startActivity(intent);
				}
			};break;
			case R.id.btn_exit:setQuerenDialog();break;
		}
	}		
	
	@Override
	protected void onResume() {
		super.onResume();		
		RefreshData();
	}
	private void RefreshData(){
		// Runs on every resume, so the header reflects login changes made on other screens.
		if(Consts.tf_login){
			img_head.setVisibility(View.VISIBLE);
			img_head_bg.setVisibility(View.VISIBLE);
			
			// The avatar and nickname are set only when non-null and non-empty; otherwise those
			// views keep whatever they showed before.
			if(Consts.wxuser.avatarurl!=null&&!Consts.wxuser.avatarurl.equals("")){
				x.image().bind(img_head, Consts.wxuser.avatarurl,options);
			}
			if(Consts.wxuser.nickname!=null&&!Consts.wxuser.nickname.equals("")){
				t_username.setText(Consts.wxuser.nickname);
			}
			btn_6.setVisibility(View.VISIBLE);
			btn_exit.setVisibility(View.VISIBLE);
		}else{
			img_head.setVisibility(View.VISIBLE);
			img_head_bg.setVisibility(View.VISIBLE);
			
			img_head.setImageResource(R.drawable.icon_head);
			t_username.setText("未登录");
			btn_6.setVisibility(View.GONE);
			// The coupon row is removed from the layout, while the exit row keeps its space but is
			// hidden.
			btn_exit.setVisibility(View.INVISIBLE);
		}
	}
	//保存声音状态
	private void saveSoundStatus(){
		// All three flags are written on every toggle, and commit writes them synchronously before
		// returning.
		SharedPreferences.Editor editor= Application.idiom_sharedp.edit();		
		editor.putBoolean("idiom_sound_tips", Consts.sound_tips_tf);
		editor.putBoolean("idiom_sound_bg", Consts.sound_bg_tf);
		editor.putBoolean("idiom_prompt_tf", Consts.prompt_tf);
		editor.commit();
	}	
	/***
	 * 设置对话框
	 */
	protected void setQuerenDialog(){
    	// The dialog is shown first, then its window content is replaced by dialog_queren, and
    	// touches outside it do not close it.
    	final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();	
		window.setContentView(R.layout.dialog_queren);		
		TextView t_content=(TextView)window.findViewById(R.id.t_content);
		t_content.setText("确认退出登录吗？");
		Button btn_ok=(Button)window.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Logout clears the flag, the points and the stored token, then RefreshData
				// switches the screen to the logged-out view before the dialog closes.
				Consts.tf_login=false;
				Consts.Points=0;
				SharedPreferences.Editor editor= Application.idiom_sharedp.edit();
				editor.putBoolean("tf_login", false);
				editor.putString("logintoken", "");
				editor.putInt("idiom_points", 0);
				editor.commit();	
				RefreshData();
				dlg.cancel();
			}
		});
		Button btn_no=(Button)window.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});    	
    }	
	
}
