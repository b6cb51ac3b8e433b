/*
 * Settings screen for note font size, folder width and light or dark background, backed by a
 * ParamWork loaded on creation. The two seek bars update their labels while dragging and write the
 * chosen value into pw when the drag stops. The result stays RESULT_CANCELED unless the home
 * button is pressed. That button copies the radio choice into pw, calls saveParam and returns
 * RESULT_OK, while the menu back item only finishes, so nothing is saved through that path.
 */
package com.alex.mynotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActivitySetting extends AppCompatActivity {

    private int textIntSize;
    private Intent intentBack;
    private ParamWork pw;

    private TextView textViewSize, textViewSample, textViewFolderWidth;
    private RadioButton radioButtonBgrDark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home arrow is drawn as a save icon because pressing it commits the settings in
            // onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(R.mipmap.save);
        }

        pw = new ParamWork(getApplicationContext());
        pw.loadParam();

        intentBack = new Intent();
        // Set the cancelled result up front so leaving by the system back key reports no change;
        // only the home case replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, intentBack);

        // Bgr Theme
        RadioButton radioButtonBgrLight = findViewById(R.id.radioButtonBgrLight);
        radioButtonBgrDark = findViewById(R.id.radioButtonBgrDark);

        // Sample Font
        textIntSize = pw.intFontSize;

        SeekBar seekBarTextSize = findViewById(R.id.seekBarTextSize);
        SeekBar seekBarFolderWidth = findViewById(R.id.seekBarFolderWidth);
        textViewSize = findViewById(R.id.textViewSize);
        textViewSample = findViewById(R.id.textViewSample);
        textViewFolderWidth = findViewById(R.id.textViewFolderWidth);

        // The sample row is as tall as the largest font in pixels, so changing the size on the
        // slider does not resize the layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pw.getMaxFontSizePx());
        textViewSample.setLayoutParams(lp);
        textViewSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize());
        textViewSize.setText(String.valueOf(textIntSize));

        String folderWidthText = pw.folderWidth + " %";
        textViewFolderWidth.setText(folderWidthText);

        if (pw.bgrTheme == Skin.THEME_DARK) {
            radioButtonBgrDark.setChecked(true);
        } else {
            radioButtonBgrLight.setChecked(true);
        }

        // Progress runs from 0 to 12. It is stored as textIntSize plus MIN_INT_FONT_SIZE, and both
        // listeners subtract that offset back to get the size.
        seekBarTextSize.setMax(12);
        seekBarTextSize.setProgress(textIntSize + StatFields.MIN_INT_FONT_SIZE);
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int showSize = seekBar.getProgress() - StatFields.MIN_INT_FONT_SIZE;
                textViewSize.setText(String.valueOf(showSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textIntSize = seekBar.getProgress() - StatFields.MIN_INT_FONT_SIZE;
                textViewSize.setText(String.valueOf(textIntSize));
                // The new size goes into pw now, so the sample can be redrawn with
                // pw.getFontSize(), but it is persisted only if the home button later calls
                // saveParam.
                pw.setFontSizePx(textIntSize);
                textViewSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize());
            }
        });

        // Progress 0 to 90 maps to a width of MIN_FOLDER_WIDTH to MIN_FOLDER_WIDTH plus 90
        // percent. The offset is subtracted here and added back in the listeners.
        seekBarFolderWidth.setMax(90);
        seekBarFolderWidth.setProgress(pw.folderWidth - StatFields.MIN_FOLDER_WIDTH);
        seekBarFolderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int showSize = seekBar.getProgress() + StatFields.MIN_FOLDER_WIDTH;
                String folderWidthText = showSize + " %";
                textViewFolderWidth.setText(folderWidthText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored in pw only; it becomes persistent through saveParam in the home case.
                pw.folderWidth = seekBar.getProgress() + StatFields.MIN_FOLDER_WIDTH;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases call finish, and the item is still passed to the superclass for its own
        // handling.
        switch (item.getItemId()){
            case android.R.id.home :
                // Home button saves the settings
                if (radioButtonBgrDark.isChecked()) {
                    pw.bgrTheme = Skin.THEME_DARK;
                } else {
                    pw.bgrTheme = Skin.THEME_LIGHT;
                }
                pw.saveParam();
                setResult(RESULT_OK, intentBack);
                finish();
                break;
            case R.id.menuSettingBack :
                setResult(RESULT_CANCELED, intentBack);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
