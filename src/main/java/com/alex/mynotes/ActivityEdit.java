/*
 * Edits one record: a name line above a list of typed item lines (text, phone, mail, link, sound),
 * either starting empty or loaded from a serialized record passed in the intent. Each line is a
 * MyEditLine view; focus changes keep curEditLine on the line the toolbar clean action and the
 * record dialog act on. On leaving, exitWork first compares every line with its starting text,
 * setting isChange and each sound line's file action. Then, if saving, getExitRecord applies those
 * file deletes and renames in the sound folders and builds the Record, which is returned
 * serialized with RESULT_OK. Sound lines record through a dialog into the temp sound folder once
 * RECORD_AUDIO is granted.
 */
package com.alex.mynotes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActivityEdit extends AppCompatActivity {
    /**
     * Item lines, kept in the same order as the views in linearLayoutScroll; addEditText and the
     * clean action change both together. The name line is not in this list.
     */
    private ArrayList<MyEditLine> myEditLineList;
    /**
     * Stored sound file names of sound rows removed with the clean action; they are deleted only
     * when the record is saved, so discarding changes keeps those files.
     */
    private ArrayList<String> forDeleteList;
    private LinearLayout linearLayoutScroll;
    private Context context;
    private MenuItem menuItemClean;
    private EditText editTextName;
    /**
     * Name at start, empty for a new record; exitWork compares the current name with it.
     */
    private String oldRecordName;
    /**
     * Line that last gained focus or whose sound icon was tapped; the clean action, the menu icon
     * and the record dialog buttons all act on it.
     */
    private MyEditLine curEditLine;
    /**
     * Request code that onRequestPermissionsResult matches to know the result is for audio
     * recording.
     */
    private final int REQUEST_REC_AUDIO = 11111;
    /**
     * Stays null while the permission is being asked or after it is denied, so callers show it
     * only when non-null.
     */
    private AlertDialog recordDlg;
    private LayoutSoundRecord layoutSoundRecord;
    private FileWork fw;
    /**
     * Only ever set to true, never reset, so once a change is seen the exit path always asks or
     * saves.
     */
    private boolean isChange = false;
    /**
     * File actions for a sound line, held in typeSoundWork: set by exitWork and the clean action,
     * carried out by getExitRecord.
     */
    private final int SOUND_NO_WORK = 1000;
    private final int SOUND_DELETE = 1001;
    private final int SOUND_RENAME = 1002;
    private final int SOUND_REMOVE = 1003;
    private final int SOUND_ADD = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        context = getApplicationContext();

        linearLayoutScroll = findViewById(R.id.linearLayoutEditScroll);
        LinearLayout linearLayoutBgr = findViewById(R.id.linearLayoutEditBgr);
        linearLayoutBgr.setBackgroundColor(Skin.foregroundColor);
        LinearLayout linearLayoutEditName = findViewById(R.id.linearLayoutEditName);
        LinearLayout linearLayoutEditButton = findViewById(R.id.linearLayoutEditButton);
        // The button row is Skin.pad + Skin.lineV high, with half a pad of margin above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Skin.pad + Skin.lineV);
        params.setMargins(0, Skin.pad / 2, 0, Skin.pad /2 );
        linearLayoutEditButton.setLayoutParams(params);

        fw = new FileWork(context);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.empty_string));
            actionBar.setHomeAsUpIndicator(R.mipmap.save);
        }

        // A true result from cleaning TEMP_SOUND_DIR is reported with the clean-error toast.
        if (fw.cleanFolderError(FileWork.TEMP_SOUND_DIR))
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.file_clean_error),
                    Toast.LENGTH_LONG).show();

        // A non-empty message from the sound file check is shown briefly; an empty one means
        // nothing to report.
        String s = fw.checkSoundFile();
        if (!s.isEmpty())
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();

        ImageButton imageButtonText = findViewById(R.id.imageButtonText);
        ImageButton imageButtonPhone = findViewById(R.id.imageButtonPhone);
        ImageButton imageButtonMail = findViewById(R.id.imageButtonMail);
        ImageButton imageButtonLink = findViewById(R.id.imageButtonLink);
        ImageButton imageButtonSound = findViewById(R.id.imageButtonSound);

        // Each button inserts a new line of its type just after the focused item line, via
        // addEditText.
        imageButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addEditText("|TEXT"); }
        });
        imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addEditText("|PHONE"); }
        });
        imageButtonMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addEditText("|MAIL"); }
        });
        imageButtonLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addEditText("|LINK"); }
        });
        imageButtonSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addEditText("|SOUND"); }
        });

        myEditLineList = new ArrayList<>();
        forDeleteList = new ArrayList<>();

        // A missing extra counts as ADD_RECORD.
        int workType = getIntent().getIntExtra(StatFields.EDIT_TYPE_WORK, StatFields.ADD_RECORD);
        // For EDIT_RECORD, curEditLine ends on the last item, or on the name line when the record
        // has no items, and that line takes focus.
        switch (workType){
            case StatFields.ADD_RECORD:
                // A new record gets only the name line; item lines come from the buttons.
                curEditLine = new MyEditLine("|NAME", "");
                oldRecordName = "";
                editTextName = curEditLine.editText;
                linearLayoutEditName.addView(curEditLine);
                editTextName.requestFocus();
                break;
            case StatFields.EDIT_RECORD:
                String recordImport = getIntent().getStringExtra(StatFields.EDIT_RECORD_STRING);
                // Items are loaded in stored order, each becoming a line appended to both
                // myEditLineList and the scroll layout.
                Record record = fw.getRecordFromString(recordImport);
                oldRecordName = record.name;

                curEditLine = new MyEditLine("|NAME", record.name);
                editTextName = curEditLine.editText;
                linearLayoutEditName.addView(curEditLine);

                for (RecordsItem ri : record.recordsItemList){
                    curEditLine = new MyEditLine(ri.type, ri.content);
                    myEditLineList.add(curEditLine);
                    linearLayoutScroll.addView(curEditLine);
                }
                curEditLine.editText.requestFocus();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_REC_AUDIO) {
            String s = "";
            // Only a single denied result sets the message; any other length of grantResults
            // leaves s empty, and the dialog opens.
            if (grantResults.length == 1){
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    s = getString(R.string.set_permission);
            }
            if (s.isEmpty()) {
                // createRecordDialog left recordDlg null while asking, so the dialog is built and
                // shown here once the grant arrives.
                recordDlg = recordDialog();
                if (recordDlg != null)
                    recordDlg.show();
            }
            else {
                Toast.makeText(context, s + "\nandroid.permission.RECORD_AUDIO", Toast.LENGTH_LONG).show();
                // Denial only shows the toast; the editor and its unsaved edits stay.
                recordDlg = null;
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running recording and closes the dialog when the activity leaves the screen.
        // cancel() runs no button handler, so wasRec is not set and such a recording is not
        // attached to the line.
        if (layoutSoundRecord != null)
            layoutSoundRecord.recStop();
        if (recordDlg != null)
            recordDlg.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_edit, menu);
        menuItemClean = menu.findItem(R.id.menuEditClean);
        // The icon shows what the clean action will do: delete the row when the current line is
        // empty, otherwise clear its text. The TextWatcher in MyEditLine keeps it in step while
        // typing.
        if (curEditLine != null && curEditLine.editText.getText().toString().isEmpty())
            menuItemClean.setIcon(R.mipmap.text_delete);
        else
            menuItemClean.setIcon(R.mipmap.text_clean);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()){
            // Same flow as onBackPressed: exitWork decides isChange, then the user is asked only
            // when something changed.
            case R.id.menuEditBack:
                exitWork();
                if (isChange)
                    exitDialog();
                else {
                    intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;

            // The home indicator is the save icon, so a changed record is saved here without
            // asking. exitWork must run first, since getExitRecord reads the newName and
            // typeSoundWork values it sets.
            case android.R.id.home:
                intent = new Intent();
                exitWork();
                if (isChange) {
                    String s = fw.getStringFromRecord(getExitRecord());
                    setResult(RESULT_OK, intent);
                    intent.putExtra(StatFields.EDIT_BACK_TO_MAIN_DATA, s);
                    finish();
                }
                else {
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                break;

            case R.id.menuEditClean:
                // Two presses on a filled line: the first clears its text, the second, now on an
                // empty line, removes the row.
                if (curEditLine.editText.getText().toString().isEmpty()) {
                    int index;
                    String soundTempFileName = "";
                    // The sound case has no break: a sound row with a stored file is marked
                    // SOUND_DELETE and then falls into default, which removes it like any other
                    // row. The name case never removes the name line; it only moves focus to the
                    // first item.
                    switch (curEditLine.type) {
                        case "|NAME":
                            if (!myEditLineList.isEmpty())
                                myEditLineList.get(0).editText.requestFocus();
                            break;

                        case "|SOUND":
                            if (!curEditLine.oldSoundName.isEmpty()) {
                                curEditLine.typeSoundWork = SOUND_DELETE;
                                isChange = true;
                            }

                        default:
                            // The index is taken before removal so focus goes to the row that
                            // takes its place, or to the new last row. For rows A, B, C, removing
                            // C gives index 2, clamped to 1, so B gets focus; removing A gives
                            // index 0, which is now B.
                            index = myEditLineList.indexOf(curEditLine);
                            soundTempFileName = curEditLine.oldSoundName;
                            // remove returns false when curEditLine is not an item line, and
                            // nothing else happens then.
                            if (myEditLineList.remove(curEditLine)) {
                                isChange = true;
                                if (!soundTempFileName.isEmpty())
                                    forDeleteList.add(soundTempFileName);
                                linearLayoutScroll.removeView(curEditLine);
                                if (myEditLineList.isEmpty())
                                    editTextName.requestFocus();
                                else {
                                    if (index >= myEditLineList.size())
                                        index = myEditLineList.size() - 1;
                                    myEditLineList.get(index).editText.requestFocus();
                                }
                            }
                    }
                }
                else
                    curEditLine.editText.setText("");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes each line's saved content and file action from scratch; sound lines restart at
     * SOUND_NO_WORK, so calling it again after a cancelled exit dialog gives the same result.
     */
    private void exitWork(){
        if (!oldRecordName.equals(editTextName.getText().toString()))
            isChange = true;
        for (MyEditLine mel : myEditLineList){
            // A typed '|' becomes '/' before comparing and storing, so "a|b" is kept as "a/b".
            String curContent = mel.editText.getText().toString().replaceAll("\\|", "/");
            if (mel.type.equals("|SOUND")) {
                mel.typeSoundWork = SOUND_NO_WORK;
                // A sound line emptied by the user deletes its stored file; one without a stored
                // file needs no action.
                if (curContent.isEmpty()) {
                    if (!mel.oldSoundName.isEmpty()) {
                        mel.typeSoundWork = SOUND_DELETE;
                        isChange = true;
                    }
                }
                else {
                    // Dots become '_' so that the first '.' in a stored sound name always
                    // separates the name from the suffix that getExitRecord appends; '/' (and so
                    // a typed '|') becomes '_' too, so the name stays a file in SOUND_DIR.
                    mel.newName = curContent.replaceAll("[./]", "_");
                    // An accepted recording with no stored file adds a file; with a stored file it
                    // replaces it. Without a recording, a change from curContent, the stored name
                    // before its first '.', renames the file: stored "memo.123" with text "talk"
                    // gives SOUND_RENAME. A line with text but neither a stored file nor a
                    // recording stays SOUND_NO_WORK.
                    if (mel.oldSoundName.isEmpty() && mel.wasRec) {
                        mel.typeSoundWork = SOUND_ADD;
                        isChange = true;
                    }
                    if (!mel.oldSoundName.isEmpty() && mel.wasRec) {
                        mel.typeSoundWork = SOUND_REMOVE;
                        isChange = true;
                    }
                    if (!mel.oldSoundName.isEmpty() && !mel.wasRec &&
                            !mel.newName.equals(mel.curContent)) {
                        mel.typeSoundWork = SOUND_RENAME;
                        isChange = true;
                    }
                }
            }
            else {
                // Other lines count as changed when their text differs from the content they were
                // loaded with.
                if (!mel.curContent.equals(curContent))
                    isChange = true;
                mel.newName = curContent;
            }
        }
    }

    /**
     * Suffix of '.' plus the current time in milliseconds, for a sound file name that has no
     * suffix of its own.
     */
    private String getExtFromCurDate(){
        return "." + System.currentTimeMillis();
    }

    /**
     * Has file side effects: it deletes queued and DELETE files and renames sound files into
     * SOUND_DIR. It must be called once, after exitWork. A failed rename shows a toast; a renamed
     * item then keeps its old file name, and a new recording is left out of the returned record.
     */
    private Record getExitRecord(){
        // Files of rows removed with the clean action; the isFile check skips names whose file is
        // already gone.
        for (String s : forDeleteList){
            File f = new File(FileWork.SOUND_DIR, s);
            if (f.isFile()) {
                if (!f.delete())
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.file_delete_error),
                            Toast.LENGTH_LONG).show();
            }
        }
        Record record = new Record();
        // The name is stored as typed, without the '|' replacement that exitWork applies to items.
        record.name = editTextName.getText().toString();

        for (MyEditLine mel : myEditLineList){
            if (mel.type.equals("|SOUND")){
                String[] ss;
                switch (mel.typeSoundWork) {
                    // A deleted sound line adds no item, so it drops out of the saved record.
                    case SOUND_DELETE:
                        File deletedFile = new File(FileWork.SOUND_DIR, mel.oldSoundName);
                        if (deletedFile.isFile()) {
                            if (!deletedFile.delete())
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.file_delete_error),
                                        Toast.LENGTH_LONG).show();
                        }
                        break;

                    case SOUND_RENAME:
                        // Keeps the stored file's suffix, the part between its first and second
                        // '.': old "memo.123" with new name "talk" gives "talk.123".
                        ss = mel.oldSoundName.split("\\.");
                        if (ss.length > 1)
                            mel.newName += "." + ss[1];
                        else
                            mel.newName += getExtFromCurDate();
                        File renamedFile = new File(FileWork.SOUND_DIR, mel.oldSoundName);
                        if (renamedFile.renameTo(new File(FileWork.SOUND_DIR, mel.newName)))
                            record.recordsItemList.add(new RecordsItem(mel.type, mel.newName));
                        else {
                            // The file keeps its old name, so the item keeps it too.
                            record.recordsItemList.add(new RecordsItem(mel.type, mel.oldSoundName));
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.file_rename_error),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;

                    case SOUND_REMOVE:
                        File replacedFile = new File(FileWork.SOUND_DIR, mel.oldSoundName);
                        if (replacedFile.isFile()) {
                            if (!replacedFile.delete())
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.file_delete_error),
                                        Toast.LENGTH_LONG).show();
                        }
                        // the new recording replaces the deleted file
                    case SOUND_ADD:
                        // tmpSoundName was built in the dialog as base name plus time suffix, so
                        // the file keeps that suffix but takes the line's current text as its
                        // base: temp "rec.555" with text "talk" becomes "talk.555" in SOUND_DIR.
                        File recordedFile = new File(FileWork.TEMP_SOUND_DIR, mel.tmpSoundName);
                        ss = mel.tmpSoundName.split("\\.");
                        if (ss.length > 1)
                            mel.newName += "." + ss[1];
                        else
                            mel.newName += getExtFromCurDate();
                        if (recordedFile.renameTo(new File(FileWork.SOUND_DIR, mel.newName)))
                            record.recordsItemList.add(new RecordsItem(mel.type, mel.newName));
                        else
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.file_rename_error),
                                    Toast.LENGTH_LONG).show();
                        break;

                    // SOUND_NO_WORK keeps the stored file name unchanged as the item content.
                    default:
                        record.recordsItemList.add(new RecordsItem(mel.type, mel.oldSoundName));
                        break;
                }
            }
            else
                record.recordsItemList.add(new RecordsItem(mel.type, mel.newName));
        }
        return record;
    }

    /**
     * Finds the focused item line. When none has focus, for example while the name line does,
     * index ends equal to the list size.
     */
    private void addEditText(String type){
        int index = 0;
        while (index < myEditLineList.size()){
            if (myEditLineList.get(index).isFoc)
                break;
            index++;
        }
        MyEditLine mlv = new MyEditLine(type, "");
        if (index < myEditLineList.size() - 1) {
            try {
                linearLayoutScroll.addView(mlv, index + 1);
                myEditLineList.add(index + 1, mlv);
            }
            catch (Exception e){
                linearLayoutScroll.addView(mlv);
                myEditLineList.add(mlv);
            }
        }
        if (index == myEditLineList.size() - 1) {
            myEditLineList.add(mlv);
            linearLayoutScroll.addView(mlv);
        }
        if (index > myEditLineList.size() - 1) {
            myEditLineList.add(0, mlv);
            linearLayoutScroll.addView(mlv, 0);
        }
        // Gaining focus runs the line's focus listener, which makes it curEditLine and refreshes
        // the menu icon.
        mlv.editText.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // exitWork must run before the check, as it is what sets isChange from the current texts.
        exitWork();
        if (isChange)
            exitDialog();
        else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    private void createRecordDialog(){
        // Left null while the permission is asked; onRequestPermissionsResult builds and shows the
        // dialog when the answer comes.
        recordDlg = null;
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_REC_AUDIO);
        else
            recordDlg = recordDialog();
    }

    private AlertDialog recordDialog(){
        AlertDialog.Builder builderRec = new AlertDialog.Builder(ActivityEdit.this);
        // Not cancelable, so only its two buttons close it, and both stop the recording first.
        builderRec.setCancelable(false);

        TextView textViewDialogHeader = new TextView(context);
        textViewDialogHeader.setPadding(Skin.pad, Skin.pad, Skin.pad, Skin.pad);
        textViewDialogHeader.setTextColor(Skin.colorDarkRed);
        textViewDialogHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.textSize);
        textViewDialogHeader.setText(R.string.rec_start);
        builderRec.setCustomTitle(textViewDialogHeader);

        // A fresh recorder view for each dialog; the field lets onStop stop it.
        layoutSoundRecord = new LayoutSoundRecord(context);
        builderRec.setView(layoutSoundRecord);

        builderRec.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recording is stopped before wasRecord is read, so the flag covers the whole
                // take.
                layoutSoundRecord.recStop();
                curEditLine.wasRec = layoutSoundRecord.wasRecord;
                // OK marks the record changed even when nothing was recorded.
                isChange = true;
                // The listed characters become '_' so the text can be the file's base name:
                // "a.b:c" gives "a_b_c". Because '.' is replaced too, the later split on '.' finds
                // the time suffix.
                String newName = curEditLine.editText.getText().toString().
                        replaceAll("[.|?*<\":>+/'\\\\]", "_");
                if (curEditLine.wasRec) {
                    // An empty name, or one shaped like an earlier automatic name (six digits,
                    // '_', six digits), gets a new yyMMdd_HHmmss name from the current time, so
                    // recording again over an auto-named line renames it.
                    if (newName.isEmpty() || newName.matches("\\d{6}_\\d{6}")) {
                        SimpleDateFormat formatDate = new SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault());
                        newName = formatDate.format(new Date());
                        curEditLine.editText.setText(newName);
                    }
                    // Moves the take from the fixed temp name to base name plus time suffix, which
                    // leaves the fixed name free for the next recording.
                    File f = new File(FileWork.TEMP_SOUND_DIR, StatFields.TMP_SOUND_FILE_NAME);
                    String s = getExtFromCurDate();
                    if (f.renameTo(new File(FileWork.TEMP_SOUND_DIR, newName + s))){
                        curEditLine.tmpSoundName = newName + s;
                        curEditLine.newName = newName;
                        curEditLine.editText.setTextColor(Skin.colorWasChange);
                    }
                    else {
                        // If the move fails, the line is marked as not recorded, so exitWork plans
                        // no add or replace for it, and its text turns red.
                        curEditLine.wasRec = false;
                        curEditLine.editText.setTextColor(Skin.colorDarkRed);
                    }
                }
                if (!curEditLine.editText.getText().toString().isEmpty()){
                    if (curEditLine.isFoc)
                        curEditLine.editText.setSelection(curEditLine.editText.getText().toString().length());
                }

                dialog.cancel();
            }
        });

        builderRec.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layoutSoundRecord.recStop();
                // Cancel also clears a recording accepted earlier on this line, since exitWork
                // acts only on wasRec.
                curEditLine.wasRec = false;
                dialog.cancel();
            }
        });
        return builderRec.create();
    }

    /**
     * Asked only after exitWork found a change. Yes saves through getExitRecord; No returns
     * RESULT_CANCELED with no file work, so queued deletes and renames do not happen; Cancel
     * returns to the editor.
     */
    private void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEdit.this);
        builder.setTitle(getResources().getString(R.string.save_changes));
        builder.setMessage("\n");
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra(StatFields.EDIT_BACK_TO_MAIN_DATA, fw.getStringFromRecord(getExitRecord()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * One editor row: an EditText that takes the spare width, followed by a type icon. The sound
     * icon opens the record dialog. It holds the starting text used for change colors and the
     * values exitWork and getExitRecord pass between them.
     */
    public class MyEditLine extends LinearLayout {
        final String type;
        /**
         * Starting text; for a sound line, the stored file name before its first '.'.
         */
        String curContent;
        /**
         * Stored sound file name with suffix; empty for non-sound lines and new sound lines.
         */
        String oldSoundName;
        /**
         * Content to save, set by exitWork; for sound lines getExitRecord adds the suffix.
         */
        String newName;
        /**
         * Name of the accepted recording in TEMP_SOUND_DIR, set by the dialog's OK button.
         */
        String tmpSoundName;
        boolean wasRec;
        /**
         * Kept equal to the EditText's focus by the focus listener; addEditText uses it to find
         * where to insert.
         */
        boolean isFoc = false;
        final EditText editText;
        int typeSoundWork;

        MyEditLine(String type, String text) {
            super(context);
            this.type = type;
            curContent = text;
            oldSoundName = "";
            newName = "";
            tmpSoundName = "";
            wasRec = false;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.setOrientation(HORIZONTAL);
            this.setLayoutParams(params);
            this.setGravity(Gravity.CENTER_VERTICAL);
            typeSoundWork = SOUND_NO_WORK;

            LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView textView = new TextView(context);
            textView.setLayoutParams(paramsIcon);

            LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsEdit.weight = 1;
            paramsEdit.setMargins(0, 0, Skin.pad / 2, 0);
            editText = new EditText(context);
            editText.setLayoutParams(paramsEdit);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.textSize);
            editText.setTextColor(Skin.textColorActive);

            switch (type) {
                case "|NAME":
                    editText.setText(curContent);
                    editText.setHint(R.string.type_name);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.textSize * 1.2f);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    break;
                case "|TEXT":
                    editText.setText(curContent);
                    editText.setHint(R.string.type_text);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    textView.setBackground(new DrawBmp(context).getPictureDrawable("|TEXT", false));
                    break;
                case "|PHONE":
                    editText.setText(curContent);
                    editText.setMaxLines(1);
                    editText.setHint(R.string.type_phone);
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    textView.setBackground(new DrawBmp(context).getPictureDrawable("|PHONE", false));
                    break;
                case "|MAIL":
                    editText.setText(curContent);
                    editText.setMaxLines(1);
                    editText.setHint(R.string.type_mail);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    textView.setBackground(new DrawBmp(context).getPictureDrawable("|MAIL", false));
                    break;
                case "|LINK":
                    editText.setText(curContent);
                    editText.setHint(R.string.type_link);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    textView.setBackground(new DrawBmp(context).getPictureDrawable("|LINK", false));
                    break;
                case "|SOUND":
                    oldSoundName = curContent;
                    // "memo.123" shows as "memo"; the suffix is kept in oldSoundName and restored
                    // when the file is renamed.
                    String[] ss = curContent.split("\\.");
                    this.curContent = ss[0];
                    editText.setText(this.curContent);
                    editText.setHint(R.string.type_sound);
                    // A stored name whose file is absent from SOUND_DIR is shown in red.
                    File f = new File(FileWork.SOUND_DIR, text);
                    if (!f.exists())
                        editText.setTextColor(Skin.colorDarkRed);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Makes this row current before the dialog opens, because the dialog's
                            // buttons write to curEditLine.
                            curEditLine = MyEditLine.this;
                            editText.requestFocus();
                            createRecordDialog();
                            if (recordDlg != null)
                                recordDlg.show();
                        }
                    });
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    textView.setBackground(new DrawBmp(context).getPictureDrawable("|SOUND", true));
                    break;
            }

            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On gaining focus the caret moves to the end, and invalidateOptionsMenu
                    // reruns onCreateOptionsMenu to set the clean icon for this line.
                    isFoc = b;
                    if (isFoc){
                        if (!editText.getText().toString().isEmpty())
                            editText.setSelection(editText.getText().toString().length());
                        curEditLine = MyEditLine.this;
                        invalidateOptionsMenu();
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The clean icon follows whether this line is empty, matching what the clean
                    // action will do.
                    if (s.toString().isEmpty())
                        menuItemClean.setIcon(R.mipmap.text_delete);
                    else
                        menuItemClean.setIcon(R.mipmap.text_clean);
                    // Sound color: an accepted recording shows as changed, no stored file and no
                    // recording shows red, otherwise the text is compared with the stored base
                    // name.
                    if (type.equals("|SOUND")){
                        if (wasRec)
                            editText.setTextColor(Skin.colorWasChange);
                        else {
                            if (oldSoundName.isEmpty()){
                                editText.setTextColor(Skin.colorDarkRed);
                            }
                            else {
                                if (curContent.equals(editText.getText().toString()))
                                    editText.setTextColor(Skin.textColorActive);
                                else
                                    editText.setTextColor(Skin.colorWasChange);
                            }
                        }
                    }
                    else {
                        if (curContent.equals(editText.getText().toString()))
                            editText.setTextColor(Skin.textColorActive);
                        else
                            editText.setTextColor(Skin.colorWasChange);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // The text field goes first, so the icon sits at the right end of the row.
            this.addView(editText);
            this.addView(textView);
        }
    }
}
