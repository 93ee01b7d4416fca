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
    static HashMap<String, Integer> gImageMap = null;


    public ImageMapHost(){

    }


    /**
     * The map is filled once when the class is loaded; for a key that is not added here, getImage
     * logs it as not found and returns null.
     */
    static
    {
        gImageMap = new HashMap<>();
        gImageMap.put("char_8eabf2c5", R.drawable.char_8eabf2c5);


        gImageMap.put("u20e0d", R.drawable.u20e0d);
        gImageMap.put("u24656", R.drawable.u24656);
        gImageMap.put("u2638c", R.drawable.u2638c);
        gImageMap.put("u29573", R.drawable.u29573);

        gImageMap.put("mantra022", R.drawable.mantra022);
        gImageMap.put("mantra032", R.drawable.mantra032);
        gImageMap.put("mantra038", R.drawable.mantra038);
        gImageMap.put("mantra088", R.drawable.mantra088);
        gImageMap.put("mantra089", R.drawable.mantra089);

        gImageMap.put("mantra090", R.drawable.mantra090);
        gImageMap.put("mantra091", R.drawable.mantra091);
        gImageMap.put("mantra092", R.drawable.mantra092);
        gImageMap.put("mantra093", R.drawable.mantra093);
        gImageMap.put("mantra094", R.drawable.mantra094);


        gImageMap.put("mantra095", R.drawable.mantra095);
        gImageMap.put("mantra097", R.drawable.mantra097);

        gImageMap.put("mantra100", R.drawable.mantra100);
        gImageMap.put("mantra101", R.drawable.mantra101);
        gImageMap.put("mantra102", R.drawable.mantra102);


        gImageMap.put("mantra103", R.drawable.mantra103);
        gImageMap.put("mantra104", R.drawable.mantra104);
        gImageMap.put("mantra105", R.drawable.mantra105);
        gImageMap.put("mantra107", R.drawable.mantra107);
    }

    /**
     * Returns a new drawable decoded from the resource, with bounds already set to the image's own
     * pixel size, or null for a key that is not in the map.
     */
    static Drawable getImage(String name, Context context) {
        Integer id = gImageMap.get(name);

        if (id == null) {
            Log.e("ImageMapHost", "Cannot find image " + name);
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
