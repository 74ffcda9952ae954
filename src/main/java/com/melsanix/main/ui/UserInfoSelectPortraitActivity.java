/*
 * Lets the user pick a new portrait from the gallery or the camera, and returns the image to the
 * caller as a Bitmap in the "data" extra. The caller's "icon" extra gives the target width and
 * height. A two-row list offers the gallery at position 0 and the camera at position 1, and the
 * click listener starts the matching system screen. onActivityResult scales a camera photo to the
 * target size, passes a gallery result through, and finishes either way.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.ui.adapter.UserPortraitAdapter;
import com.melsanix.main.util.ImageDispose;

import java.util.ArrayList;
import java.util.List;

public class UserInfoSelectPortraitActivity extends Activity {
	private ListView listView;
	int currentW;
	int currentH;
	final int CAMERA_ICON = 1;
	final int LOCAL_ICON = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_select_portrait);
		Intent intent = getIntent();
		// The "icon" array must hold at least two ints, width then height, as the manage screen
		// sends them.
		int[] value = intent.getIntArrayExtra("icon");
		currentW = value[0];
		currentH = value[1];
		init();
	}
	
	private void init(){
		TextView title=(TextView)findViewById(R.id.choose_icon_title);
        title.setText(this.getTitle());
        
		listView = (ListView)findViewById(R.id.user_portrait_list_search);
		List<ApplicationInfo> listApp = getResolveInfo();
		UserPortraitAdapter adapter = new UserPortraitAdapter(this, listApp);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new mOnItemClickListener(this, adapter));
	}
	
	/**
	 * ApplicationInfo objects here only carry a label and an icon for the adapter; the insertion
	 * order fixes the positions that the click listener checks.
	 */
	private List<ApplicationInfo> getResolveInfo(){
		this.getPackageManager();
		List<ApplicationInfo> listAllapp = new ArrayList<ApplicationInfo>();
		ApplicationInfo ai1 = new ApplicationInfo();
		ApplicationInfo ai2 = new ApplicationInfo();
		ai1.name = "拍照";
		ai1.icon = R.drawable.portrait_camara;
		ai2.name = "图库";
		ai2.icon = R.drawable.portrait_gallery;
		listAllapp.add(0, ai2);
		listAllapp.add(1, ai1);
		return listAllapp;
	}
	
	public void onClickGallery(Context ctx) {
		Log.i("portrait", "进入手机");
		Intent getImage = getImageClipIntent();
		((Activity)ctx).startActivityForResult(getImage, LOCAL_ICON);
	}
	
	public void onClickCamera(Context ctx){
		Log.i("portrait", "进入相机");
		Intent intent1 = getImageCameraIntent();
		if(intent1==null) {
			return;
		}
		((Activity)ctx).startActivityForResult(intent1, CAMERA_ICON);
	}
	
	
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        Bitmap bt;
        // A cancelled pick leaves this screen open for another try.
        if(resultCode!=RESULT_OK) {
        	return;
        }
    	switch (requestCode){
    	case CAMERA_ICON:
	        {
	        	bt = data!=null?(Bitmap) data.getParcelableExtra("data"):null;
	        	if(bt!=null) {
	        		// Scales to the caller's portrait view size. The scaled bitmap replaces "data"
	        		// in the same intent, which becomes this screen's result.
	        		bt =  ImageDispose.zoomBitmap(bt, currentW, currentH);
		        	if(bt!=null) {
		        		data.putExtra("data", bt);
		        		this.setResult(RESULT_OK, data);
		        	}
	        	}
		        // Finishing without setResult gives the caller RESULT_CANCELED, which it ignores.
		        this.finish();
	        }    	
	        break;
        case LOCAL_ICON:
        	{
        		if(data!=null) {
		    		this.setResult(RESULT_OK, data);
        		}
        		this.finish();
        	}
        	break;    		
    
        default:
        	break;
    	}
    }
    
    /**
     * Asks the picker for a square 160 by 160 crop with the bitmap returned inline
     * ("return-data"), so the result intent can be passed through unchanged.
     */
    private Intent getImageClipIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
        intent.setType("image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        intent.putExtra("outputX",160);
        intent.putExtra("outputY",160);
        intent.putExtra("return-data",true);

        return intent;
    }
    
    private Intent getImageCameraIntent() {
        return new Intent("android.media.action.IMAGE_CAPTURE");
    }
	
	class mOnItemClickListener implements AdapterView.OnItemClickListener{
		Adapter adapter;
		Context ctx;
		private mOnItemClickListener(Context ctx,Adapter adapter){
		   	this.ctx = ctx;
			this.adapter = adapter;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
		    ApplicationInfo app = (ApplicationInfo) adapter.getItem(position);
		    // The position, not the item, chooses the action; a null item does nothing.
		    if(app!=null&&position==1){
		    	onClickCamera(ctx);
		    }
		    if(app!=null&&position==0){
		    	onClickGallery(ctx);
		    }
		}
		
	}
}
