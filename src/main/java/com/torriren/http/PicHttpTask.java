/*
 * Task that downloads one image URL through Utils.downloadImage when the pool runs it. run reads
 * only imageUrl, so the callback, id and flags are simply carried along with the task.
 */
package com.torriren.http;

import com.torriren.logic.IFActivityCallback;
import com.torriren.util.Utils;

public class PicHttpTask implements Task {

    public String imageUrl;

    public IFActivityCallback activityCallback;

    public int id;

    public boolean blRetry;

    public boolean isCanceled;

    public PicHttpTask(String url, IFActivityCallback ic) {
        this.imageUrl = url;
        this.activityCallback = ic;
        this.blRetry = false;
        this.isCanceled = false;
    }

    @Override
    public void run() {
        Utils.downloadImage(this.imageUrl);
    }
}
