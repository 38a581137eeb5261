/*
 * Describes one download task and acts both as an ORMLite table row and as a Parcelable that can
 * pass between Android components. Each field carries a DatabaseField column mapping, keyed by
 * fileId, with enums stored by name. The Parcel constructor and writeToParcel mirror each other
 * field for field in one shared order. A copy constructor duplicates every field, and splitToList
 * breaks a comma-separated string into a list.
 */
package com.jalmelio.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;

import java.util.Arrays;
import java.util.List;

/**
 * 下载文件数据结构
 *
 */
public class FileEntity implements Parcelable {
    /**
     * Primary key column, so fileId must be set before saving and must be unique among stored
     * downloads.
     */
    @DatabaseField(columnName = "id", id = true)
    public String fileId;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "name")
    public String name;
    //传一个文件夹 末尾带上/ 不要写/sdcard
    @DatabaseField(columnName = "target_folder")
    public String targetFolder = DownloadPaths.commonDownloadDir;
    @DatabaseField(columnName = "notification_title")
    public String notificationTitle;
    @DatabaseField(columnName = "notification_id")
    public long notificationId;
    @DatabaseField(columnName = "auto_open")
    public boolean autoOpen = false;
    //total size
    @DatabaseField(columnName = "total_size")
    public long totalSize;
    @DatabaseField(columnName = "cover_download")
    public boolean coverDownload = false;
    //有直接传url即可,要分不同的分辨率的时候以逗号分隔
    @DatabaseField(columnName = "icon_url")
    public String iconUrl;
    @DatabaseField(columnName = "package_name")
    public String packageName;
    @DatabaseField(columnName = "download_size")
    public long downloadSize;
    /**
     * ENUM_TO_STRING stores the constant's name, so renaming a FileState constant leaves rows
     * saved under the old name unmatched. The same holds for down_type, priority and
     * notification_type.
     */
    @DatabaseField(columnName = "file_state", dataType = DataType.ENUM_TO_STRING)
    public FileState fileState = FileState.STATE_UNKNOW;
    //文件扩展名 没有可以不传
    @DatabaseField(columnName = "extension")
    public String extension;
    @DatabaseField(columnName = "down_type", dataType = DataType.ENUM_TO_STRING)
    public DownType downType = DownType.OTHER;
    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_TO_STRING)
    public Priority priority = Priority.NORMAL;
    @DatabaseField(columnName = "create_time")
    public long createTime;
    @DatabaseField(columnName = "need_Toast")
    public boolean needToast;
    @DatabaseField(columnName = "ad_place_id")
    public String adPlaceId;
    @DatabaseField(columnName = "down_tracking")
    public String downTracking;
    @DatabaseField(columnName = "install_tracking")
    public String installTracking;
    @DatabaseField(columnName = "report_json")
    public String reportJson;
    //上报方式
    @DatabaseField(columnName = "report_method")
    public String reportMethod = "get";
    //重试地址
    @DatabaseField(columnName = "retry_url")
    public String retryUrl;
    //通知栏类型
    @DatabaseField(columnName = "notification_type", dataType = DataType.ENUM_TO_STRING)
    public NotificationType notificationType = NotificationType.NO;
    @DatabaseField(columnName = "notification_icon_id")
    public int notificationIconId;


    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows. The field
     * initialisers then supply the defaults.
     */
    public FileEntity() {
    }

    /**
     * Copies every field one by one. The String and enum references are shared, which is fine
     * because both types are immutable. A null source throws NullPointerException.
     */
    public FileEntity(FileEntity source) {
        this.fileId = source.fileId;
        this.url = source.url;
        this.name = source.name;
        this.targetFolder = source.targetFolder;
        this.notificationTitle = source.notificationTitle;
        this.notificationType = source.notificationType;
        this.notificationId = source.notificationId;
        this.autoOpen = source.autoOpen;
        this.totalSize = source.totalSize;
        this.coverDownload = source.coverDownload;
        this.iconUrl = source.iconUrl;
        this.packageName = source.packageName;
        this.downloadSize = source.downloadSize;
        this.fileState = source.fileState;
        this.extension = source.extension;
        this.downType = source.downType;
        this.priority = source.priority;
        this.createTime = source.createTime;
        this.needToast = source.needToast;
        this.adPlaceId = source.adPlaceId;
        this.downTracking = source.downTracking;
        this.installTracking = source.installTracking;
        this.reportJson = source.reportJson;
        this.reportMethod = source.reportMethod;
        this.retryUrl = source.retryUrl;
        this.notificationIconId = source.notificationIconId;
    }

    /**
     * Reads in the order writeToParcel writes, which differs from declaration order
     * (notificationType comes sixth), so the two methods must change together. Enums come back
     * through valueOf, which throws IllegalArgumentException for a name the current enum lacks.
     */
    protected FileEntity(Parcel in) {
        fileId = in.readString();
        url = in.readString();
        name = in.readString();
        targetFolder = in.readString();
        notificationTitle = in.readString();
        notificationType = NotificationType.valueOf(in.readString());
        notificationId = in.readLong();
        autoOpen = in.readByte() != 0;//0=false;1=true
        totalSize = in.readLong();
        coverDownload = in.readByte() != 0;
        iconUrl = in.readString();
        packageName = in.readString();
        downloadSize = in.readLong();
        fileState = FileState.valueOf(in.readString());
        extension = in.readString();
        downType = DownType.valueOf(in.readString());
        priority = Priority.valueOf(in.readString());
        createTime = in.readLong();
        needToast = in.readByte() != 0;
        adPlaceId = in.readString();
        downTracking = in.readString();
        installTracking = in.readString();
        reportJson = in.readString();
        reportMethod = in.readString();
        retryUrl = in.readString();
        notificationIconId = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every enum field must be non-null here, because name() is called on it. The plain String
     * fields may be null. Each boolean is written as a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileId);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.targetFolder);
        dest.writeString(this.notificationTitle);
        dest.writeString(this.notificationType.name());
        dest.writeLong(this.notificationId);
        dest.writeByte((byte) (this.autoOpen ? 1 : 0));
        dest.writeLong(this.totalSize);
        dest.writeByte((byte) (this.coverDownload ? 1 : 0));
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);
        dest.writeLong(this.downloadSize);
        dest.writeString(this.fileState.name());
        dest.writeString(this.extension);
        dest.writeString(this.downType.name());
        dest.writeString(this.priority.name());
        dest.writeLong(this.createTime);
        dest.writeByte((byte) (this.needToast ? 1 : 0));
        dest.writeString(this.adPlaceId);
        dest.writeString(this.downTracking);
        dest.writeString(this.installTracking);
        dest.writeString(this.reportJson);
        dest.writeString(this.reportMethod);
        dest.writeString(this.retryUrl);
        dest.writeInt(this.notificationIconId);
    }

    /**
     * Splits on every comma and wraps the array in a fixed-size list, so add or remove on the
     * result throws UnsupportedOperationException. For example, "a.png,b.png" gives [a.png,
     * b.png]. "a.png," gives [a.png], because split drops trailing empty strings. An empty string
     * gives one empty element, and null throws NullPointerException.
     */
    public List<String> splitToList(String string) {
        String[] array = string.split(",");
        return Arrays.asList(array);
    }

    /**
     * Android calls createFromParcel with the Parcel positioned at this entity's data, and calls
     * newArray when it needs a typed array.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };
}
