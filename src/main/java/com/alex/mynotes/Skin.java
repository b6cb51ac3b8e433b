/*
 * Holds the look shared by all views in static fields. The constructor loads the drawables and
 * colours for both themes once and stores the screen width and density. setTheme then copies the
 * chosen set into the static fields and derives the row height, padding and folder pane width.
 * Views read these statics when they are built, so setTheme must run before any view is created.
 */
package com.alex.mynotes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

//Класс темы главной формы
class Skin {
    private final Drawable bgrFolderDark;
    private final Drawable bgrFolderLight;
    private final Drawable dividerLight;
    private final Drawable dividerDark;
    private final int textColorDark;
    private final int textColorLight;
    private final int bgrColorLight;
    private final int bgrColorDark;
    static int colorDarkRed;
    static int backgroundColor;
    static int colorWasChange;
    static int colorSeaWaveLight;
    private static int colorSeaWaveDark;
    static int textColorPassive;
    static int textColorActive;
    static float textSize;
    static int colorBlack;
    static int foregroundColor;
    static int folderWidth;
    static Drawable bgrFolderActive;
    static Drawable bgrFolderPassive;
    static Drawable divider;
    static int lineV;//высота item-а
    private final int wScreen;
    static int pad;//ширина отступа
    static float dens;//плотность пикселов
    static final int THEME_LIGHT=301;
    static final int THEME_DARK=302;

    Skin(Context context, int wScreen, float dens){
        Resources resources=context.getResources();

        bgrFolderDark = ResourcesCompat.getDrawable(resources, R.drawable.folder_dark_bgr, null);
        bgrFolderLight = ResourcesCompat.getDrawable(resources, R.drawable.folder_light_bgr, null);
        dividerLight = ResourcesCompat.getDrawable(resources, R.drawable.divider_1dp_light, null);//Разделитель levels colorful
        dividerDark = ResourcesCompat.getDrawable(resources, R.drawable.divider_1dp_dark, null);//Разделитель levels colorful
        textColorDark = ResourcesCompat.getColor(resources, R.color.colorTextDark, null);
        textColorLight = ResourcesCompat.getColor(resources, R.color.colorTextLight, null);
        bgrColorDark = ResourcesCompat.getColor(resources, R.color.colorBgrDark, null);
        bgrColorLight = ResourcesCompat.getColor(resources, R.color.colorBgrLight, null);
        colorBlack = ResourcesCompat.getColor(resources, R.color.colorBlack, null);
        colorDarkRed = ResourcesCompat.getColor(resources, R.color.colorDarkRed, null);
        colorSeaWaveLight = ResourcesCompat.getColor(resources, R.color.colorSeaWaveLight, null);
        colorSeaWaveDark = ResourcesCompat.getColor(resources, R.color.colorSeaWave, null);
        Skin.dens =dens;
        this.wScreen=wScreen;
    }

    void setTheme(int theme, float textSize, int folderWidthPercent){
        Skin.textSize = textSize;
        // Row height is twice the text size, so 40 px text gives an 80 px row.
        lineV=(int)(Skin.textSize*2);
        // Multiplying before dividing keeps integer precision: 1080 px at 30 percent gives 324 px.
        folderWidth =wScreen*folderWidthPercent/100;
        // 11 dp converted to pixels; a density of 2.0 gives 22.
        pad=(int)(Skin.dens *11);

        // Any value other than THEME_DARK, including an unset one, falls through to the light
        // mapping.
        switch (theme) {
            case THEME_DARK:
                // In the dark theme the active item gets the dark folder drawable and light text,
                // and passive items get the light ones.
                bgrFolderPassive=bgrFolderLight;
                bgrFolderActive=bgrFolderDark;
                textColorPassive=textColorDark;
                textColorActive=textColorLight;
                foregroundColor = bgrColorDark;
                backgroundColor= bgrColorLight;
                divider=dividerLight;
                // The change highlight uses the sea-wave shade opposite to the theme.
                colorWasChange=colorSeaWaveLight;
                break;
            case THEME_LIGHT:
            default:
                bgrFolderPassive= bgrFolderDark;
                bgrFolderActive=bgrFolderLight;
                textColorPassive=textColorLight;
                textColorActive=textColorDark;
                foregroundColor= bgrColorLight;
                backgroundColor= bgrColorDark;
                divider=dividerDark;
                colorWasChange=colorSeaWaveDark;
                break;
        }

    }
}
