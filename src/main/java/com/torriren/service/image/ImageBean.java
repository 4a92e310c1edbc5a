/*
 * Describes one image request: its type, its source URL, the id or name that names its local file,
 * and whether to download it regardless of the data-saving setting.
 */
package com.torriren.service.image;

public class ImageBean {

    public final static String LINE = "_";

    public int imageType;

    public String imageUrl;

    /**
     * Id-based types name their file by longId and name-based types by strName; each constructor
     * sets only one of the two.
     */
    public long longId;

    public String strName;

    public boolean isForceDownload = false;


    /**
     * 是否强制下载图片。
     */
    public ImageBean(int imageType, long id, String imageUrl, boolean isForceDownload) {
        this.imageType = imageType;
        this.longId = id;
        this.imageUrl = imageUrl;
        this.isForceDownload = isForceDownload;

    }

    public ImageBean(int imageType, long id, String imageUrl) {
        this.imageType = imageType;
        this.longId = id;
        this.imageUrl = imageUrl;
    }

    public ImageBean(int imageType, String strName, String imageUrl) {
        this.imageType = imageType;
        this.strName = strName;
        this.imageUrl = imageUrl;
    }

    public  ImageBean(int imageType, String strName, String imageUrl, boolean isForceDownload){
        this.imageType = imageType;
        this.strName = strName;
        this.imageUrl = imageUrl;
        this.isForceDownload = isForceDownload;
    }

    public ImageBean() {
    }

    /**
     * Joins URL and type, so "u" with PHOTO_LIST gives "u_4", and one URL loaded as two types
     * caches two entries. A null URL gives a null key.
     */
    public String getCacheKey() {
        String key = null;
        if (imageUrl != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(imageUrl);
            buffer.append(LINE);
            buffer.append(imageType);
            key = buffer.toString();
        }
        return key;
    }

}
