/*
 * Shows the app's version screen, opens the two agreement pages in WebActivity, and checks the
 * server for a newer build when asked. Tapping the update row starts a background OkHttp GET. Its
 * callback parses the JSON reply into the shared Consts.Lblist and Consts.version and reports to
 * the main thread through handler with codes 6, 7 or 9. Code 6 compares the server's version code
 * with Consts.VersionCode and either opens the update dialog or marks the screen as current.
 * Accepting the dialog downloads the APK on a worker thread and passes the file to the system
 * installer; a download failure posts code 8.
 */
package com.jaldeto.xz.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.jaldeto.util.DownLoadManager;
import com.jaldeto.util.Utils;

import idiom.Application;
import idiom.BaseActivity;
import idiom.Consts;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.Version;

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

@ContentView(R.layout.lay_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;

    @ViewInject(R.id.btn_updateversion)
    private RelativeLayout btn_updateversion;

    @ViewInject(R.id.t_version)
    private TextView t_version;

    @ViewInject(R.id.btn_yinsipact)
    private RelativeLayout btn_yinsipact;

    @ViewInject(R.id.btn_userpact)
    private RelativeLayout btn_userpact;

    @ViewInject(R.id.t_cur_version)//已是最新版本时显示
    private TextView t_cur_version;

    /**
     * One Intent is reused by both agreement rows; each click overwrites its target class and its
     * Title and Url extras before starting it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated layout and view fields; init() must run after this because it
        // dereferences those fields.
        x.view().inject(this);
        init();
    }

    private void init() {
        intent = new Intent();
        // Shows the same Consts.VersionCode string that handler case 6 later compares with the
        // server's code.
        t_version.setText("v " + Consts.VersionCode);
        // All four rows route their clicks to onClick below.
        btn_back.setOnClickListener(this);
        btn_updateversion.setOnClickListener(this);
        btn_userpact.setOnClickListener(this);
        btn_yinsipact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the update row starts a version check, and the two agreement
        // rows open WebActivity with a title and a page address.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_updateversion:
                getVersion();
                break;
            case R.id.btn_userpact:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("Title", "用户协议");
                intent.putExtra("Url", "http://static.idiom.example/agreement_user_cyzsdmx.html");
                startActivity(intent);
                break;
            case R.id.btn_yinsipact:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("Title", "隐私政策");
                intent.putExtra("Url", "http://static.idiom.example/agreement_service_cyzsdmx.html");
                startActivity(intent);
                break;

        }
    }

    /**
     * 获取最新版本号及信息
     */
    private void getVersion() {
        // The check URL is the servlet endpoint plus MsgType 9002 and the device's Consts.MacCode;
        // the format call only joins the two strings.
        OKHttp(String.format("%1$s%2$s", "https://api.idiom.example/cydmx-app-server/coreServlet", "?MsgType=9002&Mac=" + Consts.MacCode));
    }

    /**
     * Builds a client with 15-second connect and read timeouts and a request carrying the three
     * tokens from Utils.getToken(1), (2) and (3). The OkHttp callbacks run off the main thread, so
     * they never touch views; each outcome becomes a Message for handler.
     */
    private void OKHttp(final String httpUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    OkHttpClient client = mOkHttpClient.newBuilder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                    final Request request = new Request.Builder()
                            .url(httpUrl)
                            .addHeader("S_Token", Utils.getToken(1))
                            .addHeader("TokenType", Utils.getToken(2))
                            .addHeader("U_Token", Utils.getToken(3))
                            .build();
                    //new call超时参数
                    Call call = client.newCall(request);
                    // enqueue returns at once, and the reply arrives later on an OkHttp dispatcher
                    // thread.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Timeouts and other IO errors both post code 9 and differ only in the
                            // toast text.
                            if (e instanceof SocketTimeoutException) {
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败，请重新提交";
                                handler.sendMessage(message);
                            } else {//连接异常及其他网络异常
                                Message message = Message.obtain();
                                message.what = 9;
                                message.obj = "请求失败，请查看网络";
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String str = response.body().string();
                            try {
                                JSONObject mjsonObject = new JSONObject(str);
                                // A reply that is not JSON, or has no integer Result, throws
                                // JSONException and ends as code 7.
                                int Result = mjsonObject.getInt("Result");
                                // Only Result 1 writes the shared Consts fields. They are set
                                // before the message is sent, so case 6 reads the new values.
                                if (Result == 1) {
                                    // Lblist is stored alongside the version info, although this
                                    // screen reads only Consts.version.
                                    Consts.Lblist = JSON.parseArray(mjsonObject.getString("Lblist"), LbInfo.class);
                                    Consts.version = JSON.parseObject(mjsonObject.getString("VersionInfo"), Version.class);

                                    Message message = Message.obtain();
                                    message.what = 6;
                                    handler.sendMessage(message);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 9;
                                    message.obj = "请求失败,请重试";
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 7;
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

    /**
     * Runs on the main thread that created it, so toasts and view changes happen here. Code 6
     * means success, 7 a parse failure, 8 a failed download and 9 a failed request with its text
     * in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    if (isFinishing()) {//页面已关闭，不再提示
                        break;
                    }
                    // The time is read before the comparison but saved only when an update is
                    // offered.
                    long now = System.currentTimeMillis();
                    // The test is string inequality, not an ordering. For example, server "1.0.3"
                    // against local "1.0.2" differs and opens the dialog, while an equal, null or
                    // empty code falls to the else branch.
                    if (Consts.version.code != null && !Consts.version.code.equals("") && !Consts.version.code.equals(Consts.VersionCode)) {
                        //当服务器的版本号不是null和""时,和app当前版本对比,不相等则提示更新新版本
                        SharedPreferences.Editor editor = Application.idiom_sharedp.edit();
                        //提示更新的情况才记录时间戳
                        editor.putLong("version_time", now);
                        // commit() writes synchronously on the main thread before the dialog
                        // opens.
                        editor.commit();
                        showVersionDialog();
                    } else {
                        //当前版本是最新的.还有可能服务器返回的是空数据,这种情况用户点击了更新按钮,则提示
                        t_cur_version.setVisibility(View.VISIBLE);
                        Toast.makeText(AboutActivity.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
                        // Disabling the row stops further checks from this screen until the
                        // activity is recreated.
                        btn_updateversion.setEnabled(false);
                    }
                    break;
                case 7:
                    //获取服务器版本信息异常
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // Code 9 expects obj to hold the text; every code 9 sender in this class sets
                    // it.
                    String str = msg.obj.toString();
                    Toast.makeText(AboutActivity.this, str, Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    //下载新版本失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills a custom update prompt from Consts.version. The layout is set on the dialog window
     * after show(), replacing the dialog's default content. The dialog ignores outside taps but
     * can still be dismissed with the back key.
     */
    protected void showVersionDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window win = dlg.getWindow();
        win.setContentView(R.layout.dialog_version);
        TextView t_code = (TextView) win.findViewById(R.id.t_code);
        TextView t_size = (TextView) win.findViewById(R.id.t_size);
        // For example, code "2.1" is shown as " V2.1".
        t_code.setText(String.format(" V%s", Consts.version.code));
        if (Consts.version.size != null && !Consts.version.size.equals("")) {
            t_size.setText(Consts.version.size);
            t_size.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the size field's space in the layout, unlike GONE.
            t_size.setVisibility(View.INVISIBLE);
        }
        TextView tv = (TextView) win.findViewById(R.id.t_content);
        if (Consts.version.content != null && !Consts.version.content.equals("")) {
            tv.setText(Consts.version.content);
        } else {
            // Null or empty release notes show a placeholder instead of a blank.
            tv.setText("无");
        }

        RelativeLayout btn_ok = (RelativeLayout) win.findViewById(R.id.btn_dialog_ok);
        ImageView btn_cancel = (ImageView) win.findViewById(R.id.btn_dialog_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download starts before this dialog closes; downLoadApk shows its own
                // progress dialog.
                downLoadApk();
                dlg.cancel();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // The progress dialog ignores both the back key and outside taps, so only the worker
        // thread closes it, on success or on failure. It is passed with Consts.version.url to
        // DownLoadManager.getFileFromServer.
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);//取消键是否有效
        pd.setCanceledOnTouchOutside(false);//点击空白处是否有效
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // 获取应用文件
                    File file = DownLoadManager.getFileFromServer(Consts.version.url, pd);
                    // Waits two seconds after the download returns, keeping the progress dialog
                    // up, before the installer is launched.
                    sleep(2000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    // Download or sleep failures post code 8. installApk catches its own errors,
                    // so install problems never reach this block.
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
    }

    /**
     * Opens the file with ACTION_VIEW so the system package installer handles it. From Android 7.0
     * on, a file URI may not be shared with another app, so a FileProvider content URI with a
     * temporary read grant is used instead.
     */
    protected void installApk(File file) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri uri;//android 7.0 权限提升
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){// 判断是否大于android当前版本7.0
                // 参数1 上下文, 参数2 在AndroidManifest中的authorities,参数3  共享的文件
                // "com.jaldeto.xz.admin" 等于清单文件中 provider 的节 <provider> 的 authorities 属性的值
                uri = FileProvider.getUriForFile(this, "com.jaldeto.xz.admin", file);
                // 给目标应用一个临时授权
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                // 7.0 以下
                uri = Uri.fromFile(file);
            }
            // The APK MIME type is what routes the intent to the package installer.
            i.setDataAndType(uri,"application/vnd.android.package-archive");
            startActivity(i);
        } catch (Exception e) {
            // Errors such as no activity handling the intent are only printed.
            e.printStackTrace();
        }
    }
}
