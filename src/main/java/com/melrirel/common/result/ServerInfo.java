/*
 * Carries the set of server addresses a client receives after connecting, and moves them to and
 * from a JSON object whose keys match the field names. Values can be set through the public
 * fields, the constructor or the accessors. fromJSON fills the same instance in place and returns
 * it. The three-argument constructor leaves both audio addresses null.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

/**
 * 客户端连接Distribute Server的结果
 *
 */
public class ServerInfo implements JSONable, Serializable {

    private static final long serialVersionUID = 5660681886908121162L;
    
    public ServerInfo() {
    }
    

    public ServerInfo(String logicalServerURL, String imageUploadBaseURL, String imageDownloadBaseURL) {
        this.logicalServerURL = logicalServerURL;
        this.imageUploadBaseURL = imageUploadBaseURL;
        this.imageDownloadBaseURL = imageDownloadBaseURL;
    }
    
    public String logicalServerURL;
    /**
     * 请求上传图片的服务器url：用此url上传需要认证的图片
     */
    public String imageUploadBaseURL;

    /**
     * 请求下载图片的服务器url
     */
    public String imageDownloadBaseURL;

    /**
     * The audio addresses are reachable only through the fields and JSON: they have no constructor
     * parameters or accessors.
     */
    public String audioUploadBaseURL;
    public String audioDownloadBaseURL;

    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        // opt yields null for an absent key, so a missing entry reaches JSONUtil.getString as null
        // instead of throwing.
        logicalServerURL = JSONUtil.getString(jo.opt("logicalServerURL"));
        imageUploadBaseURL= JSONUtil.getString(jo.opt("imageUploadBaseURL"));
        imageDownloadBaseURL = JSONUtil.getString(jo.opt("imageDownloadBaseURL"));
        audioUploadBaseURL= JSONUtil.getString(jo.opt("audioUploadBaseURL"));
        audioDownloadBaseURL = JSONUtil.getString(jo.opt("audioDownloadBaseURL"));
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        // putOpt stores nothing when the value is null, so unset addresses are left out; for
        // example an instance built with the constructor produces an object with three keys and no
        // audio ones.
        jo.putOpt("logicalServerURL", logicalServerURL);
        jo.putOpt("imageUploadBaseURL", imageUploadBaseURL);
        jo.putOpt("imageDownloadBaseURL", imageDownloadBaseURL);
        jo.putOpt("audioUploadBaseURL", audioUploadBaseURL);
        jo.putOpt("audioDownloadBaseURL", audioDownloadBaseURL);
        return jo;
    }

    public String getLogicalServerURL() {
        return logicalServerURL;
    }

    public void setLogicalServerURL(String logicalServerURL) {
        this.logicalServerURL = logicalServerURL;
    }

    public String getImageUploadBaseURL() {
        return imageUploadBaseURL;
    }

    public void setImageUploadBaseURL(String imageUploadBaseURL) {
        this.imageUploadBaseURL = imageUploadBaseURL;
    }

    public String getImageDownloadBaseURL() {
        return imageDownloadBaseURL;
    }

    public void setImageDownloadBaseURL(String imageDownloadBaseURL) {
        this.imageDownloadBaseURL = imageDownloadBaseURL;
    }
    
}
