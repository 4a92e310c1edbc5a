/*
 * Describes the newest available client version, where to download it, an image site address and
 * how important the update is. It converts these to and from a JSON object whose keys match the
 * field names, and fromJSON fills the current instance and returns it.
 */
package com.melrirel.common.result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtil;
import org.json.JSONable;

public class UpdateSite implements JSONable, Serializable {

    private static final long serialVersionUID = 3328872228871232765L;
    
    public UpdateSite() { 
    }
    

    /**
     * importantLevel is not a parameter and stays null here until it is set.
     */
    public UpdateSite(String newestVersion, String downloadSiteURL, String imageSiteURL) {
        this.newestVersion = newestVersion;
        this.downloadSiteURL = downloadSiteURL;
        this.imageSiteURL = imageSiteURL;
    }
    
    public String newestVersion;
    public String downloadSiteURL;
    public String imageSiteURL;
    /**
     * 此版本的重要程度，缺省为1
     */
    public Integer importantLevel;

    @Override
    public Object fromJSON(JSONObject jo) throws JSONException {
        newestVersion = JSONUtil.getString(jo.opt("newestVersion"));
        downloadSiteURL= JSONUtil.getString(jo.opt("downloadSiteURL"));
        imageSiteURL = JSONUtil.getString(jo.opt("imageSiteURL"));
        // optInt falls back to 1 when the key is absent or not a number, so a decoded instance
        // always has a non-null level.
        importantLevel = jo.optInt("importantLevel",1);
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.putOpt("newestVersion", newestVersion);
        jo.putOpt("downloadSiteURL", downloadSiteURL);
        jo.putOpt("imageSiteURL", imageSiteURL);
        // putOpt skips null values, so a level that was never set is omitted. Decoding that object
        // again yields 1; for example, an instance from the three-argument constructor round-trips
        // to level 1.
        jo.putOpt("importantLevel", importantLevel);
        return jo;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public void setNewestVersion(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    public String getDownloadSiteURL() {
        return downloadSiteURL;
    }

    public void setDownloadSiteURL(String downloadSiteURL) {
        this.downloadSiteURL = downloadSiteURL;
    }

    public String getImageSiteURL() {
        return imageSiteURL;
    }

    public void setImageSiteURL(String imageSiteURL) {
        this.imageSiteURL = imageSiteURL;
    }

    public Integer getImportantLevel() {
        return importantLevel;
    }

    public void setImportantLevel(Integer importantLevel) {
        this.importantLevel = importantLevel;
    }
}
