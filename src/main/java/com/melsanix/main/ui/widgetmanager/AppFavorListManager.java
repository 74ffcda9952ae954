/*
 * Shows the user's favorited apps in a list, or an empty panel with a relogin button when there
 * are none; tapping a row opens a popup to remove the favorite or view details. show calls
 * loadApps, which wires the relogin button and asks the MoreListViewManager to fetch. Its
 * getItemList pulls the favorite list from the market service, and loadItemListOver switches
 * between the empty panel and the list, copies the results into the shared list and calls
 * showList. showList builds the AppListAdapter once over that list object and afterwards only
 * notifies it. Removing a favorite clears the list, refreshes it and loads again.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.InferLoveActivity;
import com.melsanix.main.ui.adapter.AppListAdapter;
import com.melsanix.main.ui.widget.ManagePopupMenu;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AppFavorListManager {
    Activity context;
    TJServiceInterface downloadService;
    /**
     * Created once and never replaced; setCurList clears and refills it, so the adapter built on
     * it always sees the current contents.
     */
    List<App> list = new ArrayList<App>();
    RelativeLayout listView;
    LinearLayout emptyLayout;
    AppListAdapter adapter;
    MoreListViewManager mMoreListManager;

    public AppFavorListManager(BaseActivity context, TJServiceInterface downloadService) {
        this.context = context;
        this.downloadService = downloadService;
        init();
    }

    public void show() {
        loadApps(true);
    }

    private void init() {

        // mOnItemClickListener is already set when this runs, because field initialisers run
        // before the constructor body.
        mMoreListManager = new MoreListViewManager(context, mOnItemClickListener) {

            public void loadImage(int startPosition, int lastPosition) {
                // Before showList has created the adapter, image requests are dropped.
                if (getCurAdapter() != null) {
                    getCurAdapter().LoadImage(startPosition, lastPosition);
                }
            }

            ;

            // Fetches the whole favorite list from the market service for this activity in one
            // call.
            public Object getItemList(int pNum) throws ServiceException, NetworkException {
                return Singletons.getMarketService().AppCollectGetList(AppFavorListManager.this.context);
            }

            ;

            public void loadItemListOver(boolean isFirst, List<?> list) {
            	List<App> mList = (List<App>)list;
                // The views are looked up from the host activity's layout the first time a result
                // arrives, then reused.
                if (AppFavorListManager.this.listView == null) {
                    AppFavorListManager.this.listView = (RelativeLayout) AppFavorListManager.this.context.findViewById(R.id.main_app_updata);
                }
                if (AppFavorListManager.this.emptyLayout == null) {
                    AppFavorListManager.this.emptyLayout = (LinearLayout) AppFavorListManager.this.context.findViewById(R.id.register_view);
                }

                // isFirst marks a fresh load. An empty result shows the empty panel, hides the
                // list and returns before showList.
                if (isFirst) {
                    if (mList == null || mList.isEmpty()) {
                        setVisible();
                        AppFavorListManager.this.listView.setVisibility(View.GONE);
                        return;
                    }
                    setCurList(mList);
                    setGone();
                    AppFavorListManager.this.listView.setVisibility(View.VISIBLE);
                } else {
                	setGone();
                    AppFavorListManager.this.listView.setVisibility(View.VISIBLE);
                    // This branch always hides the empty panel and shows the list, even when the
                    // appended page is empty.
                    getCurList().addAll(mList);
                }
                showList();
            }

            ;
        };

        mMoreListManager.forbidGetMore(true);
    }

    private MoreListViewManager getCurMoreListManager() {
        return mMoreListManager;
    }

    private List<App> getCurList() {
        return list;
    }

    private void setCurList(List<App> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    private void setCurAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    private AppListAdapter getCurAdapter() {
        return adapter;
    }

    private void loadApps(boolean isFirst) {
    	// The relogin button listener is attached again before every load, including the reload
    	// after a deletion.
    	setOnClickListener();
        getCurMoreListManager().loadItemList(isFirst);
    }

    private void showList() {
        // With an adapter, this rechecks download callbacks and notifies it; otherwise it creates
        // one over the shared list, attaches it to the list manager and queues the first image
        // load.
        AppListAdapter adapter = getCurAdapter();
        if (adapter != null) {
            adapter.checkDownloadCallback();
            adapter.notifyDataSetChanged();
        } else {
            List<App> list = getCurList();
            AppListAdapter newAdapter = new AppListAdapter(context, false, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST, list, downloadService);
            setCurAdapter(newAdapter);
            getCurMoreListManager().setAdapter(newAdapter);
            newAdapter.checkDownloadCallback();
            newAdapter.sendMessageLoadImage();
        }
    }

    final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The adapter is null until the first non-empty load, so taps before then do nothing.
            AppListAdapter appFavorAdapter = getCurAdapter();
            if (appFavorAdapter != null) {
                App app = appFavorAdapter.getItem(position);
                showAppFavorDialog(app, view);
            }
        }
    };

    protected void showAppFavorDialog(final App app, View view) {

        ManagePopupMenu popup = new ManagePopupMenu(context, new ManagePopupMenu.ManagePopupMenuCallback() {

            public void onClick(int id) {
                // Button 1 removes the favorite and reloads, button 3 opens the app's detail
                // activity, and other ids do nothing.
                switch (id) {
                    case 1:
                        deleteAppFavor(app);
                        break;
                    case 3:
                        Util.startAppActivity(context, app, true, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST);
                        break;
                }
            }
        });
        if (popup != null) {
            popup.setBtn1(R.drawable.ic_menu_delete, context.getResources().getString(R.string.delete_fav_str));
            popup.setBtn2(R.drawable.ic_menu_manage, context.getResources().getString(R.string.manage_app_str));
            popup.setBtn3(R.drawable.ic_menu_details, context.getResources().getString(R.string.app_details_str));
        }
        popup.showPopup(view);
    }

    private void deleteAppFavor(App app) {
        Singletons.getMarketService().AppCollectRemove(app, context);
        reLoad();
    }

    private void reLoad() {
        // Clearing and then calling showList empties the visible rows while the new fetch runs; if
        // no adapter exists yet, showList creates one over the empty list.
        list.clear();
        showList();
        loadApps(true);
    }

    void setOnClickListener() {
    	View btn = context.findViewById(R.id.relogin);
        btn.setOnClickListener(new mOnClickListener());
    }
    
    /**
     * Shows the register_view panel together with its promit text and relogin button; setGone
     * hides the whole panel.
     */
    void setVisible() {
        View view = context.findViewById(R.id.register_view);

        View text = view.findViewById(R.id.promit);
        View btn = view.findViewById(R.id.relogin);
        view.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
    }
    
    void setGone() {
      View us =  context.findViewById(R.id.register_view);
      us.setVisibility(View.GONE);
    }
    
	class mOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The relogin button opens InferLoveActivity.
			Intent intent = new Intent(context,InferLoveActivity.class);
			context.startActivity(intent);
		}
		
	}

}
