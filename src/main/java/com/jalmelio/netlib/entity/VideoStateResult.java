/*
 * Parcelable holder for three strings: sign, id and option. writeToParcel writes them in that
 * order. The Parcel constructor, reached through CREATOR, reads them back in the same order, so
 * the two must always change together.
 */
package com.jalmelio.netlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoStateResult implements Parcelable {

	private String sign;
	private String id;
	private String option;

	public VideoStateResult() {
		this.sign = sign;
	}

	public VideoStateResult(String sign, String id, String option) {
		this.sign = sign;
		this.id = id;
		this.option = option;
	}

	/**
	 * Read order must mirror writeToParcel exactly, or the values land in the wrong fields.
	 */
	protected VideoStateResult(Parcel in) {
		sign = in.readString();
		id = in.readString();
		option = in.readString();
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sign);
		dest.writeString(id);
		dest.writeString(option);
	}

	/**
	 * Parcelable requires this field; Android uses it to rebuild single instances and arrays when
	 * unparceling.
	 */
	public static final Creator<VideoStateResult> CREATOR = new Creator<VideoStateResult>() {
		@Override
		public VideoStateResult createFromParcel(Parcel in) {
			return new VideoStateResult(in);
		}

		@Override
		public VideoStateResult[] newArray(int size) {
			return new VideoStateResult[size];
		}
	};

}
