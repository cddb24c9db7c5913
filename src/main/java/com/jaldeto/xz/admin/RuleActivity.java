/*
 * Loads a list of rules from the server and shows it in a list, or a placeholder text when none
 * arrive. getRuleData opens the progress dialog and passes a query string to OKHttp, which sends
 * the request from a background thread and reports back only through handler messages: what 6
 * after datalist has been filled, what 9 with an error text. handler runs on the main thread,
 * closes the dialog, and then either calls setView or shows a toast.
 */
package com.jaldeto.xz.admin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldeto.adapter.Rule_Adapter;
import com.jaldeto.util.Utils;

import idiom.BaseActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.RuleInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_rule)
public class RuleActivity extends BaseActivity {	
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.list_view)
	private ListView list_view;
	@ViewInject(R.id.t_none)
	private TextView t_none;
	/**
	 * Replaced by the parsed list on success; setView reads it after message 6 arrives.
	 */
	private ArrayList<RuleInfo> datalist=new ArrayList<>();
	private Rule_Adapter adapter;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();        
    }
	private void init(){
		getRuleData();
		btn_back.setOnClickListener(this);
	}
	private void setView(){
		// A null or empty list hides the list and shows t_none instead.
		if(datalist!=null&&datalist.size()>0){
			// The adapter is built once with the list and the handler; later calls only tell it to
			// refresh.
			if(adapter==null){
				adapter=new Rule_Adapter(this, datalist, handler);
				list_view.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}		
			list_view.setVisibility(View.VISIBLE);
			t_none.setVisibility(View.GONE);
		}else{
			list_view.setVisibility(View.GONE);
			t_none.setVisibility(View.VISIBLE);
		}
	}	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				finish();
				break;
		}
	}	

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views and the dialog. Message 3 is accepted but does nothing.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){				
				case 3:
					break;
				case 6:					
					mProgressDialog.cancel();
					setView();
					break;
				case 9:
					String s=msg.obj.toString();
					mProgressDialog.cancel();	
					Toast.makeText(RuleActivity.this, s, Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	private void getRuleData(){
		mProgressDialog.setTitle("加载中...");
		mProgressDialog.show();
		String url="";
		// With code 9010 the query becomes "?MsgType=9010", which OKHttp appends directly to the
		// base address.
		url=String.format("?MsgType=%d", 9010);
		OKHttp(url);
	}
	private void OKHttp(final String param){
		final String httpUrl=String.format("%1$s%2$s", "https://api.example/app-server/coreServlet",param);
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try{					
					// Connect and read both give up after 15 seconds, and such a timeout arrives
					// in onFailure.
					OkHttpClient client=new OkHttpClient();
					client=client.newBuilder()
					.connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(15, TimeUnit.SECONDS)
					.build();
					// The three token headers come from Utils.getToken with selectors 1, 2 and 3.
					Request request=new Request.Builder()
					.url(httpUrl).addHeader("S_Token", Utils.getToken(1))
					.addHeader("TokenType",Utils.getToken(2))
					.addHeader("U_Token",Utils.getToken(3)).build();
					// enqueue returns at once and OkHttp runs the callbacks on its own thread, so
					// results reach the UI only through handler.
					Call call=client.newCall(request);
					call.enqueue(new Callback(){					
						@Override
						public void onFailure(Call call, IOException e) {
							// A timeout asks to resubmit; any other failure asks to check the
							// network.
							if (e instanceof SocketTimeoutException) {
								Message msg=Message.obtain();
								msg.what=9;
								msg.obj="请求失败，请重新提交";
								handler.sendMessage(msg);
							} else {//连接异常及其他网络异常
								Message msg=Message.obtain();
								msg.what=9;
								msg.obj="请求失败，请查看网络";
								handler.sendMessage(msg);
							}
						}
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// The whole body is read into one string; a missing Result key makes
							// getInt throw JSONException, which ends in the retry message.
							String response_msg=response.body().string();
							try {
								JSONObject jobj=new JSONObject(response_msg);
								// A Result of 1 means success, and the "datalist" field is parsed
								// into RuleInfo items. A body that is not valid JSON is reported
								// as a failed request.
								int result=jobj.getInt("Result");
								if(result==1){
									// The parsed array replaces datalist before message 6 is sent,
									// so setView sees the new data.
									datalist= (ArrayList<RuleInfo>) JSON.parseArray(jobj.getString("datalist"), RuleInfo.class);
									Message msg=Message.obtain();
									msg.what=6;						
									handler.sendMessage(msg);
								}else{
									Message msg=Message.obtain();
									msg.what=9;
									msg.obj="请求失败,请重试";
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message message = Message.obtain();
								message.what = 9;
								message.obj = "请求失败,请重试";
								handler.sendMessage(message);
							}
						}}
					);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
