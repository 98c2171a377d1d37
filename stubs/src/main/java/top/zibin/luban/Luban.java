// Replacement for Luban 1.0.x (an image compressor): launch() calls onStart, then on a worker thread scales the
// photo down and re-encodes it as JPEG with Bitmap.compress, writes it to the cache as <filename>.jpg and calls
// onSuccess/onError on the main thread with whatever listener is set at that moment (setCompressListener(null)
// drops a pending result).
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 80;

    private static volatile Luban INSTANCE;

    private final File mCacheDir;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private File mFile;

    private String filename;

    private volatile OnCompressListener compressListener;

    private Luban(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        if (INSTANCE == null) {
            synchronized (Luban.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Luban(new File(context.getCacheDir(), "compressed_photos"));
                }
            }
        }
        return INSTANCE;
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    /** The app asks for gear 3; every gear compresses the same way here. */
    public Luban putGear(int gear) {
        return this;
    }

    public Luban setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        compressListener = listener;
        return this;
    }

    public Luban launch() {
        final File file = mFile;
        final String name = filename != null && filename.length() > 0 ? filename : String.valueOf(System.currentTimeMillis());
        if (compressListener != null) {
            compressListener.onStart();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    deliver(compress(file, new File(mCacheDir, name + ".jpg")), null);
                } catch (Throwable e) {
                    deliver(null, e);
                }
            }
        }.start();
        return this;
    }

    private void deliver(final File result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCompressListener listener = compressListener;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /** A photo fit to send: the longer side scaled down (by halves) to at most MAX_SIDE pixels, JPEG at QUALITY. */
    private File compress(File file, File thumb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        if (!thumb.getParentFile().exists() && !thumb.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + thumb.getParentFile());
        }
        FileOutputStream fos = new FileOutputStream(thumb);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return thumb;
    }
}
