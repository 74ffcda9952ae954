/*
 * Shows a list of promoted apps on the booster layout. A background task starts itself from its
 * constructor, shows a progress view, and fetches the apps through getApps. It then either passes
 * the list to the inherited shwoInferLove or shows a no-data toast and closes the activity.
 */
package com.melsanix.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.thread.InferLoveThrad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InferLoveActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.booster_activity);
		// Constructing the task is enough to run it, because the constructor calls execute.
		mInferLoveThread thrad=new mInferLoveThread(this);
	}
	
	class mInferLoveThread extends InferLoveThrad{
		Activity context;
		ListView listView;
		View progress;
		
		private mInferLoveThread(Activity context){
			this.context=context;
			this.execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.listView= (ListView)context.findViewById(R.id.booster_list);
			progress=context.findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<App> doInBackground(Void... arg0) {
			List<App> list=null;
			try {
				// A NetworkException or ServiceException is dropped and leaves list null, which
				// onPostExecute handles the same way as an empty result.
				list=super.getApps(context);
			} catch (NetworkException e) {
			} catch (ServiceException e) {
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<App> result) {
			super.onPostExecute(result);
			if (null!=progress) {
				progress.setVisibility(View.GONE);
			}
			if (result!=null&&!result.isEmpty()) {
				// Bundles the apps, the views and the downloadService visible to this class under
				// fixed keys for shwoInferLove, with sourcetype set to the promotions source.
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("apps", result);
				map.put("context", context);
				map.put("downloadService", downloadService);
				map.put("isResponse", true);
				map.put("listView", this.listView);
				map.put("sourcetype", MarketURL.SOURCE_TYPE.SOURCE_TYPE_PROPMOTIONS);
				super.shwoInferLove(map);
			}else{
				Toast.makeText(context, R.string.no_data_display, Toast.LENGTH_LONG).show();
				context.finish();
			}
		}
	}
}
