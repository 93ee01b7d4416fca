package com.galvavex.app.mantra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;

/**
 * Maps a text key to a drawable resource id so images can be looked up by name at run time.
 */
public class ImageMapHost {
    static HashMap<String, Integer> gCharterImage = null;


    public ImageMapHost(){

    }


    /**
     * The map is filled once when the class is loaded; for a key that is not added here, getImage
     * logs it as not found and returns null.
     */
    static
    {
        gCharterImage = new HashMap<>();
        gCharterImage.put("char_8eabf2c5", R.drawable.char_8eabf2c5);


        gCharterImage.put("u20e0d", R.drawable.u20e0d);
        gCharterImage.put("u24656", R.drawable.u24656);
        gCharterImage.put("u2638c", R.drawable.u2638c);
        gCharterImage.put("u29573", R.drawable.u29573);

        gCharterImage.put("mantra022", R.drawable.mantra022);
        gCharterImage.put("mantra032", R.drawable.mantra032);
        gCharterImage.put("mantra038", R.drawable.mantra038);
        gCharterImage.put("mantra088", R.drawable.mantra088);
        gCharterImage.put("mantra089", R.drawable.mantra089);

        gCharterImage.put("mantra090", R.drawable.mantra090);
        gCharterImage.put("mantra091", R.drawable.mantra091);
        gCharterImage.put("mantra092", R.drawable.mantra092);
        gCharterImage.put("mantra093", R.drawable.mantra093);
        gCharterImage.put("mantra094", R.drawable.mantra094);


        gCharterImage.put("mantra095", R.drawable.mantra095);
        gCharterImage.put("mantra097", R.drawable.mantra097);

        gCharterImage.put("mantra100", R.drawable.mantra100);
        gCharterImage.put("mantra101", R.drawable.mantra101);
        gCharterImage.put("mantra102", R.drawable.mantra102);


        gCharterImage.put("mantra103", R.drawable.mantra103);
        gCharterImage.put("mantra104", R.drawable.mantra104);
        gCharterImage.put("mantra105", R.drawable.mantra105);
        gCharterImage.put("mantra107", R.drawable.mantra107);
    }

    /**
     * Returns a new drawable decoded from the resource, with bounds already set to the image's own
     * pixel size, or null for a key that is not in the map.
     */
    static Drawable getImage(String charter, Context context) {
        Integer id = gCharterImage.get(charter);

        if (id == null) {
            Log.e("ImageMapHost", "Cannot find image " + charter);
            return null;
        }

        // Decode unscaled and in RGB_565 to keep memory use low
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 image takes 20,000 bytes
        // rather than 40,000, but any transparency is dropped.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id, opts);

        Drawable drawable =  new BitmapDrawable(bm);
        // Bounds are set here because a drawable drawn outside a view's layout has no size until
        // they are set.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
