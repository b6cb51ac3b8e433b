/*
 * Robolectric tests for the record pager opened from the list. Folder F holds Ann with a text
 * item, and Bob with phone, mail and link items; each test starts with Bob's page open. The tests
 * check the counter, back and home navigation, clipboard copies, the intents started by item
 * buttons, and the text shared by the send menu.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityMain main;

    @Before
    public void openSecondRecord() throws Exception {
        write(new File(dir("myNotesBase"), "F"), "Ann\n|NAME\nnote\n|TEXT\n|rec\n"
                + "Bob\n|NAME\n123\n|PHONE\nb@x.org\n|MAIL\nx.org\n|LINK\n|rec\n");
        main = start().get();
        // Bob is second in the file, so tapping list item 1 opens his page.
        item(main.findViewById(R.id.recyclerViewList), 1).performClick();
    }

    private View page() {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Forces a layout so the pager creates its child pages; since neighbouring pages are
        // children too, Bob's page is found by its name text.
        lay(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.textViewPagerName)).getText().toString().equals("Bob")) return page;
        }
        throw new AssertionError("no page for Bob");
    }

    /** The item button of row index in the page. */
    private View button(int index) {
        LinearLayout row = (LinearLayout) ((ViewGroup) page().findViewById(R.id.linearLayoutPagerScroll)).getChildAt(index);
        // Child 1 of an item row is its action button, and child 0 of the same row holds the
        // item's text.
        return row.getChildAt(1);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pageShowsCounterNameAndItems() {
        // Bob is record 2 of 2, and only his three items get rows, since the name has its own
        // view.
        assertEquals("2 / 2", ((TextView) page().findViewById(R.id.textViewPagerNumber)).getText().toString());
        assertEquals(3, ((ViewGroup) page().findViewById(R.id.linearLayoutPagerScroll)).getChildCount());
    }

    @Test
    public void backAndHomeReturnToTheList() {
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerViewList).getVisibility());
        item(main.findViewById(R.id.recyclerViewList), 1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home item hides the pager again, the same as back.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
    }

    @Test
    public void longPressCopiesNameAndItemToTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        page().findViewById(R.id.textViewPagerName).performLongClick();
        assertEquals("Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((ViewGroup) button(1).getParent()).getChildAt(0).performLongClick();
        assertEquals("b@x.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void itemButtonsDialTextMailAndOpenTheLink() {
        button(0).performClick();
        assertEquals("tel:123", started().getDataString());
        button(0).performLongClick();
        // A long press on the phone button starts a message instead of a call.
        assertEquals("smsto:123", started().getDataString());
        button(1).performClick();
        assertEquals("mailto:b@x.org", started().getDataString());
        button(2).performClick();
        assertEquals("http://x.org", started().getDataString());
    }

    @Test
    public void sendToSharesTheRecordInThePagerAndTheFolderInTheList() {
        menu(main, R.id.menuMainSendTo);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // In the pager only the open record is sent: its name and item values, one per line,
        // without type markers.
        assertEquals("Bob\n123\nb@x.org\nx.org", send.getStringExtra(Intent.EXTRA_TEXT));
        main.onBackPressed();
        menu(main, R.id.menuMainSendTo);
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // In the list the whole folder is sent: its name, an empty line, then each record's lines.
        assertEquals("F\n\nAnn\nnote\n\n\nBob\n123\nb@x.org\nx.org\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendToInThePagerOfAnEmptyFolderSendsNothing() {
        menu(main, R.id.menuMainAddFolder);
        ((EditText) shadowOf(dialog()).getView()).setText("G");
        press(DialogInterface.BUTTON_POSITIVE);
        menu(main, R.id.menuMainSendTo);
        // The new folder G is current and empty, so sending starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
