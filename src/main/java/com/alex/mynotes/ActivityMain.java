/*
 * Shows a notes app's folders as a horizontal strip of tabs and the current folder's records as
 * either a scrolling list or swipeable pages, and routes every add, edit, delete, share and backup
 * action. The fields folder, folderList, curFolder, numCurRecord and viewMode hold the shared
 * state. setView rebuilds only as many adapters as a change needs. Records are edited in
 * ActivityEdit through startActivityForResult; onActivityResult applies the returned string, saves
 * the folder through FileWork and refreshes the views. Nothing is loaded until the storage
 * permission is granted, and only then does setView(FULL) run for the first time.
 */
package com.alex.mynotes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import static com.alex.mynotes.FileWork.BACKUP_DIR;
import static com.alex.mynotes.FileWork.SOUND_DIR;
import static com.alex.mynotes.Skin.backgroundColor;
import static com.alex.mynotes.Skin.bgrFolderActive;
import static com.alex.mynotes.Skin.bgrFolderPassive;
import static com.alex.mynotes.Skin.colorDarkRed;
import static com.alex.mynotes.Skin.divider;
import static com.alex.mynotes.Skin.folderWidth;
import static com.alex.mynotes.Skin.foregroundColor;
import static com.alex.mynotes.Skin.lineV;
import static com.alex.mynotes.Skin.pad;
import static com.alex.mynotes.Skin.textColorActive;
import static com.alex.mynotes.Skin.textColorPassive;
import static com.alex.mynotes.Skin.textSize;

public class ActivityMain extends AppCompatActivity
{
	/**
	 * Application context, used to build views, read resources and show toasts throughout the
	 * activity and its inner classes.
	 */
	private Context             context;
	/**
	 * Currently loaded folder; it holds a placeholder named " " when no folder exists, and stays
	 * null until the first setView(FULL).
	 */
	private Folder              folder;
	/**
	 * The play dialog and its layout are kept so that onStop can stop playback and close the
	 * dialog.
	 */
	private AlertDialog         playDlg;
	private LayoutSoundPlay     layoutSoundPlay;
	/**
	 * One entry per folder, holding its name and its saved record position; curFolder indexes into
	 * this list.
	 */
	private ArrayList<FolderData> folderList;
	private RecyclerView        recyclerViewList;
	private RecyclerView        recyclerViewFolder;
	private ViewPager           viewPager;
	/**
	 * Assigned the first time newNameFolder runs, so the button handlers check it for null.
	 */
	private InputMethodManager  keyboard;
	/**
	 * Shared between the name dialog and its button handlers, which read the typed name from it.
	 */
	private EditText            editTextDialog;
	/**
	 * Shown by saveBackupDialog and closed by AsyncSaveBackup.onPostExecute.
	 */
	private AlertDialog         progressDialog;
	private LinearLayout        linearLayoutAll;

	private ActionBar actionBar;
	private FileWork  fw;
	private ParamWork pw;
	private static Skin skin;

	/**
	 * Either MODE_LIST or MODE_PAGER; it decides whether recyclerViewList or viewPager is visible,
	 * and which icon the edit menu item gets.
	 */
	private       int     viewMode;
	private final int     MODE_LIST = 0;
	private final int     MODE_PAGER = 1;
	/**
	 * FULL, SWITCH_MODE, SWITCH_FOLDER and SMALL are setView() modes.
	 */
	private final int     FULL = 100;
	private final int     SWITCH_MODE = 101;
	private final int     SWITCH_FOLDER = 102;
	private final int     SMALL = 103;
	/**
	 * These two values are the arguments loadBackup accepts.
	 */
	private final int     LOCAL_BACKUP = 1001;
	private final int     CLOUD_BACKUP = 1002;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private final int     REQUEST_EXT_STORAGE = 33333;
	/**
	 * Index into folder.recordsList of the record the user is on; swiping, list taps, edits and
	 * deletes all update it.
	 */
	private int           numCurRecord;
	/**
	 * The value -1 means no folder exists, and every menu action that needs a folder bails out on
	 * a value below 0.
	 */
	private int           curFolder = 0;
	/**
	 * Guards onStop, because folder is still null until permission is granted and setView(FULL)
	 * has run.
	 */
	private boolean       permissionOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = getApplicationContext();
		// The screen width in pixels and the density are handed to Skin to size the UI.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		skin = new Skin(context, outMetrics.widthPixels, outMetrics.density);          //initial skin of app

		linearLayoutAll = findViewById(R.id.linearLayoutAll);
		recyclerViewFolder = findViewById(R.id.recyclerViewFolder);
		// Folder tabs scroll sideways in one row.
		recyclerViewFolder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerViewList = findViewById(R.id.recyclerViewList);
		viewPager = findViewById(R.id.viewPager);
		pw = new ParamWork(context);
		fw = new FileWork(context);
		// Keeps numCurRecord equal to the visible page, so that edit and share act on the page
		// being shown.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()  // set listener for ViewPager
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position)
			{
				numCurRecord = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.empty_string));
		}
		// Without the permission, loading waits for onRequestPermissionsResult; with it, the list
		// view is built at once.
		if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXT_STORAGE);
		else
        {
            permissionOk = true;
            viewMode = MODE_LIST;
            setView(FULL);
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == REQUEST_EXT_STORAGE)
        {
            String textError = "";
            // Only a single denied result counts as a refusal; an empty grantResults array leaves
            // textError empty and proceeds as granted.
            if ((grantResults.length == 1) && (grantResults[0] != PackageManager.PERMISSION_GRANTED))
                textError = getString(R.string.set_permission);
            if (textError.isEmpty())
            {
                permissionOk = true;
                viewMode = MODE_LIST;
                setView(FULL);
            }
            else
                {
                    permissionOk = false;
                    Toast.makeText(context, textError + "\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE, Toast.LENGTH_LONG).show();
                    // A refused permission closes the activity after the toast.
                    finish();
                }
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
	public void onBackPressed()
	{
		// In pager mode, Back returns to the record list instead of leaving the activity.
		if(viewMode == MODE_PAGER)
		{
			viewMode = MODE_LIST;
			setView(SWITCH_MODE);
		}
		else super.onBackPressed();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The saved name lets the next setView(FULL) reopen the same folder.
		if(permissionOk) pw.saveLastFolder(folder.name);                        //save last folder for next start of app
		if(layoutSoundPlay != null) layoutSoundPlay.exitPlay();                 //close play manager
		if(playDlg != null) playDlg.cancel();
	}

	@Override
	protected void onRestart()                                                  //when back to this Activity
	{
		super.onRestart();
		// Coming back from another activity rebuilds only the record views; folderList is not
		// reloaded.
		setView(SMALL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_activity_main, menu);
		MenuItem menuItem = menu.findItem(R.id.menuMainEdit);
		// The edit item renames the folder in list mode and edits the record in pager mode, so its
		// icon follows viewMode; invalidateOptionsMenu in setView re-runs this method.
		switch (viewMode)
		{
			case MODE_LIST:
				menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.edit_folder, null));
				break;
			case MODE_PAGER:
				menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.edit_record, null));
				break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch(menuItem.getItemId())
		{
			case android.R.id.home:
				// Home closes the activity from the list, but only returns to the list from the
				// pager.
				switch (viewMode)
				{
					case MODE_LIST:
						finish();
						break;
					case MODE_PAGER:
						viewMode = MODE_LIST;
						setView(SWITCH_MODE);
						break;
				}
				break;
			case R.id.menuMainHelp:
				startActivity(new Intent(context, ActivityHelp.class));
				break;
			case R.id.menuMainAdd:
				// Adding a record needs a current folder; request code ADD_RECORD marks the result
				// as a new record.
				if(curFolder < 0) break;
				Intent intent = new Intent(context, ActivityEdit.class);
				intent.putExtra(StatFields.EDIT_TYPE_WORK, StatFields.ADD_RECORD);
				intent.putExtra(StatFields.EDIT_RECORD_STRING, "");
				startActivityForResult(intent, StatFields.ADD_RECORD);
				break;
			case R.id.menuMainEdit:
				if(curFolder < 0) break;
				switch (viewMode)
				{
					case MODE_LIST:
						// Passing the current name opens the dialog in rename mode.
						newNameFolder(folder.name);
						break;
					case MODE_PAGER:
						intent = new Intent(context, ActivityEdit.class);
						// An empty folder has no record at numCurRecord, so the edit button falls
						// back to adding a record.
						if(folder.recordsList.isEmpty())
						{
							intent.putExtra(StatFields.EDIT_TYPE_WORK, StatFields.ADD_RECORD);
							intent.putExtra(StatFields.EDIT_RECORD_STRING, "");
							startActivityForResult(intent, StatFields.ADD_RECORD);
						}
						else
						{
							intent.putExtra(StatFields.EDIT_TYPE_WORK, StatFields.EDIT_RECORD);
							// The record is serialized by FileWork; onActivityResult parses the
							// returned string back into a record.
							intent.putExtra(StatFields.EDIT_RECORD_STRING, fw.getStringFromRecord(folder.recordsList.get(numCurRecord)));
							startActivityForResult(intent, StatFields.EDIT_RECORD);
						}
						break;
				}
				break;
			case R.id.menuMainAddFolder:
				// The position in the current folder is stored before a new folder can become
				// current, so returning to it later restores the place.
				if(!folderList.isEmpty() && curFolder >= 0) folderList.get(curFolder).pos = numCurRecord;      //save position in folder
				newNameFolder("");
				break;
			case R.id.menuMainSaveBackup:
				if(curFolder < 0) break;
				// true makes AsyncSaveBackup offer the saved file to a share chooser afterwards;
				// false only saves it.
				saveBackupDialog(true);
				break;
			case R.id.menuMainSaveLocalBackup:
				if(curFolder < 0) break;
				saveBackupDialog(false);
				break;
			case R.id.menuMainLoadBackup:
				loadBackup(CLOUD_BACKUP);
				break;
			case R.id.menuMainLoadLocalBackup:
				loadBackup(LOCAL_BACKUP);
				break;
			case R.id.menuMainSendTo:
				if(curFolder < 0) break;
				String text = "";
				String title = "";
				// In pager mode the current record is shared, in list mode the whole folder;
				// nothing is sent when the text comes out empty or the folder has no record.
				if(viewMode == MODE_PAGER && numCurRecord < folder.recordsList.size())
				{
					text = getRecordString(folder.recordsList.get(numCurRecord));
					title = folder.recordsList.get(numCurRecord).name;
				}
				if(viewMode == MODE_LIST)
				{
					text = getFolderString();
					title = folder.name;
				}
				if(!text.isEmpty())
				{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, title));
				}
				break;
			case R.id.menuMainSettings:
				// The SETTING result triggers setView(FULL), which reapplies the theme.
				startActivityForResult(new Intent(context, ActivitySetting.class), StatFields.SETTING);
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void saveBackupDialog(boolean cloud)
	{
		// The same title is used for both local and shared backups.
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.saving_local_backup));
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setPadding(pad,pad,pad,pad);
		progressBar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.frame_transparent_rounded, null));
		builder.setView(progressBar);
		progressDialog = builder.create();
		progressDialog.show();
		// The backup is written off the UI thread while the progress dialog stays up.
		new AsyncSaveBackup().execute(cloud);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled editor changes nothing; intent is read only after RESULT_OK.
		if(resultCode != RESULT_OK) return;
		String str = intent.getStringExtra(StatFields.EDIT_BACK_TO_MAIN_DATA);
		// A missing extra becomes an empty string, which for EDIT_RECORD means delete.
		if(str == null) str = "";
		switch (requestCode)
		{
			case StatFields.ADD_RECORD:
				if(!str.isEmpty())
				{
					folder.addRecord(fw.getRecordFromString(str));
					// New records are appended, so the position moves to the last index; with 3
					// records the new one gets index 3.
					numCurRecord = folder.recordsList.size() - 1;
					fw.saveFolder(folder);
				}
				setView(SMALL);
				break;
			case StatFields.EDIT_RECORD:
				// The editor returns an empty string when the record is removed, and the view then
				// moves to the previous record; deleting index 0 gives -1, which is clamped to 0.
				if(str.isEmpty())
				{
					folder.delRecord(numCurRecord);
					numCurRecord--;
					if (numCurRecord < 0) numCurRecord = 0;
				}
				else folder.setRecord(numCurRecord, fw.getRecordFromString(str));
				fw.saveFolder(folder);
				setView(SMALL);
				break;
			case StatFields.SETTING:
				setView(FULL);
				break;
			case StatFields.LOAD_BACKUP:
				// The document the user picked goes to FileWork; on success everything is reloaded
				// in list mode.
				Uri uri = intent.getData();
				if(uri != null && uri.getPath() != null)
				{
					if (fw.loadBackUp(uri))
					{
						Toast.makeText(context, context.getResources().getString(R.string.backup_is_loaded), Toast.LENGTH_SHORT).show();
						viewMode = MODE_LIST;
						setView(FULL);
					}
				}
				break;
		}
	}

	/**
	 * The dialog cannot be cancelled from outside, so the Back button is the one path that closes
	 * it, and that path stops playback first.
	 */
	private AlertDialog playDialog(final String fileName)                 // Dialog for sound play
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setCancelable(false);
		layoutSoundPlay = new LayoutSoundPlay(context,fileName);
		builder.setView(layoutSoundPlay);
		builder.setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				layoutSoundPlay.exitPlay();
				dialogInterface.cancel();
			}
		});
		return builder.create();
	}

	private String getRecordString(Record record)
	{
		// Builds the record name followed by each item's content on its own line.
		StringBuilder stringBuilder = new StringBuilder(record.getRecordName());
		for (RecordsItem recordsItem : record.recordsItemList) stringBuilder.append("\n").append(recordsItem.content);
		return stringBuilder.toString();
	}

	private String getFolderString()
	{
		// Builds the folder name, then each record's text followed by a blank line; folder "A"
		// with record "r" holding item "x" gives "A\n\nr\nx\n\n".
		StringBuilder stringBuilder = new StringBuilder(folder.name + "\n");
		for(Record record: folder.recordsList) stringBuilder.append("\n").append(getRecordString(record)).append("\n").append("\n");
		return stringBuilder.toString();
	}

	/**
	 * The same dialog creates and renames folders: an empty oldName means create, anything else
	 * means rename.
	 */
	private void newNameFolder(final String oldName)                                  //  set folder name
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.enter_name));
		editTextDialog = new EditText(context);
		editTextDialog.setTextColor(getResources().getColor(R.color.colorSeaWave));
		editTextDialog.setText(oldName);
		editTextDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		builder.setView(editTextDialog);
		// For a rename, the cursor goes to the end of the existing name.
		if(!oldName.isEmpty()) editTextDialog.setSelection(editTextDialog.getText().length());
		else builder.setMessage(getResources().getString(R.string.add_folder));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Each character in the bracket set becomes an underscore, so "a/b:c" becomes
				// "a_b_c".
				String newName = editTextDialog.getText().toString().replaceAll("[|?*<\":>+/'\\\\]", "_");
				// The dialog closes on every path below, so the forced keyboard goes first.
				if(keyboard != null) keyboard.hideSoftInputFromWindow(editTextDialog.getWindowToken(), 0);
				// An empty name closes the dialog without creating or renaming anything.
				if(newName.isEmpty())
				{
					dialog.cancel();
					return;
				}
				// FileWork performs the create or rename on disk; if it fails, the in-memory state
				// is left untouched.
				if(fw.editFolderName(oldName,newName))
				{
					if(oldName.isEmpty())
					{
						// A new folder starts empty and becomes current at record 0, appended to
						// the end of the tab strip.
						folder = new Folder(newName);
						folderList.add(new FolderData(newName));
						curFolder = folderList.size()-1;
						numCurRecord = 0;
					}
					else
						{
							folder.name = newName;
							folderList.get(curFolder).name = newName;
						}
					// pw.lastFolder decides which tab AdapterFolder highlights, so it must follow
					// the name change.
					pw.lastFolder = newName;
					dialog.cancel();
					setView(SWITCH_FOLDER);
				}
				else dialog.cancel();
			}
		});
		builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if(keyboard != null) keyboard.hideSoftInputFromWindow(editTextDialog.getWindowToken(), 0);
				dialog.cancel();
			}
		});
		// The dialog is shown before the focus request and the forced keyboard, because the
		// EditText must already be in a window.
		builder.show();
		editTextDialog.requestFocus();
		// Storing the manager here lets the button handlers hide the forced keyboard later.
		keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editTextDialog.getWindowToken(), 0);
		keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Asks for confirmation, then deletes a folder through FileWork, which returns the sound file
	 * names to remove, or null on failure.
	 */
	private void delFolder(final int delPos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setTitle(getResources().getString(R.string.delete));
		builder.setMessage(folderList.get(delPos).name);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// This is captured before the list shifts, because removal changes which index
				// curFolder refers to.
				boolean delCurrent = delPos == curFolder;
				ArrayList<String> sl = fw.delFolder(folderList.get(delPos).name);
				if(sl == null)
				{
					dialog.cancel();
					return;
				}
				// Every folder after delPos moves down one index.
				folderList.remove(delPos);
				if(folderList.isEmpty())
				{
					// With no folders left, the placeholder " " stands in, and curFolder -1
					// disables folder-bound actions.
					curFolder = -1;
					pw.lastFolder = " ";
					folder = new Folder(" ");
				}
				else
				{
					// Deleting the current folder or one before it moves curFolder down one. With
					// curFolder 2, deleting 0 gives 1, which is the same folder as before.
					// Deleting 2 gives 1, the previous folder. Deleting 0 while on 0 gives -1,
					// which is clamped to 0, the next folder.
					if(delPos <= curFolder)
					{
						curFolder--;
						if(curFolder < 0) curFolder = 0;
						pw.lastFolder = folderList.get(curFolder).name;
						folder = fw.loadFolder(pw.lastFolder);
					}
				}
				// Sound files the folder referenced are removed from SOUND_DIR; a failed delete
				// only shows a toast.
				if(!sl.isEmpty())
					for (String sd : sl)
						if(!new File(SOUND_DIR, sd).delete()) Toast.makeText(context,context.getResources().getString(R.string.file_error),Toast.LENGTH_LONG).show();
				// The current folder keeps its record; a folder that takes its place opens at its
				// own saved position.
				if(delCurrent) numCurRecord = curFolder < 0 ? 0 : folderList.get(curFolder).pos;
				// The " " placeholder is no folder and gets no file.
				if(curFolder >= 0) fw.saveFolder(folder);
				setView(SWITCH_FOLDER);
			}
		});
		builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Confirms and deletes the record at the list position, together with its sound files, then
	 * saves the folder.
	 */
	private void delCurRecord(int position)                           //Delete record from folder
	{
		numCurRecord = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setTitle(getResources().getString(R.string.delete));
		builder.setMessage(folder.recordsList.get(numCurRecord).getRecordName());
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// delRecord returns the record's sound file names, or null, in which case nothing
				// else happens.
				ArrayList<String> sl = folder.delRecord(numCurRecord);
				if(sl == null)
				{
					dialog.cancel();
					return;
				}
				if (!sl.isEmpty())
					for (String sd : sl)
						if(!new File(SOUND_DIR, sd).delete()) Toast.makeText(context,context.getResources().getString(R.string.file_error),Toast.LENGTH_LONG).show();
				// After deletion the view shows the previous record, clamped to 0.
				numCurRecord--;
				if (numCurRecord < 0) numCurRecord = 0;
				fw.saveFolder(folder);
				dialog.cancel();
				setView(SMALL);
			}
		});
		builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * LOCAL_BACKUP restores the backup file in place; CLOUD_BACKUP lets the user pick a text file,
	 * handled under request code LOAD_BACKUP.
	 */
	private void loadBackup(int type)
	{
		// Both branches share the cancel button added below.
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
		builder.setTitle(getResources().getString(R.string.load_backup));
		builder.setCancelable(false);
		switch(type)
		{
			case LOCAL_BACKUP:                                          // backup in local folder
				// getBackupDate returns either a date text or the file_not_found string; in the
				// latter case the dialog only shows that message and has no Yes button.
				String backupDate = fw.getBackupDate();
				if(!backupDate.equals(getResources().getString(R.string.file_not_found)))
				{
					builder.setMessage(backupDate + "\n\n" + getResources().getString(R.string.data_lost));
					builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(fw.loadBackUp())
							{
								Toast.makeText(context, context.getResources().getString(R.string.backup_is_loaded), Toast.LENGTH_SHORT).show();
								viewMode = MODE_LIST;
								setView(FULL);
							}
						}
					});
				}
				else builder.setMessage(backupDate);
				break;
			case CLOUD_BACKUP:
				builder.setMessage("\n" + getResources().getString(R.string.data_lost));
				builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The picked document's URI comes back in onActivityResult under
						// LOAD_BACKUP.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("text/plain");
						startActivityForResult(intent, StatFields.LOAD_BACKUP);
					}
				});
				break;
		}
		builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Modes nest through fall-through. FULL reloads folders, parameters and theme, then does what
	 * SWITCH_MODE does. SWITCH_MODE shows either the list or the pager and refreshes the menu.
	 * SWITCH_FOLDER rebuilds the tab strip, then does what SMALL does. SMALL only rebuilds the
	 * record view for the current mode.
	 */
	private void setView(int mode)                           //  set view in different modes
	{
		switch (mode)
		{
			case FULL:                                           // case start work
				// The folder list is read from storage again, discarding the saved positions held
				// in memory.
				folderList = fw.getFolderList();                 // get folder list from files
				if(folderList.isEmpty())
				{
					folder = new Folder(" ");
					curFolder = -1;
					Toast toast = Toast.makeText(this, getResources().getString(R.string.new_folder), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					// Finds the last folder by name: with [A, B, C] and lastFolder "B" the loop
					// stops at 1; with "Z" it runs to 3, which resets to 0.
					curFolder = 0;
					for (FolderData fd : folderList)
						if (fd.name.equals(pw.lastFolder)) break;
						else curFolder++;
					if(curFolder >= folderList.size()) curFolder = 0;
					pw.lastFolder = folderList.get(curFolder).name;
					folder = fw.loadFolder(pw.lastFolder);
				}
				pw.loadParam();
				// The theme is set before any adapter below is created.
				skin.setTheme(pw.bgrTheme, pw.getFontSize(), pw.folderWidth);
				LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
				recyclerViewList.setLayoutManager(llm);
				DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,llm.getOrientation());
				dividerItemDecoration.setDrawable(divider);
				// Each full reload replaces the divider of the one before.
				while(recyclerViewList.getItemDecorationCount() > 0) recyclerViewList.removeItemDecorationAt(0);
				recyclerViewList.addItemDecoration(dividerItemDecoration);
				viewPager.setPageMargin(pad);
				viewPager.setPadding(pad, pad, pad,0);
				linearLayoutAll.setBackgroundColor(foregroundColor);
				recyclerViewFolder.setBackgroundColor(backgroundColor);                 //fill RecyclerView of folders
				recyclerViewFolder.setAdapter(new AdapterFolder());
				// Position 0 is already visible, so no scroll is needed.
				if(curFolder > 0) recyclerViewFolder.scrollToPosition(curFolder);
				// fall through
			case SWITCH_MODE:                                                           // case of changing strategy of work
				switch (viewMode)
				{
					case MODE_LIST:
						// null restores the theme's default up arrow; pager mode uses the to_list
						// icon instead.
						if (actionBar != null) actionBar.setHomeAsUpIndicator(null);
						viewPager.setVisibility(View.GONE);                              //ViewPager hide
						recyclerViewList.setAdapter(new AdapterList());                  //RecyclerView visible and fill
						recyclerViewList.setVisibility(View.VISIBLE);
						recyclerViewList.scrollToPosition(numCurRecord);
						break;
					case MODE_PAGER:
						if (actionBar != null) actionBar.setHomeAsUpIndicator(R.mipmap.to_list);
						recyclerViewList.setVisibility(View.GONE);
						// A new adapter is created each time, so the page count and contents are
						// read from the current folder.
						viewPager.setAdapter(new AdapterPager());
						viewPager.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(numCurRecord);
						break;
				}
				invalidateOptionsMenu();                                  // go to onCreateOptionsMenu(Menu menu)
				break;
			case SWITCH_FOLDER:                              // case of changing folder
				recyclerViewFolder.setAdapter(new AdapterFolder());
				// The scroll keeps the selected tab visible.
				recyclerViewFolder.scrollToPosition(curFolder);
				// fall through
			case SMALL:
				// New adapters are built instead of notifying the old ones, so deletions and edits
				// show up in full.
				switch (viewMode)
				{
					case MODE_LIST:
						recyclerViewList.setAdapter(new AdapterList());
						recyclerViewList.scrollToPosition(numCurRecord);
						break;
					case MODE_PAGER:
						viewPager.setAdapter(new AdapterPager());
						viewPager.setCurrentItem(numCurRecord);
						break;
				}
				break;
		}
	}

	/**
	 * One TextView tab per folderList entry; tapping a tab switches folders and a long press
	 * deletes that folder.
	 */
	class AdapterFolder extends RecyclerView.Adapter<AdapterFolder.ViewHolder> // RecyclerView adapter for folder list
	{
		class ViewHolder extends RecyclerView.ViewHolder
		{

			final TextView nameView;
			ViewHolder(TextView v)
			{
				super(v);
				nameView = v;
				nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				nameView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int position = getAdapterPosition();
						if(position < folderList.size())
						{
							// The old folder's position is saved, the tapped folder is loaded, and
							// its own saved position is restored.
							folderList.get(curFolder).pos = numCurRecord;                 // save position in folder
							curFolder = position;                                         // select folder
							numCurRecord = folderList.get(curFolder).pos;
							pw.lastFolder = folderList.get(curFolder).name;
							folder = fw.loadFolder(pw.lastFolder);
							setView(SWITCH_FOLDER);
						}
					}
				});
				nameView.setOnLongClickListener(new View.OnLongClickListener() // listener RecyclerView for delete folder
				{
					@Override
					public boolean onLongClick(View view)
					{
						// A long press asks whether to delete the folder at this position.
						if(getAdapterPosition() < folderList.size()) delFolder(getAdapterPosition());
						return true;
					}
				});
			}
		}
		@Override
		public AdapterFolder.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Tabs have the fixed width folderWidth and fill the strip's height.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(folderWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(1, (int) Skin.dens, 1, 0);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(param);
			tv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_v_5dp, null), ResourcesCompat.getDrawable(getResources(), R.drawable.divider_h_9dp, null),null,ResourcesCompat.getDrawable(getResources(), R.drawable.divider_h_9dp, null));
			return new ViewHolder(tv);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			holder.nameView.setText(folderList.get(position).name);
			// The tab whose name equals pw.lastFolder is drawn as active; the others are drawn as
			// passive.
			if(folderList.get(position).name.equals(pw.lastFolder))
			{
				holder.nameView.setBackground(bgrFolderActive);
				holder.nameView.setTextColor(textColorActive);
			}
			else
				{
					holder.nameView.setBackground(bgrFolderPassive);
					holder.nameView.setTextColor(textColorPassive);
				}
		}

		@Override
		public int getItemCount()
		{
			return folderList.size();
		}

	}

	class AdapterList extends RecyclerView.Adapter<AdapterList.ViewHolder>        // RecyclerView adapter for record list
	{
		class ViewHolder extends RecyclerView.ViewHolder
		{
			final MyLinearLayout listNameLayout;
			ViewHolder(MyLinearLayout v)
			{
				super(v);
				listNameLayout = v;
				listNameLayout.setOnLongClickListener(new View.OnLongClickListener()                           // RecyclerView - delete record
				{
					@Override
					public boolean onLongClick(View view)
					{
						// A long press asks whether to delete the record at this row.
						delCurRecord(getAdapterPosition());
						return true;
					}
				});
				listNameLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// A tap opens this record as a page in the pager.
						numCurRecord = getAdapterPosition();
						viewMode = MODE_PAGER;
						setView(SWITCH_MODE);
					}
				});
			}
		}

		@Override
		public AdapterList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			MyLinearLayout ll = new MyLinearLayout(context);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.list_rec_bgr, null));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(param);
			ll.setClickable(true);
			return new ViewHolder(ll);
		}

		@Override
		public void onBindViewHolder(AdapterList.ViewHolder holder, int position)
		{
			// The row's listNameView shows the record name.
			holder.listNameLayout.listNameView.setText(folder.recordsList.get(position).getRecordName());
		}

		@Override
		public int getItemCount()
		{
			// With no folders, the placeholder folder shows no rows.
			if(folderList == null || folderList.isEmpty()) return 0;

			return folder.recordsList.size();
		}
	}

	/**
	 * Builds one page per record, showing its counter, name and items.
	 */
	class AdapterPager extends PagerAdapter                                           // ViewPager adapter
	{

		@Override
		public int getCount()
		{
			return folder.recordsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page's key object is the view that instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.adapter_view_pager, container, false);
			LinearLayout linearLayoutPagerScroll = v.findViewById(R.id.linearLayoutPagerScroll);
			TextView textViewPagerNumber = v.findViewById(R.id.textViewPagerNumber);
			textViewPagerNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textViewPagerNumber.setPadding(0,pad/2,pad,pad/2);
			// The counter is 1-based: position 0 of 5 records reads "1 / 5".
			textViewPagerNumber.setText((position + 1) + " / " + folder.recordsList.size());
			textViewPagerNumber.setTextColor(textColorActive);
			final TextView textViewPagerName = v.findViewById(R.id.textViewPagerName);
			textViewPagerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*1.2f);
			textViewPagerName.setPadding(pad,pad/2,pad,pad/2);
			textViewPagerName.setText(folder.recordsList.get(position).name);
			textViewPagerName.setTextColor(textColorActive);
			textViewPagerName.setOnLongClickListener(new View.OnLongClickListener()       // copy string to clipboard
			{
				@Override
				public boolean onLongClick(View v)
				{
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("",textViewPagerName.getText().toString());
					clipboard.setPrimaryClip(clip);
					Toast toast = Toast.makeText(ActivityMain.this, getResources().getString(R.string.in_clipboard), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, lineV*2);
					toast.show();
					return true;
				}
			});
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(pad/2,0,0,pad);
			// Each item becomes a TextView that copies its text on long press, wrapped according
			// to its type.
			for(final RecordsItem recordsItem: folder.recordsList.get(position).recordsItemList)
			{
				final TextView textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textView.setTextColor(textColorActive);
				textView.setText(recordsItem.content);
				textView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("", textView.getText().toString());
						clipboard.setPrimaryClip(clip);
						Toast toast = Toast.makeText(ActivityMain.this, getResources().getString(R.string.in_clipboard), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, lineV*2);
						toast.show();
						return true;
					}
				});
				switch (recordsItem.type)
				{
					case "|TEXT":
						// Empty text items are skipped.
						if(!recordsItem.content.isEmpty())
						{
							textView.setLayoutParams(param);
							textView.setGravity(Gravity.CENTER_VERTICAL);
							linearLayoutPagerScroll.addView(textView);
						}
						break;
					case "|PHONE":
					case "|MAIL":
					case "|LINK":
						// Phone, mail and link items get an action button beside the text; rows
						// with empty content are not added.
						RecordItemLayout rll = new RecordItemLayout(recordsItem.type, textView, recordsItem.content);
						rll.setLayoutParams(param);
						rll.setGravity(Gravity.CENTER_VERTICAL);
						if (!recordsItem.content.isEmpty()) linearLayoutPagerScroll.addView(rll);
						break;
					case "|SOUND":
						File soundFile;
						// Shows the file name up to its first dot, so "memo.3gp" shows "memo". The
						// row is always added, and a missing file turns its text colorDarkRed.
						textView.setText(recordsItem.content.split("\\.")[0]);
						RecordItemLayout rls = new RecordItemLayout(recordsItem.type, textView, recordsItem.content);
						rls.setLayoutParams(param);
						rls.setGravity(Gravity.CENTER_VERTICAL);
						linearLayoutPagerScroll.addView(rls);
						soundFile = new File(SOUND_DIR, recordsItem.content);
						if(!soundFile.exists()) textView.setTextColor(colorDarkRed);
						break;
				}
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
	}

	/**
	 * Row that puts the text on the left, taking the remaining width through weight 1, and a
	 * square action button of size lineV on the right.
	 */
	class RecordItemLayout extends LinearLayout
	{
		RecordItemLayout(String type, TextView textView, final String content)                           // row of text with action button
		{
			super(ActivityMain.this.context);
			LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setOrientation(HORIZONTAL);
			setLayoutParams(param);
			setPadding(pad/2,0,pad,0);
			ImageButton ib = new ImageButton(ActivityMain.this.context);
			ib.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.but_bgr, null));
			// The button icon is chosen by item type.
			ib.setImageDrawable(new DrawBmp(context).getPictureDrawable(type, false));
			LayoutParams layoutParams = new LayoutParams(lineV, lineV);
			ib.setLayoutParams(layoutParams);
			LayoutParams layoutParams2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams2.weight = 1;
			textView.setLayoutParams(layoutParams2);
			addView(textView);
			switch (type)
			{
				case "|PHONE":
					// A tap dials the number through tel:, and a long press opens messaging
					// through smsto:.
					ib.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("tel:" + content));
							// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
							// the application context, which is not an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					ib.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("smsto:" + content));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return true;
						}
					});
					break;
				case "|MAIL":
					ib.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("mailto:" + content));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					break;
				case "|LINK":
					ib.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String httpLink = (content.startsWith("https://") || content.startsWith("http://"))
								? content : "http://" + content;
							intent.setData(Uri.parse(httpLink));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					break;
				case "|SOUND":
					ib.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Each tap builds a new dialog and stores it, so onStop cancels the
							// latest one.
							playDlg = playDialog(content);
							if(playDlg != null) playDlg.show();
						}
					});
					break;
			}
			addView(ib);
		}
	}

	/**
	 * Saves the backup in the background; the Boolean argument asks for the saved file to be
	 * shared afterwards.
	 */
	private class AsyncSaveBackup extends AsyncTask<Boolean, Void, Boolean>                 //  ASync save backup
	{

		boolean saveCloud;
		@Override
		protected Boolean doInBackground(Boolean... booleans)
		{
			// The flag is kept for onPostExecute, which runs on the UI thread.
			saveCloud = booleans[0];
			return fw.saveBackUp();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// The progress dialog is closed whatever the result.
			if(progressDialog != null) progressDialog.cancel();
			if(result)
			{
				Toast.makeText(context, context.getResources().getString(R.string.backup_is_saved), Toast.LENGTH_SHORT).show();
				if (saveCloud)
				{
					// The shared file is the fixed-name backup in BACKUP_DIR. FileProvider turns
					// it into a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the chosen
					// app read it.
					File file = new File(BACKUP_DIR, StatFields.BACKUP_FILE_NAME);
					if (file.exists())
					{
						Uri fileUri = FileProvider.getUriForFile(context, "com.alex.mynotes.file_provider", file);
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						startActivity(Intent.createChooser(sendIntent, StatFields.BACKUP_FILE_NAME));
					}
					else Toast.makeText(context, context.getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
				}
			}
			else Toast.makeText(context, context.getResources().getString(R.string.file_write_error), Toast.LENGTH_SHORT).show();
		}
	}
}
