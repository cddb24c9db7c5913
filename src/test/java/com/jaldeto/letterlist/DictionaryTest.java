/*
 * Robolectric tests that drive the dictionary screens as a user would. Each test starts the app's
 * service and home screen, clicks through to the dictionary, and opens the next screen from the
 * intent that the click produced. They cover browsing a category with the letter side bar, blank,
 * matching and empty searches with the details dialog, and the collection, which fills once a game
 * level is solved. Views are found by their visible text, so the checks follow what is on screen.
 */
package com.jaldeto.letterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldeto.service.DBSerVice;
import com.jaldeto.xz.admin.GuessWorkActivity;
import com.jaldeto.xz.admin.GuessWorkTest;
import com.jaldeto.xz.admin.MainActivity;
import com.jaldeto.xz.admin.R;

import idiom.Consts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dictionary (home btn_main_dictionary): categories, a category's idioms by initial, search, collection, details. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @Test
    public void categoryListsItsIdiomsByInitialWithSideBar() {
        DictionaryActivity dictionary = openDictionary();
        RecyclerView categories = dictionary.findViewById(R.id.rv_letter);
        // The adapter has five rows, but texts also gathers the labels laid out inside each row,
        // so the list runs past five entries.
        assertEquals(5, categories.getAdapter().getItemCount());
        String shown = texts(categories);
        assertTrue(shown, shown.startsWith("[品德修养, 诚实守信, 勤奋好学, 谦虚礼让, 团结友爱, 意志情感, 意志坚定, 喜悦欢乐, 忧愁焦急,"));

        // Only views that are laid out and visible can be found by their text, so the list is
        // scrolled to the row holding the animal category and a layout pass is run.
        categories.scrollToPosition(3);
        settle();
        IdiomSearchActivity animals = open(IdiomSearchActivity.class, dictionary, () -> click(find(dictionary, "动物成语")));
        // A category opens the search screen with Type 1 and the category's code as Content, and
        // the screen title names the category.
        assertEquals(1, animals.getIntent().getIntExtra("Type", 0));
        assertEquals("c12", animals.getIntent().getStringExtra("Content"));
        assertEquals("类型 ' 动物成语 ' 的成语", text(animals, R.id.t_content));
        shown = texts(animals.findViewById(R.id.rv_letter));
        // Each adapter row is one letter group, so B is position 0, D is 1 and H is 2; the
        // side-bar checks below rely on this.
        assertTrue(shown, shown.startsWith("[B, 杯弓蛇影, D, 对牛弹琴, 胆小如鼠, H,"));
        // Its group under Y is below the screen at first, so find returns null until the side bar
        // scrolls there.
        assertNull(find(animals, "一石二鸟"));

        LetterSideBar bar = animals.findViewById(R.id.letter_side_bar);
        TextView letter = animals.findViewById(R.id.letter_tv);
        RecyclerView groups = animals.findViewById(R.id.rv_letter);
        // Touching a letter shows it in the letter_tv overlay and scrolls to its group; A has no
        // group, so the list stays at position 0.
        touch(bar, MotionEvent.ACTION_DOWN, "A");
        assertEquals("A", letter.getText().toString());
        assertEquals(0, ((LinearLayoutManager) groups.getLayoutManager()).findFirstVisibleItemPosition());
        touch(bar, MotionEvent.ACTION_MOVE, "H");
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("H", letter.getText().toString());
        assertEquals(2, ((LinearLayoutManager) groups.getLayoutManager()).findFirstVisibleItemPosition());
        touch(bar, MotionEvent.ACTION_MOVE, "Y");
        shown = texts(groups);
        assertTrue(shown, shown.contains("Y, 一石二鸟, 一马当先, 叶公好龙, Z"));
        // Lifting the finger hides the overlay again.
        touch(bar, MotionEvent.ACTION_UP, "Y");
        assertEquals(View.GONE, letter.getVisibility());
    }

    @Test
    public void searchFindsIdiomWithDetails() {
        DictionaryActivity dictionary = openDictionary();
        EditText input = dictionary.findViewById(R.id.ed_content);
        // An ASCII space and an ideographic space count as blank input: a toast asks for text and
        // no activity starts.
        input.setText(" \u3000 ");
        dictionary.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dictionary).getNextStartedActivity());

        input.setText("一心");
        IdiomSearchActivity found = open(IdiomSearchActivity.class, dictionary, () -> click(dictionary.findViewById(R.id.btn_search)));
        // A search opens the same screen with Type 2 and clears the input box. It matches the term
        // anywhere in an idiom, so 万众一心 is listed under W.
        assertEquals(2, found.getIntent().getIntExtra("Type", 0));
        assertEquals("", input.getText().toString());
        assertEquals("搜索 ' 一心 ' 的结果", text(found, R.id.t_content));
        assertEquals("[W, 万众一心, Y, 一心一意]", texts(found.findViewById(R.id.rv_letter)));

        click(find(found, "一心一意"));
        // Tapping an idiom shows an AlertDialog with one pinyin view per character, the meaning
        // and an example sentence.
        View details = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("yī", "xīn", "yī", "yì"), Arrays.asList(text(details, R.id.t_pinyin1),
                text(details, R.id.t_pinyin2), text(details, R.id.t_pinyin3), text(details, R.id.t_pinyin4)));
        assertEquals("心思意念专一，没有别的念头。", text(details, R.id.idiom_content));
        assertEquals("例：他一心一意地钻研技术，终于有了成果。", text(details, R.id.idiom_source));

        input.setText("没有这个成语");
        IdiomSearchActivity none = open(IdiomSearchActivity.class, dictionary, () -> click(dictionary.findViewById(R.id.btn_search)));
        // With no match, the t_none message replaces the result layout.
        assertEquals(View.VISIBLE, none.findViewById(R.id.t_none).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.lay_1).getVisibility());
    }

    @Test
    public void collectionListsTheIdiomsOfSolvedLevels() {
        DictionaryActivity dictionary = openDictionary();
        IdiomSearchActivity collected = open(IdiomSearchActivity.class, dictionary, () -> click(dictionary.findViewById(R.id.btn_collection)));
        // The collection uses Type 3 and is empty at this point in the test.
        assertEquals(3, collected.getIntent().getIntExtra("Type", 0));
        assertEquals("收藏记录", text(collected, R.id.t_content));
        assertEquals(View.VISIBLE, collected.findViewById(R.id.t_none).getVisibility());

        Consts.tf_login = false; // a guest on level 1, whatever an earlier test left
        MainActivity home = home();
        // Solving the first level and pressing next in its result dialog records the idiom, and a
        // newly opened collection screen then lists it.
        GuessWorkActivity game = open(GuessWorkActivity.class, home, () -> click(home.findViewById(R.id.btn_main_01)));
        GuessWorkTest.spell(game, "一目了然");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_next).performClick();
        collected = open(IdiomSearchActivity.class, dictionary, () -> click(dictionary.findViewById(R.id.btn_collection)));
        assertEquals("[Y, 一目了然]", texts(collected.findViewById(R.id.rv_letter)));
    }

    private static DictionaryActivity openDictionary() {
        MainActivity home = home();
        return open(DictionaryActivity.class, home, () -> click(home.findViewById(R.id.btn_main_dictionary)));
    }

    /** As Android runs the app: the service Application started (DBSerVice), then home from the launcher. */
    private static MainActivity home() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is run only when a start is queued; otherwise this step is skipped.
        if (service != null) {
            Robolectric.buildService(DBSerVice.class, service).create().startCommand(0, 1);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Does what the user does on from, then starts the activity it asked for. */
    private static <T extends Activity> T open(Class<T> type, Activity from, Runnable action) {
        action.run();
        // getNextStartedActivity takes the newest started intent off the queue. The screen is
        // built from that intent, so its extras reach the activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    private static void touch(LetterSideBar bar, int action, String letter) {
        List<String> letters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z");
        // Aims at the middle of the letter's slot, on the premise that the bar's height is split
        // evenly over these 23 letters, which skip I, U and V. With a 460-pixel bar, H at index 7
        // lands at 7.5 × 20 = 150.
        float y = (letters.indexOf(letter) + 0.5f) * bar.getHeight() / letters.size();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    /** Runs the main looper long enough for posted work and a layout pass. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under a view, in order. */
    private static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out.toString();
    }

    private static TextView find(Activity activity, String text) {
        List<TextView> out = new ArrayList<>();
        // Reuses the walk with a throwaway text list and returns the first view, in depth-first
        // order, whose text matches exactly, or null.
        collect(activity.getWindow().getDecorView(), new ArrayList<>(), out);
        for (TextView view : out) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // Hidden subtrees are skipped whole, and edit boxes are left out so typed search text
        // never counts as shown text.
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return;
        }
        // Empty text views are ignored, and a parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }
}
