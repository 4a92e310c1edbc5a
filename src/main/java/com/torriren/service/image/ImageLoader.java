/*
 * Loads images in the background. Each request becomes an ImageFetcher, run on the application's
 * shared executor. The fetcher first looks for a local file for the image type, downloads when
 * allowed, saves the download and runs the type's processor. Results go back through an
 * ImageHandler, which invokes the callback on the thread that called loadImage. On success it also
 * stores the bitmap in the shared image cache under the bean's cache key, except for map images.
 * The cache, executor and decode options are static and are set by the first constructor call, so
 * all loaders share them.
 */
package com.torriren.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torriren.PiaoaoApplication;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageLoader {

    private static final String LOG_TAG = ImageLoader.class.getSimpleName();

    /**
     * Message codes from fetcher to handler: ON_START is sent before any work, then either ON_FAIL
     * or ON_END.
     */
    private static final int ON_START = 256;
    private static final int ON_FAIL = 257;
    private static final int ON_END = 258;

    /**
     * Callbacks run on the handler's thread in this order: started, then either failed or ended.
     */
    public interface ImageLoaderCallback {
        void onImageLoadingStarted(ImageLoader loader);

        void onImageLoadingFailed(ImageLoader loader, Throwable error);

        void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap);
    }

    private static ExecutorService sExecutor;
    private static ImageCache sImageCache;
    private static BitmapFactory.Options sDefaultOptions;

    /**
     * Only the first loader fills the static fields from its context; later constructors keep them
     * even when given a different context.
     */
    public ImageLoader(final Context context) {
        if (sImageCache == null) {
            sImageCache = GDUtils.getImageCache(context);
        }
        if (sExecutor == null) {
            sExecutor = GDUtils.getExecutor(context);
        }
        if (sDefaultOptions == null) {
            sDefaultOptions = new BitmapFactory.Options();
            sDefaultOptions.inDither = true;
            sDefaultOptions.inScaled = true;
            sDefaultOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            sDefaultOptions.inTargetDensity =
                    context.getResources().getDisplayMetrics().densityDpi;
        }
    }

    public Future<?> loadImage(final String imageUrl,
            final ImageLoaderCallback callback) {
        return loadImage(imageUrl, callback, null);
    }

    /**
     * With no bean, a bare one is made with only the URL. Its imageType is then 0, which is
     * USER_HEAD, and its longId is 0, so the disk lookup uses the head folder's file 0.jpg.
     */
    public Future<?> loadImage(final String imageUrl,
            final ImageLoaderCallback callback, ImageBean bean) {
        if (bean == null) {
            bean = new ImageBean();
            bean.imageUrl = imageUrl;
        }
        ImageFetcher f = new ImageFetcher(callback, bean, null);
        return sExecutor.submit(f);
    }

    /**
     * Returns the executor's Future for the queued fetch, so the caller can track or cancel it.
     */
    public Future<?> loadImage(final ImageLoaderCallback callback,
            ImageBean image, BitmapFactory.Options options) {
        ImageFetcher f = new ImageFetcher(callback, image, options);
        return sExecutor.submit(f);
    }

    private class ImageFetcher implements Runnable {
        private ImageHandler mHandler;
        private ImageBean bean;

        private Bitmap processedBitmap;

        /**
         * Creating the ImageHandler here binds it to the looper of the thread calling loadImage,
         * so that thread must have a Looper.
         */
        public ImageFetcher(final ImageLoaderCallback callback,
                final ImageBean bean, BitmapFactory.Options options) {
            super();
            this.mHandler = new ImageHandler(bean, callback);
            this.bean = bean;
            processedBitmap = null;
        }

        public void run() {
            // 加载图片时降低线程优先级。
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            final ImageHandler handler = mHandler;
            Bitmap bitmap = null;
            Exception error = null;
            // ON_START is sent before validation, so even a bad request reports start and then
            // failure.
            handler.sendMessage(Message.obtain(handler, ON_START));
            try {
                if (TextUtils.isEmpty(bean.imageUrl)) {
                    throw new Exception("The given URL cannot be null or empty");
                }
                // A strName already present in the cache map stops the fetch with an exception,
                // which is reported as ON_FAIL.
                if(bean.strName!=null && GDUtils.getImageCache(PiaoaoApplication.globalContext).getMap(bean.strName)!= null){
                    throw new Exception("The given URL cannot be null or empty");
                }
                // 首先从本地磁盘查找
                File file = null;
                String lastModifyTime = null;
                // Each type maps to its own file in the factory folders. Head and circle files are
                // reused only while their modification time, as a string, equals the time derived
                // from the URL; otherwise they are deleted and fetched again.
                switch (bean.imageType) {
                    case ImageType.USER_HEAD:
                    case ImageType.USER_HEAD_ON_HOME:
                    case ImageType.DETAIL_INFO_EDIT_HEAD:
                        lastModifyTime = Utils.getLastModifyTime(bean.imageUrl);
                        String path = AsyncTaskFactory.getInstance().folder + "/"
                                + bean.longId + ".jpg";
                        file = new File(path);

                        // For example, if the URL yields "1500" and the file's lastModified is
                        // 1500, the file is decoded; any other value deletes it.
                        if (!file.exists()
                                || !String.valueOf(file.lastModified())
                                .equals(lastModifyTime)) {
                            file.delete();
                        } else {
                            bitmap = BitmapFactory.decodeFile(path);
                        }
                        break;
                    case ImageType.PHOTO_LIST:
                        String mini_path = AsyncTaskFactory.getInstance().folderPiaotu
                                + "/" + bean.longId + "_mini" + ".jpg";
                        file = new File(mini_path);
                        if (file.exists()) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            // Deleting a missing file does nothing; file stays set so that a
                            // download can be saved to this path.
                            file.delete();
                        }
                        break;
                    case ImageType.CIRCLE_HEAD:
                        lastModifyTime = Utils.getLastModifyTime(bean.imageUrl);
                        String path2 = AsyncTaskFactory.getInstance().folderCircle
                                + "/" + bean.strName + ".jpg";
                        file = new File(path2);
                        if (!file.exists()
                                || !String.valueOf(file.lastModified())
                                .equals(lastModifyTime)) {
                            file.delete();
                        } else {
                            bitmap = BitmapFactory.decodeFile(path2);
                        }
                        break;
                    case ImageType.MAP_IMAGE:
                        String path3 = AsyncTaskFactory.getInstance().folderMap
                                + "/" + bean.strName + ".png";
                        file = new File(path3);
                        if (!file.exists()) {
                            file.delete();
                        } else {
                            // An existing map file is also dropped when isNeedDownLoad judges its
                            // lastModified too old.
                            if (AsyncTaskFactory.getInstance().isNeedDownLoad(
                                    file.lastModified())) {
                                file.delete();
                            } else {
                                bitmap = BitmapFactory
                                        .decodeFile(file.getAbsolutePath());
                            }

                        }
                        break;
                    case ImageType.SKIN_PHOTO:
                        // Skin photos use the same folder and .png naming as map images, so a skin
                        // and a map with the same strName share one file.
                        String path4 = AsyncTaskFactory.getInstance().folderMap
                                + "/" + bean.strName + ".png";
                        file = new File(path4);
                        if (!file.exists()) {
                            file.delete();
                        } else {
                            if (AsyncTaskFactory.getInstance().isNeedDownLoad(
                                    file.lastModified())) {
                                file.delete();
                            } else {
                                bitmap = BitmapFactory
                                        .decodeFile(file.getAbsolutePath());
                            }

                        }
                        break;
                    // IM photos are kept apart from list and preview copies of the same id by the
                    // _im suffix.
                    case ImageType.PHOTO_IM:
                        String path5 = AsyncTaskFactory.getInstance().folderPiaotu
                                + "/" + bean.longId + "_im" + ".jpg";
                        file = new File(path5);
                        if (file.exists()) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            file.delete();
                        }
                        break;
                    // Other types, for example PHOTO_ON_HOME with longId 42, read
                    // folderPiaotu/42.jpg.
                    default:// 默认是预览图
                        String mp = AsyncTaskFactory.getInstance().folderPiaotu
                                + "/" + bean.longId + ".jpg";
                        file = new File(mp);
                        if (file.exists()) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            file.delete();
                        }
                }

                // 从网络上下载：连接wifi、未开启省流量模式或强制下载时才下载。
                if (bitmap == null) {
                    // Every switch branch sets file. A download happens only on wifi, when
                    // bandwidthMode is 0, or when the bean forces it; otherwise bitmap stays null.
                    if (file != null
                            && (Utils.connectWifi()
                            || PiaoaoApplication.personalSetting.bandwidthMode == 0 || bean.isForceDownload)) {
                        bitmap = Utils.downloadImage(bean.imageUrl);
                        // The image is saved only when external storage is mounted, and it is
                        // always written as JPEG, even to the .png paths.
                        if (bitmap != null
                                && Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            // 修改文件日期
                            if (lastModifyTime != null) {
                                // Stamping the file with the URL's time makes the next lookup pass
                                // the time check and reuse the file; types without that time keep
                                // the write time.
                                file.setLastModified(Long.parseLong(lastModifyTime));
                            }
                        }
                    }
                }

                // A null result from the processor keeps the unprocessed bitmap.
                if (bean != null && bitmap != null) {
                    // 进行图片的处理
                    if ((processedBitmap = GDUtils
                            .getProcessor(bean.imageType).processImage(bitmap)) != null) {
                        bitmap = processedBitmap;
                    }
                }
                // 如果bitmap依旧为空 就提示下载失败。

            } catch (Exception e) {
                error = e;
            }
            // No bitmap and no exception, as after a failed decode or download or a skipped
            // download, still reports a failure with a generic error.
            if (bitmap == null) {
                if (error == null) {
                    error = new Exception("Skia image decoding failed");
                }
                handler.sendMessage(Message.obtain(handler, ON_FAIL, error));
            } else {
                // 好像处理异常。
                if (processedBitmap == null) {
                    processedBitmap = GDUtils.getProcessor(bean.imageType)
                            .processImage(bitmap);
                    if (processedBitmap != null) {
                        bitmap = processedBitmap;
                    }
                }
                handler.sendMessage(Message.obtain(handler, ON_END, bitmap));
            }
        }

    }

    /**
     * Holds the bean so the result can be cached under its key on the callback's thread.
     */
    private class ImageHandler extends Handler {
        private ImageLoaderCallback mCallback;

        private ImageBean bean;

        private ImageHandler(final ImageBean bean,
                final ImageLoaderCallback callback) {
            super();
            this.bean = bean;
            this.mCallback = callback;
        }

        /**
         * ON_END caches before calling back, so the callback can already find the bitmap in the
         * cache.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_START:
                    if (mCallback != null) {
                        mCallback.onImageLoadingStarted(ImageLoader.this);
                    }
                    break;
                case ON_FAIL:
                    if (mCallback != null) {
                        mCallback.onImageLoadingFailed(ImageLoader.this,
                                (Throwable) msg.obj);
                    }
                    break;
                case ON_END:
                    Bitmap bitmap = (Bitmap) msg.obj;

                    if (bean.imageType != ImageType.MAP_IMAGE) {
                        sImageCache.put(bean.getCacheKey(), bitmap);
                    }

                    if (mCallback != null) {
                        mCallback.onImageLoadingEnded(ImageLoader.this, bitmap);
                    }
                    break;
                // Codes other than the three above fall through to Handler's default handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
