package com.alex.mynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsTheFolderStripAndTheRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileWriter w = new FileWriter(new File(app.getExternalFilesDir("/myNotesBase"), "Home"));
        w.write("Bob\n|NAME\n123\n|PHONE\n|rec\nAnn\n|NAME\n|rec\n");
        w.close();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = main.findViewById(R.id.recyclerViewFolder);
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        assertEquals("Home", ((TextView) folders.getChildAt(0)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", ((MyLinearLayout) list.getChildAt(0)).listNameView.getText().toString());
    }

    @Test
    public void withNoFolderShowsTheNewFolderHint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.new_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionClosesIt() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }
}
