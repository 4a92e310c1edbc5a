/*
 * Integer codes for image kinds. Each code picks a processor in GDUtils and a file location in
 * ImageLoader, and is part of the cache key.
 */
package com.torriren.service.image;

public interface ImageType {

    int USER_HEAD= 0;
    int CIRCLE_HEAD =1;
    int PHOTO_ON_PIAO_ITEM=2;
    int PHOTO_ON_PIAO_DETAIL=3; //漂照在详细页显示
    int PHOTO_LIST=4;
    int PHOTO_ON_HOME=5;        //在home页显示。
    int USER_HEAD_ON_HOME=6;
    int MAP_IMAGE=7;
    int PHOTO_IM=8;
    int DETAIL_INFO_EDIT_HEAD = 9; //详细资料编辑页面显示的头像
    int SKIN_PHOTO =10; //皮肤图片
}
