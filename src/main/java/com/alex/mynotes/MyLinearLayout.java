/*
 * A base row for list items: a horizontal LinearLayout holding one full-width text view whose
 * margins, size and colour come from Skin's static values. Those values are read at construction,
 * so Skin.setTheme must run first; code using the row sets the text through listNameView.
 */
package com.alex.mynotes;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

// Стандартная заготовка для одного item-а
public class MyLinearLayout extends LinearLayout {
    final TextView listNameView;

    public MyLinearLayout(Context context){
        super(context);
        listNameView=new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(Skin.pad/2, Skin.pad, 0, Skin.pad);
        listNameView.setLayoutParams(params);
        listNameView.setGravity(Gravity.CENTER_VERTICAL);
        listNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Skin.textSize);
        listNameView.setTextColor(Skin.textColorActive);
        addView(listNameView);
    }
}
