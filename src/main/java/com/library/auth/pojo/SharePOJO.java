/*
 * Carries the text, links and media of one share between Android components as a Parcelable; the
 * share screen and its adapter read it through getters. writeToParcel and the Parcel constructor
 * handle the same eleven fields in the same order, so adding or moving a field needs the same
 * change in both places. getImageUrl rewrites the stored image url in place rather than returning
 * a changed copy.
 */
package com.library.auth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * share POJO
 */
public class SharePOJO implements Parcelable {
    /**
     * Empty constructor for callers that fill the object through setters; any field left unset
     * stays null and is parceled as null.
     */
    public SharePOJO() {

    }

    /**
     * title
     */
    String title;
    /**
     * content
     */
    String content;
    /**
     * image url
     */
    String imageUrl;
    /**
     * extra data
     */
    String extraData;
    /**
     * extra info
     */
    String extraInfo;
    /**
     * url
     */
    String url;

    /**
     * The share screen uses this both as the suffix of a saved video's file name and as its
     * download file id.
     */
    String appName;
    /**
     * local path
     */
    String localPath;

    String iconUrl;

    String extraJson;

    /**
     * A non-empty value, together with the mine flag, adds the save-to-local item to the share
     * board, and it is the download source for that item.
     */
    String videoUrl;


    public String getTitle() {
        return title;
    }

    public void setLocalPath(String localPath){
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Replaces a short last path segment of the image url with "150_150".
     */
    public String getImageUrl() {
        if(imageUrl != null){
            String[] fils = imageUrl.split("/");
            // Rewrites only when the url splits into more than three parts on "/" and its last
            // part has 1 to 9 characters; split drops trailing empty parts, so "a/b/c/d/" ends in
            // "d".
            if(fils.length >3 && fils[fils.length-1] != null && fils[fils.length-1].length()>0 && fils[fils.length-1].length()<10){
                String last = fils[fils.length-1];
                int idx = imageUrl.lastIndexOf(last);
                imageUrl = imageUrl.substring(0, idx) + "150_150" + imageUrl.substring(idx + last.length());
            }
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in SharePOJO(Parcel), because readString returns
        // values strictly in sequence.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.extraData);
        dest.writeString(this.extraInfo);
        dest.writeString(this.url);
        dest.writeString(this.appName);
        dest.writeString(this.localPath);
        dest.writeString(this.iconUrl);
        dest.writeString(this.extraJson);
        dest.writeString(this.videoUrl);
    }

    protected SharePOJO(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.extraData = in.readString();
        this.extraInfo = in.readString();
        this.url = in.readString();
        this.appName = in.readString();
        this.localPath = in.readString();
        this.iconUrl = in.readString();
        this.extraJson = in.readString();
        this.videoUrl = in.readString();
    }

    /**
     * Android uses this to rebuild instances, for example when the share screen calls
     * getParcelableExtra.
     */
    public static final Creator<SharePOJO> CREATOR = new Creator<SharePOJO>() {
        @Override
        public SharePOJO createFromParcel(Parcel source) {
            return new SharePOJO(source);
        }

        @Override
        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };
}
