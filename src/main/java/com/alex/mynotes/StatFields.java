package com.alex.mynotes;

//Статические поля и константы классов программы
class StatFields {
    //Статические поля активностей
    //Режим формы редактирования
    static final int ADD_RECORD=101;
    static final int EDIT_RECORD=102;
    static final int SETTING=103;//Форма настроек
    //Поля редактирования записи
    static final String EDIT_TYPE_WORK="editTypeWork";
    static final String EDIT_RECORD_STRING="editRecordString";
    static final String EDIT_BACK_TO_MAIN_DATA="editBackToMainData";

    //Файл для сохранения и/или восстановления
    static final String BACKUP_FILE_NAME="my_notes_backup.txt";
    //Файл для временной записи аудио
    static final String TMP_SOUND_FILE_NAME="temp_sound";
    //Шаблоны используемые в функциях
    static final String NEW_LINE="\n";
    /**
     * These markers start with "|", so splitting on ITEM_DIVIDER_R leaves an empty first part:
     * "|NAME" gives "" and "NAME".
     */
    static final String END_RECORD="|rec";
    static final String END_FOLDER="|folder=";
    /**
     * Regex form of "|" for String.split; a bare "|" would match the empty string.
     */
    static final String ITEM_DIVIDER_R="\\|";
    static final String TYPE_NAME ="|NAME";
    static final String TYPE_PHONE ="|PHONE";
    static final String TYPE_MAIL ="|MAIL";
    static final String TYPE_LINK ="|LINK";
    static final String TYPE_TEXT ="|TEXT";
    static final String TYPE_SOUND ="|SOUND";
    static final String END_SOUND ="|sound=";

    //Константы класса настройки
    static final int LOAD_BACKUP=201;

    /**
     * Multipliers used by ParamWork: step 7 adds 1.5 times the default size, and step -5 leaves
     * 0.7 of it.
     */
    static final float MAX_SIZE =1.5f;
    static final float MIN_SIZE =0.7f;
    static final int MAX_INT_FONT_SIZE =7;
    static final int MIN_INT_FONT_SIZE =5;
    static final int MIN_FOLDER_WIDTH=10;
    //Максимальное время записи
    static final int MAX_RECORD_DURATION=30;
}
