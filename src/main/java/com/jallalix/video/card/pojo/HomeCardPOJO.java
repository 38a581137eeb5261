/*
 * Parcelable data for one home-feed video card: id, time, play URLs, author, counts, cover, topic,
 * card entity and review status. writeToParcel and the Parcel constructor share one field order,
 * and topic and card are flattened by hand behind a presence byte. Both play URLs start as random
 * picks from videoUrls and are overwritten when an instance is rebuilt from a Parcel.
 */
package com.jallalix.video.card.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.netlib.entity.CardEntity;
import com.jallalix.video.common.view.image.UniversalImagePOJO;
import com.jallalix.video.common.contract.pojo.BaseTargetPOJO;
import com.jallalix.video.common.pojo.UserPOJO;

import java.util.Random;

/**
 * 视频基本信息数据结构
 */
public class HomeCardPOJO extends BaseTargetPOJO  implements android.os.Parcelable{
    /**
     * Values for review_status, which defaults to REVIEW_STATUS_NORMAL.
     */
    public static  final int REVIEW_STATUS_NOT_REVIEW = 0;// 未审核
    public static  final int REVIEW_STATUS_NORMAL = 1;// 正常
    public static  final int REVIEW_STATUS_PORN = 2;// 色情


    public int showType = 1;

    //视频
    public String id;// 视频id
    public long ctime;// 创建时间戳
    public int distance = 0;// 距离
    /**
     * Must stay declared above playurl and hlsPlayUrl: field initializers run in source order, so
     * moving it below them would leave the array null when getSthRandom runs.
     */
    String[] videoUrls = {"",
            "",
            "",
            "",
            ""};
    /**
     * Each field draws on its own, so playurl and hlsPlayUrl can hold different entries.
     */
    public String playurl = getSthRandom();
    public String hlsPlayUrl = getSthRandom();
    public  TopicPOJO topic;

    public com.jallalix.video.common.pojo.UserPOJO author;// 作者信息
    public int likeNum;// 喜欢的次数
    public int comentNum;// 评论数目
    public UniversalImagePOJO cover;// 封面
    public CardEntity card;
    public String operation;

    public String video;
    /**
     * Uses a fresh Random for each call; with five entries, nextInt(5) yields an index from 0 to
     * 4.
     */
    private String getSthRandom() {
        Random random = new Random();
        return videoUrls[random.nextInt(videoUrls.length)];
    }

    public int review_status = REVIEW_STATUS_NORMAL;

     @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor exactly; a Parcel carries no field
        // names, so one swap would shift every later read.
        dest.writeString(this.id);
        dest.writeString(this.operation);
        dest.writeString(this.video);
        dest.writeInt(this.showType);
        dest.writeLong(this.ctime);
        dest.writeInt(this.distance);
        dest.writeString(this.playurl);
        dest.writeString(this.hlsPlayUrl);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.comentNum);
        dest.writeParcelable(this.cover, flags);
        dest.writeInt(this.review_status);
        dest.writeString(this.targetUri);
        // TopicPOJO and CardEntity are not Parcelable: a flag tells whether one follows, then its fields.
        dest.writeByte((byte) (this.topic != null ? 1 : 0));
        if (this.topic != null) {
            dest.writeString(this.topic.name);
            dest.writeString(this.topic.targetUri);
        }
        dest.writeByte((byte) (this.card != null ? 1 : 0));
        if (this.card != null) {
            dest.writeString(this.card.type);
            dest.writeString(this.card.data);
        }
    }

    /**
     * Field initializers have already run at this point, so playurl and hlsPlayUrl first receive
     * random picks and are then replaced by the parcelled values.
     */
    protected HomeCardPOJO(Parcel in) {
        this.id = in.readString();
        this.operation = in.readString();
        this.video = in.readString();
        this.showType = in.readInt();
        this.ctime = in.readLong();
        this.distance = in.readInt();
        this.playurl = in.readString();
        this.hlsPlayUrl = in.readString();
        this.author = in.readParcelable(UserPOJO.class.getClassLoader());
        this.likeNum = in.readInt();
        this.comentNum = in.readInt();
        this.cover = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
        this.review_status = in.readInt();
        this.targetUri = in.readString();
        // A zero presence byte leaves topic null; otherwise its name and targetUri follow in that
        // order, and the card block is read the same way.
        if (in.readByte() != 0) {
            this.topic = new TopicPOJO();
            this.topic.name = in.readString();
            this.topic.targetUri = in.readString();
        }
        if (in.readByte() != 0) {
            this.card = new CardEntity();
            this.card.type = in.readString();
            this.card.data = in.readString();
        }
    }

    public static final Creator<HomeCardPOJO> CREATOR = new Creator<HomeCardPOJO>() {
        @Override
        public HomeCardPOJO createFromParcel(Parcel source) {
            return new HomeCardPOJO(source);
        }

        @Override
        public HomeCardPOJO[] newArray(int size) {
            return new HomeCardPOJO[size];
        }
    };
}
