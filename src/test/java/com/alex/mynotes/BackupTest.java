/*
 * Robolectric tests for saving, sharing and loading the one-file backup of all note folders and
 * sound files. Each test writes folder files under myNotesBase and sound files under soundDir,
 * starts ActivityMain and triggers a main-menu item. It then checks the files on disk, the dialog
 * or toast shown and the first listed record. As the save test pins it down, the backup is a
 * header made of the file name and digits, then each folder's content closed by a |folder= line,
 * then each sound's content closed by a |sound= line.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final File base = dir("myNotesBase");
    private final File sounds = dir("soundDir");
    private final File backup = new File(dir("backupDir"), "my_notes_backup.txt");
    /**
     * A one-folder backup: folder N holds record New, then sound file new.2 holds beep. The digits
     * after the file name are expected to show up as a date in 2023 in the load dialog.
     */
    private static final String BACKUP = "my_notes_backup.txt1700000000000\nNew\n|NAME\n|rec\n\n|folder=N\nbeep\n|sound=new.2\n";

    @Before
    public void notes() throws Exception {
        // AsyncTask work runs inline on the test thread, so a save or load has finished by the
        // time the menu call returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Folder A holds record Ann, which points to sound song.1; folder B holds Bob; song.1
        // exists with content la.
        write(new File(base, "A"), "Ann\n|NAME\nsong.1\n|SOUND\n|rec\n");
        write(new File(base, "B"), "Bob\n|NAME\n|rec\n");
        write(new File(sounds, "song.1"), "la");
    }

    private static String names(File dir) {
        String[] names = dir.list();
        // File.list gives no order, so the names are sorted before they are joined with commas.
        Arrays.sort(names);
        return String.join(",", names);
    }

    private static String firstRecord(ActivityMain main) {
        return ((MyLinearLayout) item(main.findViewById(R.id.recyclerViewList), 0)).listNameView.getText().toString();
    }

    @Test
    public void saveLocalBackupWritesEveryFolderAndSound() throws Exception {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainSaveLocalBackup);
        String[] text = read(backup).split("\n", 2);
        assertTrue(text[0].matches("my_notes_backup.txt\\d+"));
        // Folders come first in name order, A then B, and the sounds follow after the last folder.
        assertEquals("Ann\n|NAME\nsong.1\n|SOUND\n|rec\n\n|folder=A\nBob\n|NAME\n|rec\n\n|folder=B\nla\n|sound=song.1\n", text[1]);
        assertEquals(main.getString(R.string.backup_is_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveLocalBackupWithNoFolderDoesNothing() throws Exception {
        new File(base, "A").delete();
        new File(base, "B").delete();
        ActivityMain main = start().get();
        // Clears dialogs shown during start, so the null check only sees a dialog the menu item
        // would open.
        ShadowAlertDialog.reset();
        menu(main, R.id.menuMainSaveLocalBackup);
        assertNull(dialog());
        assertFalse(backup.exists());
    }

    @Test
    public void saveAndShareOffersTheFileThroughTheFileProvider() {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainSaveBackup);
        // The started intent carries the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered through the file provider's backup path, with read permission
        // granted to the receiver.
        assertEquals("content://com.alex.mynotes.file_provider/backup/my_notes_backup.txt", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(backup.isFile());
    }

    @Test
    public void loadLocalBackupShowsItsDateAndReplacesTheNotes() throws Exception {
        write(backup, BACKUP);
        ActivityMain main = start().get();
        menu(main, R.id.menuMainLoadLocalBackup);
        // The dialog asks before anything is replaced; yes then removes A, B and song.1 and writes
        // N and new.2.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("2023"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("N", names(base));
        assertEquals("new.2", names(sounds));
        assertTrue(read(new File(sounds, "new.2")).startsWith("beep"));
        assertEquals("New", firstRecord(main));
    }

    @Test
    public void loadLocalBackupWithoutAFileOffersNoYes() {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainLoadLocalBackup);
        assertEquals(main.getString(R.string.file_not_found), shadowOf(dialog()).getMessage().toString());
        // With no file there is nothing to confirm, so the positive button is hidden.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        write(backup, "");
        ActivityMain main = start().get();
        menu(main, R.id.menuMainLoadLocalBackup);
        // An empty file is refused at once, before any confirmation dialog.
        assertEquals(main.getString(R.string.not_backup_file), ShadowToast.getTextOfLatestToast());
        write(backup, "shopping\nNew\n|NAME\n|rec\n\n|folder=N\n");
        // A wrong header still reaches the dialog and is refused only after yes, leaving A, B and
        // the list as they were.
        menu(main, R.id.menuMainLoadLocalBackup);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.not_backup_file), ShadowToast.getTextOfLatestToast());
        assertEquals("A,B", names(base));
        assertEquals("Ann", firstRecord(main));
    }

    @Test
    public void loadFromAPickedFileRestoresIt() throws Exception {
        File picked = new File(dir("picked"), "mine.txt");
        write(picked, BACKUP);
        ActivityMain main = start().get();
        menu(main, R.id.menuMainLoadBackup);
        press(DialogInterface.BUTTON_POSITIVE);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Picking a file goes through ACTION_GET_CONTENT with request code 201, and the result is
        // fed back with the same code.
        assertEquals(201, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("text/plain", request.intent.getType());
        main.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("N", names(base));
        assertEquals("New", firstRecord(main));
    }

    @Test
    public void aNameOutsideTheStagingFolderIsRefused() throws Exception {
        File picked = new File(dir("picked"), "bad.txt");
        // A folder named ../../evil would leave the target folder, so loading must stop with
        // file_error and keep every folder and sound.
        write(picked, "my_notes_backup.txt1\nx\n|folder=../../evil\n");
        ActivityMain main = start().get();
        main.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(main.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
        assertEquals("A,B", names(base));
        assertEquals("song.1", names(sounds));
    }
}
