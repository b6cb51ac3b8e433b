/*
 * Robolectric tests for adding, editing, cleaning and deleting records through ActivityEdit and
 * the list, with folder F starting as the single record Zed. Each edit is closed with the home
 * item and its result handed back to ActivityMain. The folder file is then read to check the
 * stored text.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final File file = new File(dir("myNotesBase"), "F");
    /**
     * Record Zed with a text item one and a phone item 123, in the file's line format.
     */
    private static final String ZED = "Zed\n|NAME\none\n|TEXT\n123\n|PHONE\n|rec\n";

    @Before
    public void oneRecord() throws Exception {
        write(file, ZED);
    }

    static EditText row(ActivityEdit edit, int id, int index) {
        // Each child of the container is a MyEditLine, and its editText is the field the test
        // types into.
        return ((ActivityEdit.MyEditLine) ((ViewGroup) edit.findViewById(id)).getChildAt(index)).editText;
    }

    static ActivityEdit editCurrent(ActivityMain main) {
        item(main.findViewById(R.id.recyclerViewList), 0).performClick();
        menu(main, R.id.menuMainEdit);
        // Opening the record first puts the main screen in pager mode, so the edit item edits that
        // record instead of renaming the folder.
        return follow(main, ActivityEdit.class).get();
    }

    @Test
    public void addedRecordIsListedAndSavedSortedByName() throws Exception {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainAdd);
        ActivityEdit edit = follow(main, ActivityEdit.class).get();
        row(edit, R.id.linearLayoutEditName, 0).setText("Carl");
        // Each type button adds one row, so phone ends up at row 0 and mail at row 1.
        edit.findViewById(R.id.imageButtonPhone).performClick();
        edit.findViewById(R.id.imageButtonMail).performClick();
        row(edit, R.id.linearLayoutEditScroll, 0).setText("555");
        row(edit, R.id.linearLayoutEditScroll, 1).setText("c@x.org");
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Adding returns with request code 101, and the saved file lists Carl ahead of Zed.
        back(main, edit, 101);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerViewList)).getAdapter().getItemCount());
        assertEquals("Carl\n|NAME\n555\n|PHONE\nc@x.org\n|MAIL\n|rec\n" + ZED, read(file));
    }

    @Test
    public void editChangesARowAndCleanRemovesAnEmptyOne() throws Exception {
        ActivityMain main = start().get();
        ActivityEdit edit = editCurrent(main);
        row(edit, R.id.linearLayoutEditScroll, 0).setText("two");
        row(edit, R.id.linearLayoutEditScroll, 1).requestFocus();
        // The first clean empties the focused phone row; the second removes that empty row,
        // leaving only the text row.
        menu(edit, R.id.menuEditClean);
        assertEquals("", row(edit, R.id.linearLayoutEditScroll, 1).getText().toString());
        menu(edit, R.id.menuEditClean);
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.linearLayoutEditScroll)).getChildCount());
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Editing returns with request code 102, and the file keeps only the changed text item.
        back(main, edit, 102);
        assertEquals("Zed\n|NAME\ntwo\n|TEXT\n|rec\n", read(file));
    }

    @Test
    public void backInAChangedEditorAsksAndNoKeepsTheRecord() throws Exception {
        ActivityMain main = start().get();
        ActivityEdit edit = editCurrent(main);
        row(edit, R.id.linearLayoutEditScroll, 0).setText("two");
        edit.onBackPressed();
        assertEquals(main.getString(R.string.cancel), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(main.getString(R.string.yes), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With changes pending, back asks first; the negative answer closes the editor without
        // saving, so the file still holds Zed unchanged.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        back(main, edit, 102);
        assertEquals(ZED, read(file));
    }

    @Test
    public void longPressInTheListDeletesTheRecord() throws Exception {
        ActivityMain main = start().get();
        item(main.findViewById(R.id.recyclerViewList), 0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerViewList)).getAdapter().getItemCount());
        // Deleting the only record leaves the folder file empty rather than removing it.
        assertEquals("", read(file));
    }
}
