/*
 * Describes a share image either by a string path or by an Android resource id, and turns it into
 * a Bitmap on demand. Each setImage overload sets the type code that getImageBitmap switches on: 0
 * loads a Drawable through ImageUtil and converts it, 1 decodes the resource with the context's
 * resources. The Parcel form writes the type, the string and the resource id in that fixed order,
 * and the Parcel constructor reads them back in the same order.
 */
package com.melsanix.main.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsanix.main.network.ImageUtil;

public class ShareImage implements Parcelable {

	private int mImageType;
	private String mImageUrl;
	private int mImageRes;
	
	public ShareImage(){
	}
	
	public void setImage(int res){
		mImageType = 1;
		mImageRes = res;
	}
	
	public void setImage(String url){
		mImageType = 0;
		mImageUrl = url;
	}
	
	public Bitmap getImageBitmap(Context context){
		Drawable img = null;
		Bitmap bitmap = null;
		// Returns null when no Drawable comes back for the string or when the type is neither 0
		// nor 1. A new instance has type 0 and a null string until setImage is called.
		switch(mImageType){
		case 0:
			img = ImageUtil.getAppIconFromLocal(mImageUrl);
			if(img != null)
				bitmap = ImageUtil.drawableToBitmap(img);
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(context.getResources(), mImageRes);
			break;
		default:
			break;
		}
		return bitmap;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mImageType);
		dest.writeString(mImageUrl);
		dest.writeInt(mImageRes);
	}

    protected ShareImage(Parcel in) {
        mImageType = in.readInt();
        mImageUrl = in.readString();
        mImageRes = in.readInt();
    }

    public static final Creator<ShareImage> CREATOR = new Creator<ShareImage>() {
        @Override
        public ShareImage createFromParcel(Parcel in) {
            return new ShareImage(in);
        }

        @Override
        public ShareImage[] newArray(int size) {
            return new ShareImage[size];
        }
    };
}
