/*
 * Provides the media store that the app's image queries reach. photo() draws a JPEG into the DCIM
 * folder of external storage and puts its absolute path at the front of a static list. query()
 * returns that list as rows of the single DATA column. The provider is registered under the media
 * store authority when the first photo is added, before that file is written.
 */
package pipi.weightlimit.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's media provider: lists the photos put in the gallery, newest first. */
public class Gallery extends ContentProvider {

    /**
     * Absolute paths, newest at index 0; static, so every provider instance and every later query
     * reads the same list.
     */
    private static final List<String> photos = new ArrayList<>();

    /** Puts a photo (a JPEG file) in the gallery, as the camera would. */
    public static File photo(String name) throws Exception {
        // An empty list means no photo has been added yet, so registration happens on the first
        // call only.
        if (photos.isEmpty()) {
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The result of mkdirs is ignored; when the folder already exists it returns false and the
        // write still goes ahead.
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // A 640 by 480 RGB image with one filled oval, so the file decodes as a real picture.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x40A0E0));
        g.fillOval(80, 40, 480, 400);
        g.dispose();
        javax.imageio.ImageIO.write(img, "jpg", file);
        // Inserting at 0 keeps the order newest first: after photo("a") then photo("b"), a query
        // returns b's path, then a's.
        photos.add(0, file.getAbsolutePath());
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection, arguments and sort order are all ignored; each row holds just one
        // path.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String p : photos) {
            c.addRow(new Object[]{p});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert gives null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
