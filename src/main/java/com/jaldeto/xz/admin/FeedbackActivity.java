/*
 * Collects feedback text and hands it, through the system share chooser, to whichever app the user
 * picks. The screen sends nothing itself, and empty or whitespace-only input only shows a toast.
 */
package com.jaldeto.xz.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import idiom.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.lay_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.btn_send)
    private Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject fills the @ViewInject fields, so listeners can only be attached after it; the
        // activity itself is the click listener for both buttons.
        x.view().inject(this);
        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                String content = et_content.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    // createChooser shows the picker even when a default app is set for sharing
                    // text.
                    startActivity(Intent.createChooser(intent, "发送反馈"));
                }
                break;
        }
    }
}
