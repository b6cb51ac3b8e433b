/*
 * Robolectric tests for the folder strip: adding, renaming, switching, deleting and remembering
 * the current folder. Folder A holds records a1 and a2, where a2 points to sound song.1, and
 * folder B holds b1. Each test starts ActivityMain on this data and checks the folder files, the
 * strip's texts and colours, and the record list or pager.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private final File base = dir("myNotesBase");
    private final File sounds = dir("soundDir");

    @Before
    public void twoFolders() throws Exception {
        write(new File(base, "A"), "a1\n|NAME\n|rec\na2\n|NAME\nsong.1\n|SOUND\n|rec\n");
        write(new File(base, "B"), "b1\n|NAME\n|rec\n");
        write(new File(sounds, "song.1"), "sound");
    }

    /**
     * The name dialog's view is its EditText; the name is typed there and confirmed with the
     * positive button.
     */
    private static void type(String name) {
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static TextView folder(ActivityMain main, int position) {
        return (TextView) item(main.findViewById(R.id.recyclerViewFolder), position);
    }

    private static String record(ActivityMain main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        return ((MyLinearLayout) item(list, position)).listNameView.getText().toString();
    }

    @Test
    public void addFolderCleansTheNameAndMakesItCurrent() {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainAddFolder);
        // Slash and colon are each replaced by an underscore, so a/b:c becomes the file a_b_c.
        type("a/b:c");
        assertTrue(new File(base, "a_b_c").isFile());
        // The new folder is the third strip entry after A and B, is drawn in the active colour and
        // shows an empty list.
        TextView strip = folder(main, 2);
        assertEquals("a_b_c", strip.getText().toString());
        assertEquals(Skin.textColorActive, strip.getCurrentTextColor());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerViewList)).getAdapter().getItemCount());
    }

    @Test
    public void emptyOrTakenNameChangesNothing() {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainAddFolder);
        // An empty name is dropped silently; the taken name B only brings the name_exist toast.
        type("");
        menu(main, R.id.menuMainAddFolder);
        type("B");
        assertEquals(main.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"A", "B"}, sortedNames());
        assertEquals("a1", record(main, 0));
    }

    private String[] sortedNames() {
        String[] names = base.list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void editInListModeRenamesTheCurrentFolder() throws Exception {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainEdit);
        // In list mode the edit dialog is prefilled with the current folder's name, and the rename
        // keeps the file's records.
        assertEquals("A", ((EditText) shadowOf(dialog()).getView()).getText().toString());
        type("Work");
        assertArrayEquals(new String[]{"B", "Work"}, sortedNames());
        assertEquals("Work", folder(main, 0).getText().toString());
        assertTrue(read(new File(base, "Work")).startsWith("a1"));
    }

    @Test
    public void tapSwitchesFolderAndEachKeepsItsPosition() {
        ActivityMain main = start().get();
        // Tapping the second record opens the pager at index 1.
        item(main.findViewById(R.id.recyclerViewList), 1).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        folder(main, 1).performClick();
        idle();
        // Folder B has one record, so its pager has one page at index 0; going back to A restores
        // A's index 1.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getAdapter().getCount());
        folder(main, 0).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void longPressDeletesTheFolderAndItsSounds() {
        ActivityMain main = start().get();
        // Deleting A also removes song.1, which only A's records use, and B becomes first and
        // current; deleting B leaves no folder files.
        folder(main, 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(base, "A").exists());
        assertFalse(new File(sounds, "song.1").exists());
        assertEquals("B", folder(main, 0).getText().toString());
        assertEquals("b1", record(main, 0));
        folder(main, 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, base.list().length);
    }

    @Test
    public void theCurrentFolderIsSelectedAgainAtTheNextStart() {
        ActivityController<ActivityMain> first = start();
        folder(first.get(), 1).performClick();
        // The activity is fully destroyed, so B being active again and its record being listed
        // come from the second start alone.
        first.pause().stop().destroy();
        ActivityMain main = start().get();
        assertEquals(Skin.textColorActive, folder(main, 1).getCurrentTextColor());
        assertEquals("b1", record(main, 0));
    }
}
