package com.caldanor.dangzheng.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.util.ImageUtil;
import org.caldanor.android.util.LogUtil;

/**
 * An ImageView that shows a picture from a URL. The file is kept in the data folder's image
 * cache, so a picture is fetched once; it is decoded down to about the given height in pixels
 * (-1 keeps its size). Until it arrives the view keeps what it shows.
 */
public class NetImageView extends ImageView {
    public static final String IMAGE_CACHE_FOLDER = "image";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private String url;

    public NetImageView(Context context) {
        super(context);
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, int height) {
        load(url, height, null, false);
    }

    public void setImageUrl(String url, int height, NetImageFinishLoad finishLoad) {
        load(url, height, finishLoad, false);
    }

    /**
     * roundCorner: the picture is shown with rounded corners.
     */
    public void setImageUrl(String url, int height, boolean roundCorner) {
        load(url, height, null, roundCorner);
    }

    private void load(final String url, final int height, final NetImageFinishLoad finishLoad, final boolean roundCorner) {
        this.url = url;
        if (url == null || url.length() == 0) {
            if (finishLoad != null) {
                finishLoad.onFailure();
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(fetch(url), height);
                if (bitmap != null && roundCorner) {
                    bitmap = ImageUtil.toRoundCorner(bitmap, 10);
                }
                final Bitmap result = bitmap;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view may have been given another URL meanwhile.
                        if (!url.equals(NetImageView.this.url)) {
                            return;
                        }
                        if (result == null) {
                            if (finishLoad != null) {
                                finishLoad.onFailure();
                            }
                            return;
                        }
                        setImageBitmap(result);
                        if (finishLoad != null) {
                            finishLoad.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    private static File fetch(String url) {
        File folder = new File(DeviceParamters.getInstance().getDataFolder() + IMAGE_CACHE_FOLDER);
        File file = new File(folder, url.replaceAll("[^a-zA-Z0-9.]", "_"));
        if (file.exists()) {
            return file;
        }
        folder.mkdirs();
        File temp = new File(folder, file.getName() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            InputStream is = conn.getInputStream();
            FileOutputStream os = new FileOutputStream(temp);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            return temp.renameTo(file) ? file : null;
        } catch (Exception e) {
            LogUtil.d("NetImageView", "download failed: " + url + " " + e);
            temp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bitmap decode(File file, int height) {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (height > 0) {
            while (options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
