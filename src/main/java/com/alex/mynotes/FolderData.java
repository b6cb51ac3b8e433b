/*
 * Holds one folder's file name, with pos starting at zero.
 */
package com.alex.mynotes;

class FolderData {
    String name;
    int pos;
    FolderData(String name){
        this.name = name;
        this.pos = 0;
    }
}
