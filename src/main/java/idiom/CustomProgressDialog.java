/*
 * A loading dialog without a title bar, built from dialog_loading, whose setTitle writes into that
 * layout's text view instead of a window title.
 */
package idiom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jaldeto.xz.admin.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

    private TextView t_loading;

    private CustomProgressDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        t_loading = (TextView) findViewById(R.id.t_loading);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        t_loading.setText(title);
    }
}
