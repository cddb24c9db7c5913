/*
 * Draws 23 index letters in a column and reports touches on them to a LetterTouchListener. Each
 * report carries the letter, whether the finger is still down, and that letter's position among
 * the header texts of the rv_letter list. Those headers are re-read into groups on each
 * ACTION_DOWN and reused for the rest of the gesture. A listener must be set before the first
 * touch.
 */
package com.jaldeto.letterlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.xz.admin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条 (A-Z, 不含 I、U、V)
 */
public class LetterSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    public interface LetterTouchListener {
        void touch(CharSequence letter, boolean isTouched, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterTouchListener listener;
    private List<String> groups = new ArrayList<String>();

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterTouchListener(LetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height, and the text is 70% of the smaller of
        // slice and width; e.g. height 460 and width 40 give slice 20, text size 14, and a first
        // baseline at 15.
        float itemHeight = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            groups = groupLetters();
        }
        // The index is clamped so drags past either end pick A or Z; e.g. y 100 on a 460-pixel bar
        // gives 100 / 460 × 23 = 5, which is F.
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
        boolean touched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // indexOf gives -1 when the list has no group for that letter.
        listener.touch(LETTERS[index], touched, groups.indexOf(LETTERS[index]));
        return true;
    }

    /**
     * 列表 rv_letter 只为有成语的字母建组, position 为该字母在这些组中的位置, 从列表的组标题 tv_text 读取
     */
    private List<String> groupLetters() {
        List<String> letters = new ArrayList<String>();
        RecyclerView list = getRootView().findViewById(R.id.rv_letter);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder of view type 0 is rebound for each position, so the texts it collects line up
        // with adapter positions.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            letters.add(((TextView) holder.itemView.findViewById(R.id.tv_text)).getText().toString());
        }
        return letters;
    }
}
