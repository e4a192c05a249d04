/*
 * Exercises MOMUtil.showUserAgreement on a plain activity, finding the dialog's buttons and texts
 * by walking its view tree. Accepting calls the ok listener and is remembered, so the next call
 * invokes ok with a null view and shows no dialog. The text's two links start activities that
 * carry the terms and privacy URLs. Under the China locale, a refuse button calls cancel and
 * nothing is remembered.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrimex.MOMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    /**
     * The default locale is captured at construction so tearDown can restore it, since setting
     * Locale.CHINA changes it for the whole JVM.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;
    /**
     * The listeners append whatever view they receive, so a test can count the calls and see each
     * argument.
     */
    private final List<View> ok = new ArrayList<>();
    private final List<View> cancel = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        MOMUtil.hideDialog();
    }

    private Dialog show() {
        MOMUtil.showUserAgreement(activity, ok::add, cancel::add);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks depth-first, parent before children, so views are found in layout order. In the China
     * test, that order puts the refuse button before the accept button.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<View> find(Dialog dialog, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    @Test
    public void acceptingRunsOkClickAndIsRememberedSoTheNextCallSkipsTheDialog() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        List<View> buttons = find(dialog, Button.class);
        assertEquals(1, buttons.size());
        assertEquals("Accept", ((Button) buttons.get(0)).getText().toString());
        buttons.get(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ok.size());

        // Resetting clears the latest dialog, so the null check below proves that the second call
        // opened none.
        ShadowDialog.reset();
        show();
        assertEquals(2, ok.size());
        // The remembered acceptance calls ok directly, without a clicked view, hence null.
        assertNull(ok.get(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void itsLinksOpenTheTermsAndPrivacyPagesInTheApp() {
        Dialog dialog = show();
        List<View> texts = find(dialog, TextView.class);
        TextView links = null;
        for (View text : texts) {
            // The last text view containing "Privacy Policy" is kept, and it must hold both
            // clickable spans.
            if (((TextView) text).getText().toString().contains("Privacy Policy")) {
                links = (TextView) text;
            }
        }
        Spanned spanned = (Spanned) links.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // Spans come in text order: the first opens the terms page and the second the privacy
        // page. Each starts an activity with the address in its "url" extra.
        spans[0].onClick(links);
        assertEquals("http://127.0.0.1/terms.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        spans[1].onClick(links);
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void inChinaTheDialogCanBeRefusedAndThenIsNotRemembered() {
        Locale.setDefault(Locale.CHINA);
        Dialog dialog = show();
        List<View> buttons = find(dialog, Button.class);
        assertEquals("拒绝", ((Button) buttons.get(0)).getText().toString());
        assertEquals("同意", ((Button) buttons.get(1)).getText().toString());
        buttons.get(0).performClick();
        assertEquals(1, cancel.size());
        assertTrue(ok.isEmpty());
        // Refusing is not remembered, so the next call shows the dialog again instead of skipping
        // it.
        assertTrue(show().isShowing());
    }
}
