/*
 * Robolectric tests start the main activity and check what it first shows: the folder strip and
 * record list for a notes file in external storage, an empty list plus a toast when there is none,
 * and the activity finishing when storage permission is denied. The shared Ui steps grant
 * permissions and run the main looper before the assertions.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsTheFolderStripAndTheRecords() throws Exception {
        // The text holds two records, each ended by a |rec line, so the list should show two items
        // with Bob first.
        write(new File(dir("myNotesBase"), "Home"), "Bob\n|NAME\n123\n|PHONE\n|rec\nAnn\n|NAME\n|rec\n");
        ActivityMain main = start().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        // The strip names the folder after the file written above.
        assertEquals("Home", ((TextView) item(main.findViewById(R.id.recyclerViewFolder), 0)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", ((MyLinearLayout) item(list, 0)).listNameView.getText().toString());
    }

    @Test
    public void withNoFolderShowsTheNewFolderHint() {
        ActivityMain main = start().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        // No file was written, so the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.new_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionClosesIt() {
        // This skips Ui.start, so no permission is granted and the activity asks for it.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // This answers that request with its own request code, as the system would on a denial.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }
}
