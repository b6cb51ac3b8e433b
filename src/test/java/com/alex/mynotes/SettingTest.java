/*
 * Robolectric tests for the settings screen and the help screen, both opened from the main menu.
 * Settings changes reach the main screen only when the screen is left through home, while the
 * settings back item discards them.
 */
package com.alex.mynotes;

import static com.alex.mynotes.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Request code under which the settings result is handed back to ActivityMain.
     */
    private static final int SETTINGS = 103;

    private static ActivitySetting open(ActivityMain main) {
        menu(main, R.id.menuMainSettings);
        return follow(main, ActivitySetting.class).get();
    }

    /** Drags the bar to progress and lets go. */
    private static void drag(ActivitySetting setting, int id, int progress) {
        SeekBar bar = setting.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not call the stop-tracking callback, so it is called by hand to
        // finish the drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(ActivitySetting setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSettingsApplyToTheMainScreenAndBackDropsChanges() throws Exception {
        write(new File(dir("myNotesBase"), "F"), "Ann\n|NAME\n|rec\n");
        ActivityMain main = start().get();
        float defaultSize = Skin.textSize;
        ActivitySetting setting = open(main);
        // Defaults: light background, size label 0 and folder width 30 %.
        assertTrue(((RadioButton) setting.findViewById(R.id.radioButtonBgrLight)).isChecked());
        assertEquals("0", text(setting, R.id.textViewSize));
        assertEquals("30 %", text(setting, R.id.textViewFolderWidth));
        ((RadioButton) setting.findViewById(R.id.radioButtonBgrDark)).setChecked(true);
        // Size progress 12 shows as 7 and scales the text size 2.5 times; width progress 40 shows
        // as 50 %.
        drag(setting, R.id.seekBarTextSize, 12);
        drag(setting, R.id.seekBarFolderWidth, 40);
        setting.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        back(main, setting, SETTINGS);

        Resources res = main.getResources();
        int dark = ResourcesCompat.getColor(res, R.color.colorBgrDark, null);
        assertEquals(dark, ((ColorDrawable) main.findViewById(R.id.linearLayoutAll).getBackground()).getColor());
        assertEquals(defaultSize * 2.5f, Skin.textSize, 0.01f);
        int width = res.getDisplayMetrics().widthPixels / 2;
        // At 50 %, each folder strip item is half the screen width.
        assertEquals(width, item(main.findViewById(R.id.recyclerViewFolder), 0).getLayoutParams().width);

        setting = open(main);
        assertTrue(((RadioButton) setting.findViewById(R.id.radioButtonBgrDark)).isChecked());
        assertEquals("7", text(setting, R.id.textViewSize));
        assertEquals("50 %", text(setting, R.id.textViewFolderWidth));
        // Width is dragged to 0 but the screen is left through the back item, so reopening still
        // shows the saved 50 %.
        drag(setting, R.id.seekBarFolderWidth, 0);
        menu(setting, R.id.menuSettingBack);
        back(main, setting, SETTINGS);
        assertEquals("50 %", text(open(main), R.id.textViewFolderWidth));
    }

    @Test
    public void helpShowsTheHelpTextAndHomeClosesIt() {
        ActivityMain main = start().get();
        menu(main, R.id.menuMainHelp);
        // ActivityHelp is built from the intent that the help menu item started.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The content view's first child is a container whose first child shows help_text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home arrow finishes the help screen.
        assertTrue(help.isFinishing());
    }
}
