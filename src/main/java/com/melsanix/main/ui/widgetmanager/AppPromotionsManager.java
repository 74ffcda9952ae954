/*
 * Shows a paged list of promotional apps from the market service. show starts a first load through
 * the MoreListViewManager, whose getItemList passes the page number to getPromotionsAppList.
 * loadItemListOver stores or extends the list and then calls showList. showList makes the
 * AppListAdapter once, tied to the list object held at that moment, and afterwards only notifies
 * it. The list manager gets no item click listener.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.adapter.AppListAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.Singletons;

import java.util.List;

public class AppPromotionsManager {
    Activity context;
    TJServiceInterface downloadService;
    /**
     * Null until the first result arrives; after that it is the list object returned by the first
     * fetch.
     */
    List<App> list;
    AppListAdapter adapter;

    MoreListViewManager mMoreListManager;

    public AppPromotionsManager(Activity context, TJServiceInterface downloadService) {
        this.context = context;
        this.downloadService = downloadService;
        Init();
    }

    public void show() {
        loadApps(true);
    }

    private void Init() {
        mMoreListManager = new MoreListViewManager(context, null) {

            public void loadImage(int startPosition, int lastPosition) {
                if (getCurAdapter() != null) {
                    getCurAdapter().LoadImage(startPosition, lastPosition);
                }
            }

            ;

            public Object getItemList(int pNum) throws ServiceException, NetworkException {
                return Singletons.getMarketService().getPromotionsAppList(pNum, AppPromotionsManager.this.context);
            }

            ;

            public void loadItemListOver(boolean isFirst, List<?> list) {
            	List<App> mList = (List<App>)list;
                if (isFirst && getCurList() != null) {
                    // Refill the list the adapter already holds.
                    getCurList().clear();
                    getCurList().addAll(mList);
                } else if (isFirst) {
                    // The first result is kept by reference, so this list becomes the adapter's
                    // backing list in showList.
                    setCurList(mList);
                } else {
                    // Later pages are appended to the same list before the adapter is notified.
                    getCurList().addAll(mList);
                }
                showList();
            }

            ;
        };
    }

    private List<App> getCurList() {
        return list;
    }

    private void setCurList(List<App> list) {
        this.list = list;
    }

    private void setCurAdapter(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    private AppListAdapter getCurAdapter() {
        return adapter;
    }

    private MoreListViewManager getCurMoreListManager() {
        return mMoreListManager;
    }

    private void loadApps(boolean isFirst) {
        getCurMoreListManager().loadItemList(isFirst);
    }

    /**
     * For example, page 1 sets the list and creates the adapter; page 2 appends to that list and
     * only calls notifyDataSetChanged on the existing adapter.
     */
    private void showList() {
        AppListAdapter adapter = getCurAdapter();
        if (adapter != null) {
            adapter.checkDownloadCallback();
            adapter.notifyDataSetChanged();
        } else {
            List<App> list = getCurList();
            // Unlike the favorites list, which passes false and the list source type, this adapter
            // is built with true and the promotions source type.
            AppListAdapter newAdapter = new AppListAdapter(context, true, MarketURL.SOURCE_TYPE.SOURCE_TYPE_PROPMOTIONS, list, downloadService);
            setCurAdapter(newAdapter);
            getCurMoreListManager().setAdapter(newAdapter);
            newAdapter.checkDownloadCallback();
            newAdapter.sendMessageLoadImage();
        }
    }
}
