/*
 * Holds a named folder's records in a list that loadFolder fills and saveFolder writes out.
 * Callers edit records by index, and removing one hands back the sound file names that record
 * referenced.
 */
package com.alex.mynotes;

import java.util.ArrayList;

class Folder {
    String name;
    final ArrayList<Record> recordsList;

    Folder(String name) {
        this.name = name;
        this.recordsList = new ArrayList<>();
    }

    void addRecord(Record record) {
        this.recordsList.add(record);
    }

    /**
     * Returns null when pos is past the end. pos must not be negative, because ArrayList.get would
     * then throw.
     */
    ArrayList<String> delRecord(int pos) {
        ArrayList<String> ret;
        if (pos < this.recordsList.size()) {
            ret = new ArrayList<>();
            Record record = this.recordsList.get(pos);
            for(RecordsItem item:record.recordsItemList){
                if(item.type.equals("|SOUND")) ret.add(item.content);
            }
            Record rec = this.recordsList.remove(pos);
            if(rec != null) return ret;
        }
        return null;
    }

    void setRecord(int pos, Record record) {
        if (pos < this.recordsList.size()) {
            this.recordsList.set(pos, record);
        }
    }
}
