/*
 * Parcelable data for one video item: ids, play URL, review, like and follow state, texts,
 * counters, cover, template, share, author, activity and music. getSpan and getReview_status fall
 * back to a default from the caller when the item's own value is unset. shouldReportDetail reports
 * whether report details are still missing. Instances travel as a Parcel through writeToParcel and
 * the matching Parcel constructor.
 */
package com.jallalix.video.card.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;
import com.jallalix.video.common.pojo.UserPOJO;

import netlib.model.entity.TemplateInfoEntity;

public class VideoMainItem extends BaseTargetPOJO implements Parcelable {
    public static final int REVIEW_STATUS_NOT_REVIEW = 0;// 未审核，兼容之前的数据，默认当普通数据处理
    public static final int REVIEW_STATUS_NORMAL = 1;// 普通数据
    public static final int REVIEW_STATUS_PORN = 2;// 不合规数据


    public String id;
    public String video_url;
    public int review_status = REVIEW_STATUS_NORMAL;//视频状态
    public int status;
    public int is_like = 0; //点赞状态
    public int is_fans = 1; //关注状态
    public String commentUri;

    public String detail;// 视频详情
    public String desc;// 作品描述

    public String videoType = "online";// 作品播放类型,默认 online

    public int likeNum;// 喜欢的次数
    public int comentNum;// 评论数目
    public UniversalImagePOJO cover;// 封面

    public CardEntity card;

    public int reportDetail = 0;// 是否填写过举报详情,0:未填写，1:填写过
    public TemplateInfoEntity template;// 模板

    public String ctime;
    public SharePOJO share; //分享地址
    public UserPOJO author;// 作者信息
    public ActivityPOJO act;
    public MusicPOJO music_info;

    public int showType = 1;

    public VideoMainItem() {
    }


    /**
     * 0 means unset: with span 3, getSpan(2) returns 3, and with span 0 it returns 2.
     */
    public int getSpan(int defaultSpan) {
        if (span != 0) {
            return span;
        }
        return defaultSpan;
    }

    public int span;

    /**
     * A non-zero stored status always wins. For a stored 0, the default is used, and a default of
     * 0 becomes 1. So review_status 0 with default 2 gives 2, with default 0 gives 1, and
     * review_status 2 gives 2 whatever the default.
     */
    public int getReview_status(int defaultReview_status) {
        if (review_status != REVIEW_STATUS_NOT_REVIEW) {
            return review_status;
        }
        if (defaultReview_status == REVIEW_STATUS_NOT_REVIEW) {
            return REVIEW_STATUS_NORMAL;
        }
        return defaultReview_status;
    }

    /**
     * True while reportDetail is 0; any other value, such as 1 after setReportDetail(1), makes it
     * false.
     */
    public boolean shouldReportDetail() {
        return reportDetail == 0;
    }

    public void setReportDetail(int reportDetail) {
        this.reportDetail = reportDetail;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. ctime, card, span and showType are not
     * written, so a rebuilt item holds null, null, 0 and 1 for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.video_url);
        dest.writeInt(this.review_status);
        dest.writeInt(this.status);
        dest.writeInt(this.is_like);
        dest.writeInt(this.is_fans);
        dest.writeString(this.commentUri);
        dest.writeString(this.targetUri);
        dest.writeString(this.detail);
        dest.writeString(this.desc);
        dest.writeString(this.videoType);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.comentNum);
        dest.writeInt(this.reportDetail);
        // writeParcelable records each nested object's class name so that readParcelable can
        // recreate it with the given class loader; a null field comes back as null.
        dest.writeParcelable(this.template, flags);
        dest.writeParcelable(this.cover, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.share, flags);
        dest.writeParcelable(this.music_info,flags);
        dest.writeParcelable(this.act,flags);

    }

    protected VideoMainItem(Parcel in) {
        this.id = in.readString();
        this.video_url = in.readString();
        this.review_status = in.readInt();
        this.status = in.readInt();
        this.is_like = in.readInt();
        this.is_fans = in.readInt();
        this.commentUri = in.readString();
        this.targetUri = in.readString();
        this.detail = in.readString();
        this.desc = in.readString();
        this.videoType = in.readString();
        this.likeNum = in.readInt();
        this.comentNum = in.readInt();
        this.reportDetail = in.readInt();
        this.template = in.readParcelable(TemplateInfoEntity.class.getClassLoader());
        this.cover = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
        this.author = in.readParcelable(UserPOJO.class.getClassLoader());
        this.share = in.readParcelable(SharePOJO.class.getClassLoader());
        this.music_info = in.readParcelable(MusicPOJO.class.getClassLoader());
        this.act = in.readParcelable(ActivityPOJO.class.getClassLoader());

    }

    public static final Creator<VideoMainItem> CREATOR = new Creator<VideoMainItem>() {
        @Override
        public VideoMainItem createFromParcel(Parcel source) {
            return new VideoMainItem(source);
        }

        @Override
        public VideoMainItem[] newArray(int size) {
            return new VideoMainItem[size];
        }
    };
}
