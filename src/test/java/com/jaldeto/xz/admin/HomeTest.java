/*
 * Robolectric tests that drive the home screen through AppRun. They cover the agreement dialog
 * with its two document links, agreeing and declining, the ticker, and the version offer with its
 * three-day pause and the install step. Dialogs are found by a view id they contain, and started
 * activities are read one at a time from the application shadow with nextStarted, in the order the
 * clicks produced them. Application.idiom_sharedp keeps its values across the repeated
 * AppRun.start calls inside one test, so a later start sees what an earlier one stored.
 */
package com.jaldeto.xz.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import idiom.Application;
import idiom.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void agreementLinksThenAgreeingOpensTheSignInAndIsKept() {
        // On the first start the agreement dialog shows, and it is found by its ok_lay button.
        AppRun.start();
        Dialog pact = AppRun.dialogWith(R.id.ok_lay);
        pact.findViewById(R.id.btn_yhxy).performClick();
        // Each call pops one intent, so the user-agreement link is checked before the privacy link
        // is clicked.
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://static.example/agreement_user.html", web.getStringExtra("Url"));
        // Building the page from the captured intent checks that the title extra really reaches
        // the screen.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.t_title)).getText().toString());
        pact.findViewById(R.id.btn_yszc).performClick();
        assertEquals("隐私政策", nextStarted().getStringExtra("Title"));

        pact.findViewById(R.id.ok_lay).performClick();
        assertFalse(pact.isShowing());
        // The sign-in screen starts after a delay, so the looper is advanced half a second before
        // the next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent sign = nextStarted();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());

        // A second start in the same test must not show the dialog again, which shows the
        // agreement was stored.
        AppRun.start();
        assertNull(AppRun.dialogWith(R.id.ok_lay));
    }

    @Test
    public void decliningTheAgreementExits() {
        MainActivity main = AppRun.start().get();
        AppRun.inDialog(R.id.cancle_lay).performClick();
        assertTrue(main.isFinishing());
        // Declining both finishes the activity and records a kill of the current process in
        // ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // pact_status still reads its default of 0, so nothing was saved for a declined agreement.
        assertEquals(0, Application.idiom_sharedp.getInt("pact_status", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded as on a device
    public void tickerShowsAndANewVersionIsOfferedEveryThreeDaysAndInstalled() {
        MainActivity main = AppRun.start().get();
        // The offer appears only after a server reply, so the dialog is polled for instead of
        // idling a fixed time.
        AppRun.waitFor("the version offer", () -> AppRun.dialogWith(R.id.btn_dialog_ok) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lb_item).getVisibility());
        assertEquals(Consts.Lblist.get(0).content, ((TextView) main.findViewById(R.id.lb_content)).getText().toString());
        ImageView picture = main.findViewById(R.id.lb_img);
        // The picture loads asynchronously, and the drawable class is checked so that an earlier
        // placeholder does not count as loaded.
        AppRun.waitFor("the ticker picture", () -> picture.getDrawable() != null
                && picture.getDrawable().getClass().getSimpleName().equals("ReusableBitmapDrawable"));

        Dialog offer = AppRun.dialogWith(R.id.btn_dialog_ok);
        assertEquals(" V" + Consts.version.code, ((TextView) offer.findViewById(R.id.t_code)).getText().toString());
        // version_time holds the moment of this offer and is kept so that it can be rewound below.
        long prompted = Application.idiom_sharedp.getLong("version_time", 0);
        offer.findViewById(R.id.btn_dialog_cancel).performClick();

        AppRun.start();
        AppRun.waitFor("the 9002 reply", () -> Consts.version != null);
        // The 9002 reply has arrived, yet within three days of version_time no offer is shown.
        assertNull("offered again within 3 days", AppRun.dialogWith(R.id.btn_dialog_ok));

        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, and one more millisecond puts the last offer just
        // outside the window; the L suffix makes the product long.
        Application.idiom_sharedp.edit().putLong("version_time", prompted - 3 * 24 * 3600 * 1000L - 1).commit();
        AppRun.start();
        AppRun.waitFor("the offer after 3 days", () -> AppRun.dialogWith(R.id.btn_dialog_ok) != null);
        AppRun.inDialog(R.id.btn_dialog_ok).performClick();
        // The file is downloaded before the install intent starts, so the test polls for it.
        AppRun.waitFor("the install intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jaldeto.xz.admin/download/idiom-1.0.1.apk", install.getData().toString());
        // The intent carries a content URI, so it must grant read permission for the installer to
        // open the file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(64 * 1024, new File(main.getFilesDir(), "download/idiom-1.0.1.apk").length());
    }

    /**
     * Pops the earliest started activity not yet read from the application shadow, or null when
     * there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
