/*
 * Parcelable bundle of share content (title, brief text, URL, two ints and an image) for passing
 * between Android components. writeToParcel and the Parcel constructor must keep the same order:
 * three strings, then Aid and Source, then the nested ShareImage. The image is written with the
 * same flags and read back with ShareImage's class loader. CREATOR is the factory Android uses to
 * rebuild instances and arrays from a Parcel.
 */
package com.melsanix.main.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareElementData implements Parcelable {

	private String Title;	//标题
	private String Brief;	//分享的描述
	private String Url;	//web地址
	private int Aid;		//软件ID
	private ShareImage Image;//分享图标

	private int Source;//来源类型


	public String getBrief() {
		return Brief;
	}

	public void setBrief(String brief) {
		Brief = brief;
	}

	public ShareImage getImage() {
		return Image;
	}

	public void setImage(ShareImage image) {
		Image = image;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public int getAid() {
		return Aid;
	}

	public void setAid(int aid) {
		Aid = aid;
	}

	public int getSource() {
		return Source;
	}

	public void setSource(int source) {
		Source = source;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Title);
		dest.writeString(Brief);
		dest.writeString(Url);
		dest.writeInt(Aid);
		dest.writeInt(Source);
		// Written last, after the two ints; moving it here without moving the matching read in the
		// constructor would misalign every later value.
		dest.writeParcelable(Image, flags);
	}

	protected ShareElementData(Parcel in) {
		Title = in.readString();
		Brief = in.readString();
		Url = in.readString();
		Aid = in.readInt();
		Source = in.readInt();
		// The class loader lets readParcelable locate ShareImage's CREATOR.
		Image = in.readParcelable(ShareImage.class.getClassLoader());
	}

	public static final Creator<ShareElementData> CREATOR = new Creator<ShareElementData>() {
		@Override
		public ShareElementData createFromParcel(Parcel in) {
			return new ShareElementData(in);
		}

		@Override
		public ShareElementData[] newArray(int size) {
			return new ShareElementData[size];
		}
	};

	public ShareElementData(){
	}
}
