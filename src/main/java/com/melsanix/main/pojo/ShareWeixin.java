package com.melsanix.main.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One WeChat entry of the share dialog. icon and name draw the grid cell; WXActivity reads the
 * public fields url, title, msg and img to send the web page.
 */
public class ShareWeixin implements Parcelable {

	private int icon;		// 分享项图标资源ID
	private String name;	// 分享项名称
	public String url;		// web地址
	public String title;	// 标题
	public String msg;		// 描述
	public Bitmap img;		// 缩略图

	public ShareWeixin() {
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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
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
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(msg);
		dest.writeParcelable(img, flags);
	}

	protected ShareWeixin(Parcel in) {
		icon = in.readInt();
		name = in.readString();
		url = in.readString();
		title = in.readString();
		msg = in.readString();
		img = in.readParcelable(Bitmap.class.getClassLoader());
	}

	public static final Creator<ShareWeixin> CREATOR = new Creator<ShareWeixin>() {
		@Override
		public ShareWeixin createFromParcel(Parcel in) {
			return new ShareWeixin(in);
		}

		@Override
		public ShareWeixin[] newArray(int size) {
			return new ShareWeixin[size];
		}
	};

	@Override
	public String toString() {
		return "ShareWeixin [name=" + name + ", url=" + url + ", title=" + title + ", msg=" + msg
				+ ", img=" + img + "]";
	}
}
