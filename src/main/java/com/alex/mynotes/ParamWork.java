/*
 * Loads and saves settings (font step, theme, folder width, last folder) in a private
 * SharedPreferences file and turns the font step into a pixel size. The constructor reads
 * lastFolder, but the other fields are filled only by loadParam, which must therefore run before
 * they or getFontSize are used. saveParam and saveLastFolder write back through one shared editor.
 */
package com.alex.mynotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

//Работа с сохранением параметров
class ParamWork {
    private final SharedPreferences paramSet;
    private final SharedPreferences.Editor editor;
    private final String LAST_FOLDER="lastFolder";
    private final String INT_FONT_SIZE="intFontSize";
    private final String BGR_THEME="bgrTheme";
    private final String FOLDER_WIDTH="folderWidth";
    int intFontSize;
    int bgrTheme;
    int folderWidth;
    String lastFolder;
    private final float textSizeDef;
    private float fontSizePx;

    ParamWork(Context context){
        TextView tempView=new TextView(context);
        // Pixel size of a default TextView; every font size is scaled from it.
        textSizeDef = tempView.getTextSize();

        paramSet=context.getSharedPreferences("myNotesSettingsFile", Context.MODE_PRIVATE);
        editor=paramSet.edit();
        editor.apply();

        lastFolder=paramSet.getString(LAST_FOLDER, "");
    }

    void loadParam(){
        intFontSize=paramSet.getInt(INT_FONT_SIZE, 0);
        bgrTheme =paramSet.getInt(BGR_THEME, Skin.THEME_LIGHT);
        folderWidth =paramSet.getInt(FOLDER_WIDTH, 30);

        setFontSizePx(intFontSize);
    }

    void saveParam(){
        editor.putInt(INT_FONT_SIZE, intFontSize);
        editor.putInt(BGR_THEME, bgrTheme);
        editor.putInt(FOLDER_WIDTH, folderWidth);
        editor.apply();
    }

    void saveLastFolder(String lastFolder){
        this.lastFolder=lastFolder;
        editor.putString(LAST_FOLDER, lastFolder);
        editor.apply();
    }

    void setFontSizePx(int intFontSize){
        this.intFontSize=intFontSize;
        // Step 0 uses the default size. Each positive step adds MAX_SIZE*def/7, so step 7 gives
        // 2.5×def; each negative step removes 0.3*def/5, so step -5 gives 0.7×def.
        if(intFontSize==0) fontSizePx=textSizeDef;
        else if (intFontSize>0) fontSizePx=textSizeDef+StatFields.MAX_SIZE*textSizeDef/ StatFields.MAX_INT_FONT_SIZE * intFontSize;
        else fontSizePx=textSizeDef+textSizeDef*(1- StatFields.MIN_SIZE)/ StatFields.MIN_INT_FONT_SIZE * intFontSize;
    }

    float getFontSize(){
        return fontSizePx;
    }

    int getMaxFontSizePx(){
        return (int)(textSizeDef*2.5f*StatFields.MAX_SIZE);
    }
}
