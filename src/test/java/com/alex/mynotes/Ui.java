package com.alex.mynotes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** What a user does on the screens: the tests' shared steps. */
class Ui {
    static File dir(String name) {
        return RuntimeEnvironment.getApplication().getExternalFilesDir("/" + name);
    }

    static void write(File file, String text) throws IOException {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Grants the storage permission and starts the app, as the launcher does. */
    static ActivityController<ActivityMain> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a menu item of the activity's own menu. */
    static void menu(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The view the list or strip shows at position, after a layout pass. */
    static View item(RecyclerView view, int position) {
        lay(view);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** Starts the activity that main started for a result, with main's intent. */
    static <T extends Activity> ActivityController<T> follow(Activity main, Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished activity's result back to main, as Android does. */
    static void back(ActivityMain main, Activity finished, int requestCode) {
        ShadowActivity s = shadowOf(finished);
        main.onActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
        idle();
    }
}
