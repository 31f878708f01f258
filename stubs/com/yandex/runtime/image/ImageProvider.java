// Stand-in for Yandex MapKit's runtime (not served here): an icon image and a description of where it came
// from ("bitmap 48x48", "resource 0x7f080001 ic_pin"), which toString returns for map dumps.
package com.yandex.runtime.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageProvider {
    private final String description;
    private final Context context;
    private final int resourceId;
    private Bitmap image;

    private ImageProvider(String description, Bitmap image, Context context, int resourceId) {
        this.description = description;
        this.image = image;
        this.context = context;
        this.resourceId = resourceId;
    }

    public static ImageProvider fromBitmap(Bitmap bitmap) {
        return new ImageProvider("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap, null, 0);
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        String name;
        try {
            name = context.getResources().getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            name = "(not found)";
        }
        return new ImageProvider("resource 0x" + Integer.toHexString(resourceId) + " " + name, null, context, resourceId);
    }

    /** The bitmap, decoded on first use for a resource; null when it cannot be decoded (e.g. a vector drawable). */
    public Bitmap getImage() {
        if (image == null && context != null) image = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return image;
    }

    @Override
    public String toString() {
        return description;
    }
}
