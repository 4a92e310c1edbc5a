/*
 * Builds the image processors once, sized by screen class, and hands them out by image type. It
 * also reaches the application's shared image cache and executor through a context, and writes
 * head bitmaps to storage. init must run before getProcessor, because until then every processor
 * field is null. The head, big-head and photo processors chain a scale step with a mask step. The
 * list and home photo processors only scale, and the default one only masks.
 */
package com.torriren.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.torriren.PiaoaoApplication;
import com.torriren.global.GlobalField;
import com.torriren.util.AsyncTaskFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public class GDUtils {

    private static ImageProcessor headProcessor;

    private static ImageProcessor bigHeadProcessor;
    private static ImageProcessor photoProcessor;
    private static ImageProcessor scaleProcessor;
    private static ImageProcessor homePhotoProcessor;
    private static ImageProcessor defaultProcessor;



    /**
     * The defaults are 73, 120, 103 and 120 for head, photo, big head and home photo.
     * screenAttitude 2 and 1 pick smaller sets, and any other value keeps the defaults.
     */
    public static void init(){
        int thumbNailSize = 73;
        int photoSize = 120;
        int bigHeadSize = 103;
        int photoHomeSize = 120;
        if(GlobalField.screenAttitude == 2){
            thumbNailSize = 50;
            photoSize = 80;
            bigHeadSize = 64;
            photoHomeSize = 75;
        }else if(GlobalField.screenAttitude == 1){
            thumbNailSize = 37;
            photoSize = 53;
            bigHeadSize = 47;
            photoHomeSize = 75;

        }


        // The head chain scales to a thumbNailSize square with FIT_XY and then masks with 10.0f;
        // with screenAttitude 1 that is a 37 by 37 image.
        ImageProcessor headScaleProcessor = new ScaleImageProcessor(thumbNailSize,
                thumbNailSize, ScaleType.FIT_XY);
        ImageProcessor maskProcessor = new MaskImageProcessor(10.0f);
        headProcessor = new ChainImageProcessor(headScaleProcessor, maskProcessor);

        // 大图Processor。
        ImageProcessor bigScaleProcessor = new ScaleImageProcessor(bigHeadSize,
                bigHeadSize, ScaleType.FIT_XY);
        bigHeadProcessor = new ChainImageProcessor(bigScaleProcessor,
                new MaskImageProcessor(10.0f));

        // 漂照processor
        ImageProcessor sp = new ScaleImageProcessor(photoSize, photoSize,
                ScaleType.CENTER);
        // The photo chain masks with the no-argument constructor, unlike the two head chains,
        // which pass 10.0f.
        ImageProcessor mp = new MaskImageProcessor();
        photoProcessor = new ChainImageProcessor(sp, mp);

        // 只是缩放到95
        scaleProcessor = new ScaleImageProcessor(95, 95, ScaleType.FIT_XY);

        //漂照在home首页的processor
        homePhotoProcessor = new ScaleImageProcessor(photoHomeSize, photoHomeSize, ScaleType.CENTER);

        // 边角为0
        defaultProcessor = new MaskImageProcessor(0f);
    }

    private GDUtils() {
    }

    /**
     * Works only when the application context is a PiaoaoApplication; any other context makes the
     * cast throw ClassCastException.
     */
    public static PiaoaoApplication getGDApplication(final Context context) {
        return (PiaoaoApplication) context.getApplicationContext();
    }

    public static ImageCache getImageCache(final Context context) {
        return getGDApplication(context).getImageCache();
    }

    public static ExecutorService getExecutor(final Context context) {
        return getGDApplication(context).getExecutor();
    }

    /**
     * CIRCLE_HEAD shares the head processor with USER_HEAD. Types with no case here, such as
     * PHOTO_ON_PIAO_DETAIL, MAP_IMAGE or SKIN_PHOTO, get the default mask processor.
     */
    public static ImageProcessor getProcessor(int type) {
        ImageProcessor p;
        switch (type) {
            case ImageType.USER_HEAD:
            case ImageType.CIRCLE_HEAD:
                p = headProcessor;
                break;
            case ImageType.PHOTO_ON_PIAO_ITEM:
                p = photoProcessor;
                break;
            case ImageType.USER_HEAD_ON_HOME:
                p = bigHeadProcessor;
                break;
            case ImageType.PHOTO_LIST:
                p = scaleProcessor;
                break;
            case ImageType.PHOTO_ON_HOME:
                p = homePhotoProcessor;
                break;
            default:
                p = defaultProcessor;
                break;
        }
        return p;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100. The file is named by longId for the three
     * user-head types and by strName for CIRCLE_HEAD, in the same folders ImageLoader reads. Any
     * exception is swallowed, so the caller gets no sign of failure.
     */
    public static void savePhotoToSdcard(ImageBean bean, Bitmap bitmap) {
        File targetFile = null;
        switch (bean.imageType) {
            case ImageType.USER_HEAD:
            case ImageType.USER_HEAD_ON_HOME:
            case ImageType.DETAIL_INFO_EDIT_HEAD:
                String path = AsyncTaskFactory.getInstance().folder
                        + "/" + bean.longId + ".jpg";
                targetFile = new File(path);
                break;
            case ImageType.CIRCLE_HEAD:
                String path2 = AsyncTaskFactory.getInstance().folderCircle
                        + "/" + bean.strName + ".jpg";
                targetFile = new File(path2);
                break;

        }
        try {
            // Deleting and then recreating the file makes the stream start from an empty file,
            // replacing the old image.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
        }
    }
}
