/*
 * Stores notes as one plain-text file per folder in app-specific external storage, with sound
 * files kept in a separate directory. Folder files hold records written by getStringFromRecord,
 * and loadFolder with getRecordFromString reads them back; each record is closed by an END_RECORD
 * line. saveBackUp joins every folder file and sound file into one backup file with a marker line
 * after each, and reWriteBase splits such a stream back into temporary directories before
 * replacing the live ones. The directory fields are static and set by the constructor, so a
 * FileWork must exist before any code reads them. Failures are shown to the user as Toast messages
 * and returned as false, null or an empty result.
 */
package com.alex.mynotes;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class FileWork {
    /**
     * Static, so every instance and any code reading them shares the paths set by the most recent
     * constructor.
     */
    static File BACKUP_DIR, TEMP_SOUND_DIR, SOUND_DIR;
    private static File TEMP_BASE_DIR, FOLDERS_DIR;

    private final Context context;

    FileWork(Context context){
        this.context = context;
        // getExternalFilesDir gives a per-app directory on external storage and creates it when it
        // can; several methods still check their directory through mkDirError or isDirectory.
        BACKUP_DIR = this.context.getExternalFilesDir("/backupDir");
        TEMP_BASE_DIR = this.context.getExternalFilesDir("/tempDir");
        FOLDERS_DIR = this.context.getExternalFilesDir("/myNotesBase");
        SOUND_DIR = this.context.getExternalFilesDir("/soundDir");
        TEMP_SOUND_DIR = this.context.getExternalFilesDir("/tempSoundDir");
    }

    /**
     * Returns true on failure, the reverse of a success flag. It returns false when the directory
     * already exists or mkdir created it, and true after showing an error Toast naming the path.
     * mkdir creates only the last level, so the parent must already exist.
     */
    private boolean mkDirError(File dir) {
        if(!dir.exists()){
            if(!dir.mkdir()){
                Toast.makeText(context, this.context.getResources().getString(R.string.folder_error) + "\n" + dir.toString(),Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one FolderData per file in the folders directory, sorted by name ignoring case, so
     * "apple" comes before "Banana". Returns an empty list when the directory cannot be made or
     * holds nothing.
     */
    ArrayList<FolderData> getFolderList() {
        ArrayList<FolderData> list = new ArrayList<>();
        String[] items;
        if (mkDirError(FOLDERS_DIR)) return list;
        if (FOLDERS_DIR.isDirectory()) {
            items = FOLDERS_DIR.list();
            if (items.length == 0) return list;
            //noinspection NullableProblems
            Arrays.sort(items, new Comparator<String>() {
                public int compare(String name1, String name2) {
                    return name1.compareToIgnoreCase(name2);
                }
            });
            for (String s : items) {
                list.add(new FolderData(s));
            }
        }
        return list;
    }

    /**
     * Deletes the folder file and returns the names of sound files its records referenced, so the
     * caller can remove them too. The folder is loaded before the delete because the names come
     * from its content. Returns null when the name is not an existing plain file or the delete
     * fails.
     */
    ArrayList<String> delFolder(String name) {
        if (mkDirError(FOLDERS_DIR)) return null;
        File file = new File(FOLDERS_DIR, name);
        if (file.exists() && file.isFile()) {
            ArrayList<String> ret = new ArrayList<>();
            Folder folder = loadFolder(name);
            for(Record item:folder.recordsList){
                for(RecordsItem val:item.recordsItemList){
                    if(val.type.equals("|SOUND")) ret.add(val.content);
                }
            }
            if (!file.delete()) return null;
            return ret;
        } else return null;
    }

    /**
     * An empty oldName creates a new folder file holding a single newline; any other oldName is
     * renamed. In both cases a newName already in use is refused, so an existing folder is never
     * overwritten.
     */
    boolean editFolderName(String oldName, String newName) {
        if (mkDirError(FOLDERS_DIR)) return false;
        File newFile = new File(FOLDERS_DIR, newName);
        if (newFile.exists()) {
            Toast.makeText(context,context.getResources().getString(R.string.name_exist), Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            if (oldName.isEmpty()) {
                BufferedWriter writer = new BufferedWriter(new FileWriter(newFile));
                writer.newLine();
                writer.flush();
                writer.close();
            } else {
                File oldFile = new File(FOLDERS_DIR, oldName);
                if (!oldFile.renameTo(newFile)) {
                    Toast.makeText(context, context.getResources().getString(R.string.file_rename_error), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_write_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reconciles sound files with the |SOUND items of every folder. Each file in the sound
     * directory takes one matching name out of the referenced list; files with no match are
     * deleted, and whatever stays in the list is referenced but has no file. Example: references
     * [a, b] and files [a, c] make c unused and deleted and leave b missing, so the report gives
     * one unused, one missing and the deleted count. Returns an empty string when both sets are
     * empty.
     */
    String checkSoundFile() {
        ArrayList<String> soundList = new ArrayList<>();
        String[] fileNames = FOLDERS_DIR.list();
        for (String item : fileNames) {
            Folder folder = loadFolder(item);
            for (Record record : folder.recordsList) {
                for (RecordsItem recordsItem : record.recordsItemList) {
                    if (recordsItem.type.equals("|SOUND"))
                        soundList.add(recordsItem.content);
                }
            }
        }
        fileNames = SOUND_DIR.list();
        ArrayList<String> unusedFiles = new ArrayList<>();
        for (String item : fileNames) {
            // ArrayList.remove(Object) takes out one occurrence and reports whether it found one.
            if (!soundList.remove(item)) {
                unusedFiles.add(item);
            }
        }
        if (!unusedFiles.isEmpty()) {
            int counter = 0;
            for (String item : unusedFiles) {
                File file = new File(SOUND_DIR, item);
                if (file.isFile()) {
                    if (file.delete())
                        counter++;
                }
            }
            if (soundList.isEmpty()) {
                return context.getResources().getString(R.string.no_sound_item) + " (" + unusedFiles.size() + ")" + "\n" + context.getResources().getString(R.string.num_del_file) + counter;
            } else {
                return context.getResources().getString(R.string.no_sound_item) + " (" + unusedFiles.size() + ")" + "\n"
                        + context.getResources().getString(R.string.no_sound_file) + " (" + soundList.size() + ")" + "\n"
                        + context.getResources().getString(R.string.num_del_file) + counter;
            }
        }
        if (!soundList.isEmpty())
            return context.getResources().getString(R.string.no_sound_file) + " (" + soundList.size() + ")";
        return "";
    }

    /**
     * Returns true on failure. It stops at the first entry that is not a plain file or cannot be
     * deleted, and entries handled before it stay deleted. An empty directory returns false.
     */
    boolean cleanFolderError(File dir) {
        File file;
        String[] listFiles = dir.list();
        for (String listFile : listFiles) {
            file = new File(dir, listFile);
            if (file.isFile()) {
                if (!file.delete())
                    return true;
            } else
                return true;
        }
        return false;
    }

    /**
     * Reads only the first line of the saved backup, which saveBackUp writes as BACKUP_FILE_NAME
     * followed by the save time in milliseconds. That time is formatted in the default locale on
     * two lines, date then time. A missing file yields the not-found message, and any other read
     * or parse problem yields an empty string.
     */
    String getBackupDate() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(BACKUP_DIR, StatFields.BACKUP_FILE_NAME)));
            String header = reader.readLine();
            reader.close();
            // A null header means an empty file; it is rejected with a Toast, as is a first line
            // from some other file.
            if (header == null || !header.startsWith(StatFields.BACKUP_FILE_NAME)) {
                Toast.makeText(context, context.getResources().getString(R.string.not_backup_file), Toast.LENGTH_LONG).show();
                return "";
            }
            long millis;
            try{
                // For a header "my_notes_backup.txt1700000000000" this parses 1700000000000.
                millis = Long.parseLong(header.substring(StatFields.BACKUP_FILE_NAME.length()));
            } catch (NumberFormatException e) {
                return "";
            }
            Date date = new Date();
            date.setTime(millis);
            return new SimpleDateFormat("dd MMMM yyyy\nHH:mm:ss", Locale.getDefault()).format(date);
        } catch (FileNotFoundException e) {
            return context.getResources().getString(R.string.file_not_found);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads bytes up to and including the newline, so writing the result back reproduces the line.
     * Returns null only when the stream ends before any byte is read, so a blank line still yields
     * one byte. A read error is thrown to the caller, not taken for the end of the stream.
     */
    private byte[] readLine(InputStream inputStream) throws IOException {
        int size;
        byte[] ret = null;
        ArrayList<Integer> temp = new ArrayList<>();
        int symbol;
        while (true) {
            symbol = inputStream.read();
            // A newline or the end of the stream ends the line, and only the newline is kept.
            if (!(symbol == '\n' || symbol < 0)) {
                temp.add(symbol);
            } else {
                if (symbol < 0 && temp.isEmpty()) return null;
                if (symbol >= 0) temp.add(symbol);
                break;
            }
        }
        size = temp.size();
        ret = new byte[size];
        for (int i = 0; i < size; i++) {
            // read returns 0 to 255, and the narrowing cast maps values above 127 back to negative
            // bytes, so 255 becomes -1, which is the original byte.
            ret[i] = (byte) (int) temp.get(i);
        }
        return ret;
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved first. The
     * appended separator stops a sibling such as tempDir2 from matching tempDir, and the directory
     * itself does not count as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    /**
     * Restores notes from a backup stream in two phases. First, every line after the header is
     * appended to a scratch file; each END_FOLDER or END_SOUND marker line renames that file to
     * the name after the marker, in the temporary folder or sound directory, and opens a new
     * scratch file. Only after the whole stream has been parsed are the live folder and sound
     * directories emptied and the temporary files moved into them, so a bad header or a rename or
     * path failure during parsing leaves the live notes untouched.
     */
    private boolean reWriteBase(InputStream inputStream) {
        if (mkDirError(TEMP_BASE_DIR)) return false;
        // Both temporary directories are emptied first so that leftovers from an earlier restore
        // are not moved into the live ones.
        if (cleanFolderError(TEMP_BASE_DIR)) return false;
        if (cleanFolderError(TEMP_SOUND_DIR)) return false;
        String fileName, str, header;
        byte[] line;
        try {
            line = readLine(inputStream);
            // trim strips the newline that readLine keeps, before the prefix check.
            header = line == null ? "" : new String(line).trim();
            if (header.startsWith(StatFields.BACKUP_FILE_NAME)) {
                FileOutputStream fOut;
                // Scratch file that collects the bytes of the current entry until its marker line
                // names it.
                File file = new File(TEMP_BASE_DIR, "tempFileName");
                fOut = new FileOutputStream(file);
                int thisLine;
                while (true) {
                    line = readLine(inputStream);
                    if (line == null) break;
                    str = new String(line);
                    // readLine keeps each line whole, so a line starting with END_FOLDER or
                    // END_SOUND ends an entry; every other line is copied byte for byte.
                    if (line.length == 0) thisLine = 3;
                    else if (str.startsWith(StatFields.END_FOLDER)) thisLine = 1;
                    else if (str.startsWith(StatFields.END_SOUND)) thisLine = 2;
                    else thisLine = 0;
                    switch (thisLine) {
                        case 1:
                            // The scratch file is closed before the rename so that all its bytes
                            // are on disk under the new name.
                            fOut.flush();
                            fOut.close();
                            // Trimming keeps the line's newline out of the name.
                            fileName = str.substring(StatFields.END_FOLDER.length()).trim();
                            File fileN = new File(TEMP_BASE_DIR, fileName);
                            // Rejects names that would land outside the temporary folder
                            // directory, such as "../x", before anything is renamed.
                            if (!isInsideDir(TEMP_BASE_DIR, fileN)) {
                                Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            if (!file.renameTo(fileN)) {
                                Toast.makeText(context, context.getResources().getString(R.string.file_rename_error), Toast.LENGTH_LONG).show();
                                return false;
                            } else {
                                // A fresh scratch file under the same fixed name receives the next
                                // entry.
                                file = new File(TEMP_BASE_DIR, "tempFileName");
                                fOut = new FileOutputStream(file);
                            }
                            break;
                        case 2:
                            fOut.flush();
                            fOut.close();
                            // Sound entries are also collected in the scratch file in the
                            // temporary folder directory; they reach the temporary sound directory
                            // only through the rename.
                            fileName = str.substring(StatFields.END_SOUND.length()).trim();
                            File fileS = new File(TEMP_SOUND_DIR, fileName);
                            if (!isInsideDir(TEMP_SOUND_DIR, fileS)) {
                                Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            if (!file.renameTo(fileS)) {
                                Toast.makeText(context, context.getResources().getString(R.string.file_rename_error), Toast.LENGTH_LONG).show();
                                return false;
                            } else {
                                file = new File(TEMP_BASE_DIR, "tempFileName");
                                fOut = new FileOutputStream(file);
                            }
                            break;
                        case 3:
                            break;
                        default:
                            fOut.write(line);
                            break;
                    }
                }
                // Bytes after the last marker belong to no entry, so the leftover scratch file is
                // discarded. It exists even when empty, because a new one is opened after every
                // marker.
                if (file.exists()) {
                    if (!file.delete())
                        Toast.makeText(context, context.getResources().getString(R.string.file_delete_error), Toast.LENGTH_LONG).show();
                }
                inputStream.close();
                fOut.flush();
                fOut.close();
                // The live directories are cleared only at this point, after parsing has
                // succeeded; a failure here or during the moves below can leave them partly
                // replaced.
                if (cleanFolderError(FOLDERS_DIR)) {
                    Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
                    return false;
                }
                if (cleanFolderError(SOUND_DIR)) {
                    Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
                    return false;
                }
                if(TEMP_BASE_DIR.isDirectory()) {
                    File fName;
                    // Moves each restored file into the live directory under the same name; the
                    // first failed rename stops the restore and returns false.
                    for (String filen : TEMP_BASE_DIR.list()) {
                        File item = new File(TEMP_BASE_DIR, filen);
                        fName = new File(FOLDERS_DIR, filen);
                        if (!item.renameTo(fName)) {
                            Toast.makeText(context, context.getResources().getString(R.string.file_rename_error), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    if(TEMP_SOUND_DIR.isDirectory()) {
                        File fNameS;
                        for (String filen : TEMP_SOUND_DIR.list()) {
                            File item = new File(TEMP_SOUND_DIR, filen);
                            fNameS = new File(SOUND_DIR, filen);
                            if (!item.renameTo(fNameS)) {
                                Toast.makeText(context, context.getResources().getString(R.string.file_rename_error), Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }
                    }
                    else return false;
                }
                else return false;
            } else {
                Toast.makeText(context,context.getResources().getString(R.string.not_backup_file), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Restores from a user-chosen document through the ContentResolver; openInputStream can return
     * null, which is reported as a read error.
     */
    boolean loadBackUp(Uri uri) {
        InputStream inputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Toast.makeText(context, context.getResources().getString(R.string.file_read_error), Toast.LENGTH_LONG).show();
                return false;
            }
            boolean result = reWriteBase(inputStream);
            inputStream.close();
            return result;
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_read_error), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Restores from the backup file that saveBackUp writes in the backup directory; a missing file
     * shows the not-found message.
     */
    boolean loadBackUp() {
        try {
            InputStream fIn = new FileInputStream(new File(BACKUP_DIR, StatFields.BACKUP_FILE_NAME));
            boolean result = reWriteBase(fIn);
            fIn.close();
            return result;
        } catch (FileNotFoundException e) {
            Toast.makeText(context,context.getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
            return false;
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_read_error), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Overwrites the single backup file. It writes a header line of BACKUP_FILE_NAME plus the
     * current time in milliseconds, then each folder file in case-insensitive name order followed
     * by an END_FOLDER marker line with its name, then each sound file with an END_SOUND marker
     * line. reWriteBase reads this layout back. When there are no folders it returns false and
     * writes nothing.
     */
    boolean saveBackUp() {
        String[] list;
        byte[] buffer;
        String separator = "\n";
        if (mkDirError(FOLDERS_DIR)) return false;
        if (mkDirError(BACKUP_DIR)) return false;
        if (mkDirError(SOUND_DIR)) return false;
        if (FOLDERS_DIR.isDirectory()) {
            list = FOLDERS_DIR.list();
            //noinspection NullableProblems
            Arrays.sort(list, new Comparator<String>() {
                public int compare(String name1, String name2) {
                    return (name1.compareToIgnoreCase(name2));
                }
            });
            if (list.length == 0) return false;
            FileOutputStream fOut;
            InputStream inputStream;
            try {
                fOut = new FileOutputStream(new File(BACKUP_DIR, StatFields.BACKUP_FILE_NAME));
                fOut.write((StatFields.BACKUP_FILE_NAME + System.currentTimeMillis() + separator).getBytes());
                for (String itemName : list) {
                    inputStream = new FileInputStream(new File(FOLDERS_DIR, itemName));
                    while (true) {
                        // readLine keeps each newline, so writing its chunks in order copies the
                        // file byte for byte, sound data included.
                        buffer = readLine(inputStream);
                        if (buffer != null)
                            fOut.write(buffer);
                        else break;
                    }
                    // The leading newline puts the marker on its own line even when the file does
                    // not end with one, because reWriteBase recognises markers only at the start
                    // of a line.
                    buffer = ("\n" + StatFields.END_FOLDER + itemName + separator).getBytes();
                    fOut.write(buffer);
                    inputStream.close();
                }
                if (SOUND_DIR.isDirectory()) {
                    list = SOUND_DIR.list();
                    if(list.length != 0) {
                        for (String itemName : list) {
                            inputStream = new FileInputStream(new File(SOUND_DIR, itemName));
                            while (true) {
                                buffer = readLine(inputStream);
                                if (buffer != null)
                                    fOut.write(buffer);
                                else break;
                            }
                            buffer = ("\n" + StatFields.END_SOUND + itemName + separator).getBytes();
                            fOut.write(buffer);
                            inputStream.close();
                        }
                    }
                }
                else return false;
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
                return false;
            }
        } else return false;
        return true;
    }

    /**
     * Overwrites the folder's file with its records sorted by getRecordName, ignoring case. The
     * sort works on a copy, so the folder's own list keeps its order. Records that
     * getStringFromRecord turns into an empty string are skipped, and each written record is
     * followed by an END_RECORD line.
     */
    void saveFolder(Folder folder) {
        if (mkDirError(FOLDERS_DIR)) return;
        File file = new File(FOLDERS_DIR, folder.name);
        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            String record;
            ArrayList<Record> records = new ArrayList<>(folder.recordsList.size());
            records.addAll(folder.recordsList);
            //noinspection NullableProblems
            Collections.sort(records, new Comparator<Record>() {
                public int compare(Record record1, Record record2) {
                    return (record1.getRecordName().compareToIgnoreCase(record2.getRecordName()));
                }
            });
            for (Record item : records) {
                record = getStringFromRecord(item);
                if (!record.isEmpty()) {
                    writer.write(record);
                    writer.write(StatFields.END_RECORD);
                    writer.newLine();
                }
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_write_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses a folder file line by line: trimmed lines are gathered until a line equal to
     * END_RECORD, and the gathered text becomes one record. Lines after the last END_RECORD are
     * dropped. A missing or unreadable file shows a Toast and returns the folder with whatever
     * records were read so far, possibly none.
     */
    Folder loadFolder(String name) {
        BufferedReader reader;
        File file = new File(FOLDERS_DIR, name);
        String separator = "\n";
        Folder folder = new Folder(name);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            reader = new BufferedReader(new FileReader(file));
            while (true) {
                line = reader.readLine();
                if (line == null) break;
                // Trimming lets the END_RECORD test match despite surrounding spaces, and it also
                // strips leading and trailing spaces from every content line.
                line = line.trim();
                if (line.equals(StatFields.END_RECORD)) {
                    folder.addRecord(getRecordFromString(sb.toString()));
                    sb = new StringBuilder();
                } else {
                    sb.append(line).append(separator);
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(context, file.getName() + "\n" + context.getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_read_error),Toast.LENGTH_LONG).show();
        }
        return folder;
    }

    /**
     * Serialises a record as pairs of lines, a value followed by its tag: the name with |NAME
     * first, then each item with its type. Example: the name "Shop" and a |TEXT item "milk" give
     * "Shop\n|NAME\nmilk\n|TEXT\n". Empty values are left out, and a record with nothing left
     * becomes "", which saveFolder skips.
     */
    String getStringFromRecord(Record record) {
        StringBuilder sb = new StringBuilder();
        String separator = "\n";
        boolean isEmptyRecord = true;
        if (!record.name.isEmpty()) {
            sb.append(record.name).append(separator).append("|NAME").append(separator);
            isEmptyRecord = false;
        }
        for (RecordsItem item : record.recordsItemList) {
            if (!item.content.isEmpty()) {
                sb.append(item.content).append(separator).append(item.type).append(separator);
                isEmptyRecord = false;
            }
        }
        if(isEmptyRecord) return "";
        return sb.toString();
    }

    /**
     * Reverses getStringFromRecord: lines are gathered until a tag line, and the gathered text,
     * trimmed, becomes the name or an item of that type. Multi-line values survive because inner
     * lines stay joined by newlines, so "a\nb\n|TEXT" gives the item "a\nb". An unknown tag line
     * is treated as content, and text after the last tag is dropped.
     */
    Record getRecordFromString(String string) {
        String[] array = string.split("\n");
        Record record = new Record();
        StringBuilder sb = new StringBuilder();
        for (String item : array) {
            switch (item) {
                case "|NAME":
                    record.name = sb.toString().trim();
                    sb = new StringBuilder();
                    break;
                case "|TEXT":
                case "|PHONE":
                case "|MAIL":
                case "|LINK":
                case "|SOUND":
                    String str = sb.toString().trim();
                    // Empty values are skipped, matching getStringFromRecord, which never writes
                    // them.
                    if (!str.isEmpty())
                        record.addRecordItem(item, str);
                    sb = new StringBuilder();
                    break;
                default:
                    sb.append(item);
                    sb.append("\n");
            }
        }
        return record;
    }

}
