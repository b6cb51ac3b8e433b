/*
 * Builds square icon drawables for note entry types, sized from Skin.textSize and picked by an
 * exact string key. Unknown keys give a fully transparent square, and an optional two-pixel frame
 * can be painted onto the edges.
 */
package com.alex.mynotes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class DrawBmp {

    private final int hRect;
    private final Resources res;

    DrawBmp(Context context) {
        int wRect = (int)(Skin.textSize * 2.0f);
        // The side is twice the text size, truncated, so a textSize of 7.4 gives 14. It is never
        // below 2, so the frame indices hRect-2 and hRect-1 stay inside the bitmap.
        hRect = (wRect > 2) ? wRect : 2;
        res = context.getResources();
    }

    Drawable getPictureDrawable(String pictureStr, boolean frame) {

        Bitmap bmp;

        // Matching is exact and case-sensitive, and a null key throws NullPointerException because
        // a switch on String dereferences it.
        switch (pictureStr) {
            case "|TEXT":
                bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.mipmap.text), hRect, hRect, false);
                break;
            case "|PHONE":
                bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.mipmap.phone), hRect, hRect, false);
                break;
            case "|MAIL":
                bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.mipmap.mail), hRect, hRect, false);
                break;
            case "|LINK":
                bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.mipmap.link), hRect, hRect, false);
                break;
            case "|SOUND":
                bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.mipmap.sound), hRect, hRect, false);
                break;
            default: // unknown picture key: empty transparent bitmap
                bmp = Bitmap.createBitmap(hRect, hRect, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.TRANSPARENT);
                break;
        }

        if (frame) {

            // Each pass paints one pixel on all four edges twice: the outermost ring in the
            // background colour and the ring just inside it in dark red. This gives a red border
            // inset by one pixel.
            for (int i = 0; i < hRect; i++) {

                bmp.setPixel(0, i, Skin.backgroundColor);
                bmp.setPixel(i, 0, Skin.backgroundColor);
                bmp.setPixel(hRect-1, i, Skin.backgroundColor);
                bmp.setPixel(i, hRect-1, Skin.backgroundColor);

                bmp.setPixel(1, i, Skin.colorDarkRed);
                bmp.setPixel(i, 1, Skin.colorDarkRed);
                bmp.setPixel(hRect-2, i, Skin.colorDarkRed);
                bmp.setPixel(i, hRect-2, Skin.colorDarkRed);

            }

        }

        return new BitmapDrawable(res, bmp);

    }

}
