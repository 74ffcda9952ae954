/*
 * Fills two tables from a list of recommended items, two cells per row. Apps (type 1) go into one
 * table, and topics, categories, lotteries and activities (types 2 to 5) go into the other. The
 * constructor copies the list, sets both table titles, reads the screen width and starts
 * AsyncLoadImage. That task downloads icons missing from the local cache and, after each download,
 * posts to handler so show() rebuilds both tables on the UI thread. getView builds each cell from
 * the local cache or a default icon and tags its image with the item's list position, which
 * onClick uses to open the matching screen. The constructor does not call show() itself, so the
 * tables fill when a caller calls it or when a download succeeds.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RecommendList implements View.OnClickListener {
		/**
		 * Created along with the instance, so it is bound to the constructing thread's looper;
		 * every message, whatever its content, rebuilds both tables.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				show();
				
			} 
				
		};
	private List<RecommendedItem>list;
	Activity context;
	
	TableLayout TopicTableRoot;
	TableLayout AppTableRoot;
	LayoutInflater mInflater ;
	Bitmap defaultAdIcon;
	int screenWidth;

	public RecommendList(Activity context
			, List<RecommendedItem>list
			, FloatingTagTable TopicFloatingTagTable
			, FloatingTagTable AppFloatingTagTable){
   
		// Returns with every field unset, so show() or onClick on such an instance has no list to
		// work from.
		if(TopicFloatingTagTable == null ||AppFloatingTagTable == null){
			return ;
		}
		// Always null at this point in a new instance, so a fresh list is made and the caller's
		// items are copied into it; later changes to the caller's list do not reach it.
		if(this.list == null){
		this.list = new ArrayList<RecommendedItem>();
		}
		if(null != list && !list.isEmpty()){
		   if(!this.list.isEmpty()){
			   this.list.clear();
		   }
		    this.list.addAll(0, list);
		}
		this.context = context;
	    this.TopicTableRoot = TopicFloatingTagTable.getTableLayout();
		this.AppTableRoot = AppFloatingTagTable.getTableLayout();
		
		mInflater = LayoutInflater.from(context);
		TopicFloatingTagTable.setTagTitle(R.string.Recommend_Topic_Title);
		AppFloatingTagTable.setTagTitle(R.string.Recommend_App_Title);
		this.defaultAdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultadicon );
		// get the screen size.
		WindowManager manage = context.getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenWidth = display.getWidth();
		
		// The task is given the caller's list, not the copy; a null list makes it do nothing.
		AsyncLoadImage LoadImage = new AsyncLoadImage(list);
		if(LoadImage != null){
			LoadImage.execute();
		}

	}
	
	public void onClick(View v) {
		// The tag is the item's index in list, set by getView; for example, the third recommended
		// item carries 2 whatever its type. Types outside 1 to 5 do nothing.
		int position = (Integer)v.getTag();
		
		Intent intent=new Intent();
		if(null == list || list.isEmpty() || intent == null){
			return ;
		}
		RecommendedItem Item = list.get(position);
		if(Item == null){
				return;
		}
		if(Item.getItemType() == 1){
			App app = Item.getApp();
			if(app!=null){
                 Util.startAppActivity(context, app,true, MarketURL.SOURCE_TYPE.SOURCE_TYPE_RECOMMENDED);
			}
		}
		else if(Item.getItemType() == 2){
			Topic topic = Item.getTopic();
			if(topic!= null ){
				Util.startTopicActivity(context, topic);
			}
			
		}
		else if(Item.getItemType() == 3){
			Category category = Item.getCategory();
			if(category!= null ){
				Util.startCategoryActivity(context, category);
			}
		}else if(Item.getItemType() == 5){
			ActivitiesEvent activity = Item.getActivity();
			if(activity!= null ){
				Util.startActivitiesEventDetailActivity(context, activity);
			}
		}
		else if(Item.getItemType() == 4){
			// The lottery screen opens without being given the item's data.
			Util.startLotteryActivity(context);
		}
	}	

    public void show(){
    	
    	/**
		 * start fill the recommend data.
		 * loop through the recommend list data,
		 * two items per table row.
		 */
		int Index = 0; 
		int nTopicCount = 0;
		int nAppCount = 0;
		TableRow rowTopic  = null;
		TableRow rowApp  = null;
		
		if(TopicTableRoot != null){
			TopicTableRoot.removeAllViews();
		}
		
		if(AppTableRoot != null){
			AppTableRoot.removeAllViews();
		}
			
		for(RecommendedItem red :list){
			View v = getView(Index ,red);
			Index++;
				
			switch(red.getItemType()) {
				case 1: {	//App
					// An even count opens a row and an odd count completes and attaches it. For
					// example, with three apps the first opens row A, the second fills and
					// attaches it, and the third opens row B, which is attached after the loop.
					if(nAppCount % 2 == 0)
					{
						//create a new table row;
						rowApp = new TableRow(context);
						rowApp.addView(v);
					}
					else
					{
						rowApp.addView(v);
						AppTableRoot.addView(rowApp);
						rowApp = null;
					}
					nAppCount++;
					break;	
				}
				case 2: // Topic
				case 3: // Category
				case 4: // Lottery
				// Types outside 1 to 5 get a null view from getView and match no case, so nothing
				// is added for them.
				case 5: {
					if(nTopicCount%2 == 0)
					{
						//create a new table row;
						rowTopic = new TableRow(context);
						rowTopic.addView(v);
					}
					else
					{
						rowTopic.addView(v);
						TopicTableRoot.addView(rowTopic);
						rowTopic = null;
					}
					nTopicCount++;
					break;
				}
			}
				
		}
		
		// INVISIBLE keeps the table's space in the layout, and show() never sets it back to
		// VISIBLE.
		if(nTopicCount == 0){
			TopicTableRoot.setVisibility(View.INVISIBLE);
		}
		if(rowTopic != null)
		{
			TopicTableRoot.addView(rowTopic);
		}
			
		if(nAppCount == 0){
			AppTableRoot.setVisibility(View.INVISIBLE);
		}
		if(rowApp != null){
			AppTableRoot.addView(rowApp);
		}
    }
	
	private class AsyncLoadImage extends AsyncTask<Void,Void,Void>{
		private List<RecommendedItem> List;
		public AsyncLoadImage(List<RecommendedItem>List){
			this.List = List;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. For each item whose icon URL is non-null and not found by
			// getAppIconFromLocal, it fetches the icon with getAppIcon(url, 1). Each successful
			// fetch sends one message, so n downloads cause n full rebuilds, while items already
			// cached send none.
			if(this.List != null){
				for(int i=0;i<this.List.size();i++){
					RecommendedItem recommend = this.List.get(i);
					if(recommend.getItemType() == 1){
						App app = recommend.getApp();
						if(app != null){
							String ImageUrl = app.getIcon();
							if(ImageUrl != null){
								Drawable drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
								if(drawable == null){
									drawable = ImageUtil.getAppIcon(ImageUrl, 1);
								    if(drawable != null && handler != null){
									  handler.sendEmptyMessage(0);
								    }
								}
							   }
					    }
					 }
					else if(recommend.getItemType() == 2){
						Topic mtopic = recommend.getTopic();
						if(mtopic != null){
							String ImageUrl = mtopic.getIcon();
							if(ImageUrl != null){
								Drawable drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
								if(drawable == null){
									drawable = ImageUtil.getAppIcon(ImageUrl, 1);
								    if(drawable != null && handler != null){
									   handler.sendEmptyMessage(0);
								    }
								}
							   }
						  }
					}
					else if(recommend.getItemType() == 3){
						Category mcat = recommend.getCategory();
						if(mcat != null){
							String ImageUrl = mcat.getIcon();
							if(ImageUrl != null){
								Drawable drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
								if(drawable == null){
									drawable = ImageUtil.getAppIcon(ImageUrl, 1);
								    if(drawable != null && handler != null){
									   handler.sendEmptyMessage(0);
								    }
								}
							   }
						    }
					}else if(recommend.getItemType() == 5){
						ActivitiesEvent mcat = recommend.getActivity();
						if(mcat != null){
							// Activities take their image from getPic; every other type uses
							// getIcon.
							String ImageUrl = mcat.getPic();
							if(ImageUrl != null){
								Drawable drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
								if(drawable == null){
									drawable = ImageUtil.getAppIcon(ImageUrl, 1);
								    if(drawable != null && handler != null){
									   handler.sendEmptyMessage(0);
								    }
								}
							   }
						    }
					
					}else if(recommend.getItemType() == 4){
						Lottery lottery = recommend.getLottery();
						if(lottery != null){
							String ImageUrl = lottery.getIcon();
							if(ImageUrl != null){
								Drawable drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
								if(drawable == null){
									drawable = ImageUtil.getAppIcon(ImageUrl, 1);
								    if(drawable != null && handler != null){
									   handler.sendEmptyMessage(0);
								    }
								}
							   }
						    }
					}
				}
			}
			return null;
		}
		
	}

    /**
     * Fills the recommend_item layout for one item. Fields left empty show as blank text, and only
     * the app, topic and activity types set the count line. Returns null for types outside 1 to 5.
     */
    private View getView(int position, RecommendedItem item){
    	String ImageUrl = "";
    	String ItemTilte = "";
    	String strPrompt = "";
    	String strAddonText ="";
    	if(item.getItemType() == 1){
    		App app = item.getApp();
    		if(app != null){
    			ImageUrl = app.getIcon();
    			ItemTilte = app.getRn();
    			strPrompt = app.getTags();
    			strAddonText = "下载："+app.getDcount()+"次";
    		}
    	}else if(item.getItemType() == 2){
    		Topic mtopic = item.getTopic();
    		if(mtopic != null){
    			ImageUrl = mtopic.getIcon();
    			ItemTilte = mtopic.getTn();
    			strPrompt = mtopic.getTags();
    			strAddonText ="关注："+mtopic.getFtimes()+"次";
    		}
    	}
    	else if(item.getItemType() == 3){
    		Category cat = item.getCategory();
    		if(cat != null){
    			ImageUrl = cat.getIcon();
    			ItemTilte = cat.getRcn();
    			strPrompt = cat.getTag();
    		}
    	}else if(item.getItemType() == 5){
    		ActivitiesEvent activity = item.getActivity();
    		if(activity != null){
    			ImageUrl = activity.getPic();
    			ItemTilte = activity.getTitle();
    			strAddonText ="参与："+activity.getPartinum()+"人";
    		}
    	}
    	else if(item.getItemType() == 4){
    		Lottery lottery = item.getLottery();
    		if(lottery != null){
    			ImageUrl = lottery.getIcon();
    			ItemTilte = lottery.getTitle();
    		}
    	}
    	else{
    		return null;
    	}
    	// Sized for two cells across the screen: for example, a width of 720 gives 340 for both
    	// the image and the name, and an image height of 340 × 0.6 = 204.
    	int width = screenWidth/2 - 20;
		
        View view =mInflater.inflate(R.layout.recommend_item, null);
        
        ImageView img = (ImageView)view.findViewById(R.id.itemicon);  

        TextView name = (TextView) view.findViewById(R.id.itemname);
        TextView addon = (TextView) view.findViewById(R.id.textPrompt);
        RelativeLayout.LayoutParams layoutParams
		= (RelativeLayout.LayoutParams)img.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int)(width*0.6F);
        img.setLayoutParams(layoutParams);
        
        ViewGroup.LayoutParams lp ;
        lp = name.getLayoutParams();
        lp.width = width;
        name.setLayoutParams(lp);
        
    	// set the image icon.
    	Drawable drawable = null;
    	// Only the local cache is read here; a missing icon shows defaultAdIcon until a later
    	// show() finds it.
    	if(ImageUrl != null){
    	   drawable = ImageUtil.getAppIconFromLocal(ImageUrl);
    	}
    	
		if (drawable != null) {
			img.setImageDrawable(drawable);

		} else {
			img.setImageBitmap(defaultAdIcon);
		}
		
    	name.setText(ItemTilte);
    	
    	addon.setText(strAddonText);
    	
    	// The tag text view is changed only when there is prompt text; otherwise it is left as
    	// inflated.
    	if(strPrompt != null &&strPrompt.length() >0){
        	
        	TextView prompt = (TextView) view.findViewById(R.id.textPromptTag);
        	prompt.setText(strPrompt);
        	prompt.setVisibility(View.VISIBLE);
        	
    	}
    	// Only the image is clickable, not the whole cell.
    	img.setTag(position);
    	img.setOnClickListener(this);
    	return view;
    }
}
