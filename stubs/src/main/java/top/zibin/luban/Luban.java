// Replacement for Luban 1.0.x (an image compressor): launch() calls onStart, then on a worker thread scales the
// photo down and re-encodes it with Bitmap.compress, lowering the JPEG quality until it fits the size budget (Luban's
// third-gear rule), writes it to the cache as <filename>.jpg and calls onSuccess/onError on the main thread with
// whatever listener is set at that moment (setCompressListener(null) drops a pending result).
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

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
                    INSTANCE = new Luban(new File(context.getCacheDir(), "luban_disk_cache"));
                }
            }
        }
        return INSTANCE;
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    /** The app always asks for the third gear, the only one compressed here. */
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
                    deliver(thirdCompress(file, new File(mCacheDir, name + ".jpg")), null);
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

    /** Luban's third gear: target size and JPEG budget (KB) from the photo's size and aspect ratio. */
    private File thirdCompress(File file, File thumb) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }
        int thumbW = bounds.outWidth % 2 == 1 ? bounds.outWidth + 1 : bounds.outWidth;
        int thumbH = bounds.outHeight % 2 == 1 ? bounds.outHeight + 1 : bounds.outHeight;
        int width = Math.min(thumbW, thumbH);
        int height = Math.max(thumbW, thumbH);
        double scale = (double) width / height;
        double size;
        if (scale <= 1 && scale > 0.5625) {
            if (height < 1664) {
                if (file.length() / 1024 < 150) {
                    return file;
                }
                size = Math.max(60, width * height / Math.pow(1664, 2) * 150);
            } else if (height < 4990) {
                thumbW = width / 2;
                thumbH = height / 2;
                size = Math.max(60, thumbW * thumbH / Math.pow(2495, 2) * 300);
            } else if (height < 10240) {
                thumbW = width / 4;
                thumbH = height / 4;
                size = Math.max(100, thumbW * thumbH / Math.pow(2560, 2) * 300);
            } else {
                int multiple = Math.max(1, height / 1280);
                thumbW = width / multiple;
                thumbH = height / multiple;
                size = Math.max(100, thumbW * thumbH / Math.pow(2560, 2) * 300);
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            if (height < 1280 && file.length() / 1024 < 200) {
                return file;
            }
            int multiple = Math.max(1, height / 1280);
            thumbW = width / multiple;
            thumbH = height / multiple;
            size = Math.max(100, thumbW * thumbH / (1440.0 * 2560.0) * 400);
        } else {
            int multiple = (int) Math.ceil(height / (1280.0 / scale));
            thumbW = width / multiple;
            thumbH = height / multiple;
            size = Math.max(100, thumbW * thumbH / (1280.0 * (1280 / scale)) * 500);
        }
        return compress(file, thumb, thumbW, thumbH, (long) size);
    }

    private File compress(File file, File thumb, int width, int height, long sizeKb) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() / 1024 > sizeKb && quality > 6) {
            stream.reset();
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        bitmap.recycle();
        if (!thumb.getParentFile().exists() && !thumb.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + thumb.getParentFile());
        }
        FileOutputStream fos = new FileOutputStream(thumb);
        try {
            stream.writeTo(fos);
        } finally {
            fos.close();
        }
        return thumb;
    }
}
