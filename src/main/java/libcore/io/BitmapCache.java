/*
 * Serves Volley's ImageLoader from two tiers of cache. getBitmap tries the in-memory LRU first,
 * then a PNG file on disk, and a disk hit is promoted back into memory. putBitmap writes to both
 * tiers. The cache is a process-wide singleton whose disk folder is fixed by the first getInstance
 * call.
 */
package libcore.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.garrenex.erobot.util.APKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley image cache kept in memory and on disk. Disk files live in a "bitmap" subfolder of the
 * given folder, named by the md5 of the cache key.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;

    private BitmapCache(String folder) {
        // An eighth of the heap, counted in KB.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        diskDir = new File(folder, "bitmap");
        // The result of mkdirs is not checked. If the folder is missing, putBitmap's
        // FileOutputStream throws FileNotFoundException, an IOException that is caught and
        // printed.
        diskDir.mkdirs();
    }

    /**
     * The folder of the first call is kept for the life of the process.
     */
    public static synchronized BitmapCache getInstance(Context context, String folder) {
        if (instance == null) {
            instance = new BitmapCache(folder);
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            // The md5 of the key is used as the file name, so characters in a URL such as '/', '?'
            // or ':' cannot make an invalid path.
            File file = new File(diskDir, APKUtil.md5(url));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                // decodeFile returns null for a truncated or corrupt file. That case is not
                // cached, so the caller sees a miss.
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        // The file is rewritten even when it already exists. PNG is lossless and ignores the
        // quality argument of 100.
        try (FileOutputStream out = new FileOutputStream(new File(diskDir, APKUtil.md5(url)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
