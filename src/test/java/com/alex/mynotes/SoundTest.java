/*
 * Robolectric tests for sound items: cleanup when the editor opens, recording into a named file,
 * microphone permission, renaming and deleting stored sounds, and playback from the pager. Folder
 * F holds record Ann with sound song.1, and song.1 exists under soundDir. A recording is simulated
 * by writing the temp_sound file under tempSoundDir before the record dialog is confirmed. Edits
 * are saved by the home item and returned to ActivityMain with request code 101 for a new record
 * and 102 for an edited one.
 */
package com.alex.mynotes;

import static com.alex.mynotes.RecordTest.editCurrent;
import static com.alex.mynotes.RecordTest.row;
import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final File folder = new File(dir("myNotesBase"), "F");
    private final File sounds = dir("soundDir");

    @Before
    public void aRecordWithASound() throws Exception {
        // Sound items are stored by file name, here song.1, which matches a file in soundDir.
        write(folder, "Ann\n|NAME\nsong.1\n|SOUND\n|rec\n");
        write(new File(sounds, "song.1"), "la");
    }

    private static ActivityEdit add(ActivityMain main) {
        menu(main, R.id.menuMainAdd);
        return follow(main, ActivityEdit.class).get();
    }

    /** Adds a sound row and taps its icon, which opens the record dialog. */
    private static ActivityEdit.MyEditLine soundRow(ActivityEdit edit) {
        edit.findViewById(R.id.imageButtonSound).performClick();
        ActivityEdit.MyEditLine line = (ActivityEdit.MyEditLine) ((ViewGroup) edit.findViewById(R.id.linearLayoutEditScroll)).getChildAt(0);
        // Child 1 of the line is its sound icon.
        line.getChildAt(1).performClick();
        return line;
    }

    /** The microphone's part: what it would have recorded. */
    private static void recorded() throws Exception {
        // The file is in place before the dialog is confirmed, so confirming has a recording to
        // store.
        write(new File(dir("tempSoundDir"), "temp_sound"), "voice");
    }

    private static void save(ActivityMain main, ActivityEdit edit, int requestCode) {
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        back(main, edit, requestCode);
    }

    @Test
    public void editorStartDeletesUnnamedSoundFilesAndCountsMissingOnes() throws Exception {
        // Item gone.3 has no file, and files stray.1 and stray.2 belong to no item.
        write(folder, "Ann\n|NAME\nsong.1\n|SOUND\ngone.3\n|SOUND\n|rec\n");
        write(new File(sounds, "stray.1"), "x");
        write(new File(sounds, "stray.2"), "y");
        ActivityEdit edit = add(start().get());
        // The toast reports counts of 2 and 1 and the 2 deleted stray files; only song.1 is kept.
        assertEquals(edit.getString(R.string.no_sound_item) + " (2)\n" + edit.getString(R.string.no_sound_file)
                + " (1)\n" + edit.getString(R.string.num_del_file) + "2", ShadowToast.getTextOfLatestToast());
        assertEquals("song.1", String.join(",", sounds.list()));
    }

    @Test
    public void recordedSoundIsStoredUnderTheTypedNameWithSlashesAsUnderscores() throws Exception {
        ActivityMain main = start().get();
        ActivityEdit edit = add(main);
        row(edit, R.id.linearLayoutEditName, 0).setText("Bob");
        ActivityEdit.MyEditLine line = soundRow(edit);
        LinearLayout rec = (LinearLayout) shadowOf(dialog()).getView();
        // The record dialog shows 30 at first and 29 after the wait and the idle call.
        assertEquals("30", ((TextView) rec.getChildAt(0)).getText().toString());
        Thread.sleep(300);
        idle();
        assertEquals("29", ((TextView) rec.getChildAt(0)).getText().toString());
        recorded();
        // The typed name me|m/o is saved as me_m_o plus a dot and digits, so both | and / turn
        // into underscores.
        line.editText.setText("me|m/o");
        press(DialogInterface.BUTTON_POSITIVE);
        save(main, edit, 101);
        String[] names = sounds.list();
        java.util.Arrays.sort(names);
        assertTrue(names[0].matches("me_m_o\\.\\d+"));
        assertEquals("voice", read(new File(sounds, names[0])));
        // The new file holds the recorded text voice, and Bob's record, written after Ann, refers
        // to it by that name.
        assertTrue(read(folder).endsWith("Bob\n|NAME\n" + names[0] + "\n|SOUND\n|rec\n"));
    }

    @Test
    public void anEmptyNameGetsATimeStamp() throws Exception {
        ActivityEdit edit = add(start().get());
        ActivityEdit.MyEditLine line = soundRow(edit);
        recorded();
        press(DialogInterface.BUTTON_POSITIVE);
        // With no name typed, the row gets a date-time stamp of six digits, an underscore and six
        // digits.
        assertTrue(line.editText.getText().toString().matches("\\d{6}_\\d{6}"));
        assertTrue(new File(dir("tempSoundDir"), line.tmpSoundName).isFile());
        // Until the record is saved, the recording sits in tempSoundDir under the stamp plus a dot
        // and digits.
        assertTrue(line.tmpSoundName.matches("\\d{6}_\\d{6}\\.\\d+"));
    }

    @Test
    public void deniedMicrophoneKeepsTheEditorAndItsEdits() {
        ActivityMain main = start().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityEdit edit = add(main);
        row(edit, R.id.linearLayoutEditName, 0).setText("Bob");
        soundRow(edit);
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        // The denial is delivered by hand, with the request code the editor asked with.
        edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(edit.isFinishing());
        // The editor stays open with the typed name, and a toast beginning with set_permission is
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(edit.getString(R.string.set_permission)));
        assertEquals("Bob", row(edit, R.id.linearLayoutEditName, 0).getText().toString());
    }

    @Test
    public void renamingOrClearingAStoredSoundRowRenamesOrDeletesItsFile() throws Exception {
        ActivityMain main = start().get();
        ActivityEdit edit = editCurrent(main);
        row(edit, R.id.linearLayoutEditScroll, 0).setText("tune");
        save(main, edit, 102);
        // Renaming the row to tune renames song.1 to tune.1, keeping the dot suffix, and the
        // record follows.
        assertEquals("tune.1", String.join(",", sounds.list()));
        assertEquals("Ann\n|NAME\ntune.1\n|SOUND\n|rec\n", read(folder));
        main.onBackPressed();
        edit = editCurrent(main);
        row(edit, R.id.linearLayoutEditScroll, 0).setText("");
        save(main, edit, 102);
        // Clearing the row deletes the file and drops the item from the record.
        assertEquals(0, sounds.list().length);
        assertEquals("Ann\n|NAME\n|rec\n", read(folder));
    }

    private LinearLayout soundItem(ActivityMain main) {
        item(main.findViewById(R.id.recyclerViewList), 0).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        lay(pager);
        // Row 0 of the first pager page is Ann's only item, the sound.
        return (LinearLayout) ((ViewGroup) pager.getChildAt(0).findViewById(R.id.linearLayoutPagerScroll)).getChildAt(0);
    }

    private static int icon(View button) {
        // Identifies the icon by the resource id its drawable was created from.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonPlaysPausesAndStops() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(sounds, "song.1").getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityMain main = start().get();
        soundItem(main).getChildAt(1).performClick();
        LinearLayout play = (LinearLayout) shadowOf(dialog()).getView();
        LinearLayout buttons = (LinearLayout) play.getChildAt(2);
        View stop = buttons.getChildAt(0), playPause = buttons.getChildAt(1);
        // Playback starts as the dialog opens, so the toggle first shows the pause icon.
        assertEquals(R.mipmap.pause_sound, icon(playPause));
        playPause.performClick();
        assertEquals(R.mipmap.play_sound, icon(playPause));
        playPause.performClick();
        assertEquals(R.mipmap.pause_sound, icon(playPause));
        stop.performClick();
        // Stop resets the toggle to the play icon.
        assertEquals(R.mipmap.play_sound, icon(playPause));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aSoundItemWithoutItsFileShowsInDarkRedAndPlaysNothing() {
        File song = new File(sounds, "song.1");
        song.delete();
        // The shadow player throws for the deleted path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getPath()), new FileNotFoundException());
        LinearLayout item = soundItem(start().get());
        TextView name = (TextView) item.getChildAt(0);
        // The item shows the name without the .1 suffix, in dark red because its file is gone.
        assertEquals("song", name.getText().toString());
        assertEquals(Skin.colorDarkRed, name.getCurrentTextColor());
        item.getChildAt(1).performClick();
        assertEquals(name.getContext().getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
        // Tapping it plays nothing and brings a no_record toast while a dialog still shows.
        assertTrue(dialog().isShowing());
    }
}
