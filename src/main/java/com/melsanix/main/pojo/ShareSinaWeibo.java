package com.melsanix.main.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Sina Weibo entry of the share dialog. icon and name draw the grid cell; SinaShareActivity
 * posts content with img.
 */
public class ShareSinaWeibo implements Parcelable {

	private int icon;		// 分享项图标资源ID
	private String name;	// 分享项名称
	private String content;	// 微博内容
	private Bitmap img;		// 分享图片

	public ShareSinaWeibo() {
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(icon);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeParcelable(img, flags);
	}

	protected ShareSinaWeibo(Parcel in) {
		icon = in.readInt();
		name = in.readString();
		content = in.readString();
		img = in.readParcelable(Bitmap.class.getClassLoader());
	}

	public static final Creator<ShareSinaWeibo> CREATOR = new Creator<ShareSinaWeibo>() {
		@Override
		public ShareSinaWeibo createFromParcel(Parcel in) {
			return new ShareSinaWeibo(in);
		}

		@Override
		public ShareSinaWeibo[] newArray(int size) {
			return new ShareSinaWeibo[size];
		}
	};
}
