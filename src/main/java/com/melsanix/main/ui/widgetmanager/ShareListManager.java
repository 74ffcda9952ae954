/*
 * Builds the share grid for one piece of content: the constructor picks the general share text
 * from the content's source, and show() asks the package manager for every activity that handles a
 * plain-text ACTION_SEND, then hands the assembled entries to a ShareAdapter bound to the grid.
 * filter() turns each resolved activity into a generic entry and sets the isExistedWX and
 * isExistedSinaWeibo flags that getWeixin() and getSinaWeibo() read, so filter() has to run before
 * those two. The final order is the Weixin entries, then the SinaWeibo entry, then the remaining
 * system apps.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Share;
import com.melsanix.main.pojo.ShareElementData;
import com.melsanix.main.pojo.ShareImage;
import com.melsanix.main.pojo.ShareSinaWeibo;
import com.melsanix.main.pojo.ShareWeixin;
import com.melsanix.main.ui.adapter.ShareAdapter;
import com.melsanix.main.ui.widget.MyGridView;
import com.melsanix.main.ui.widget.ShareMoreView;
import com.melsanix.main.ui.widget.ShareSinaWeiboView;
import com.melsanix.main.ui.widget.ShareWXView;
import com.melsanix.main.util.WXUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareListManager {
	// 当前上下文
	private final Activity context;
	// 当前启动程序
	private List<ResolveInfo> mResolveInfoList;
	// 得到的分享内容
	private ShareElementData mShareData;

	private MyGridView mGridView;

	// 是否存在微信--false没有--true有
	private boolean isExistedWX = false;

	// 是否存在新浪微博--false没有--true有
	private boolean isExistedSinaWeibo = false;

	// 通用分享内容
	private String generalShareText;

	public ShareListManager(Activity context, ShareElementData ShareData) {
		this.context = context;
		mShareData = ShareData;
		mGridView = (MyGridView) context.findViewById(R.id.share_dialog_gv);

		// The source value selects which format string fills generalShareText; any source other
		// than 0, 1 or 2 leaves generalShareText null, and that value is what the system and
		// SinaWeibo entries later receive.
		switch (ShareData.getSource()) {

		case 0:
			String sharedAddress = context.getResources().getString(
					R.string.share_dialog_shared_address);
			generalShareText = String.format(sharedAddress, ShareData.getUrl());
			break;
		case 1:

			String shareText = context.getResources().getString(
					R.string.share_dialog_shared_v2);
			generalShareText = String.format(shareText, ShareData.getTitle(),
					ShareData.getUrl());
			break;
		case 2:

			String shareTopicText = context.getResources().getString(
					R.string.share_dialog_shared_topic);
			generalShareText = String.format(shareTopicText,
					ShareData.getTitle(), ShareData.getUrl());

			String wxText = context.getResources().getString(
					R.string.share_dialog_shared_text);
			wxText = String.format(wxText, ShareData.getTitle());

			// Source 2 also overwrites the brief and title on the shared data object itself, so
			// getWeixin() later sends this formatted text as both the message and the title.
			mShareData.setBrief(wxText);
			mShareData.setTitle(wxText);

			break;

		}

	}

	public void show() {

		// 调用系统分享
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.setType("text/plain"); // 纯文本
		mResolveInfoList = context.getPackageManager().queryIntentActivities(
				mIntent, 0);

		List<Share<?>> lists = new ArrayList<Share<?>>();
		// 过滤掉微信和新浪微博，其余作为系统分享
		List<Share<?>> listSystem = filter(mResolveInfoList);

		// 是否支持微信 - 增加微信好友和朋友圈
		List<Share<?>> listWX = getWeixin();
		// filter() has already run at this point and set isExistedWX and isExistedSinaWeibo;
		// called before it, getWeixin() and getSinaWeibo() would both return empty lists.
		lists.addAll(listWX);

		List<Share<?>> ListSinaweibo = getSinaWeibo();
		lists.addAll(ListSinaweibo);

		// filter() returns null when the query found no activities, in which case no flag was set,
		// so the Weixin and SinaWeibo lists added above are empty too.
		if (listSystem != null) {
			lists.addAll(listSystem);
		}

		ShareAdapter<Share<?>> adapter = new ShareAdapter<Share<?>>(context);
		adapter.setList(lists);
		adapter.setGridView(mGridView);

	}

	/**
	 * 过滤出系统分享程序，并记录是否存在微信和新浪微博
	 * 
	 * @param list
	 * @return
	 */
	private List<Share<?>> filter(List<ResolveInfo> list) {
		// Stays null for a null or empty query result, which is why show() checks it before
		// adding.
		List<Share<?>> lists = null;
		if (list != null && !list.isEmpty()) {
			lists = new ArrayList<Share<?>>();

			for (ResolveInfo mInfo : list) {
				String appName = mInfo.activityInfo.packageName;

				// Matching is by package name; a matched app is never added as a generic entry and
				// only sets its flag, because getWeixin() and getSinaWeibo() build dedicated
				// entries for those apps.
				if (appName.equals("com.sina.weibo")
						|| appName.equals("com.tencent.mm")) {

					if (appName.equals("com.tencent.mm")) {
						isExistedWX = true;
					}
					if (appName.equals("com.sina.weibo")) {
						isExistedSinaWeibo = true;
					}
					continue;
				}

				// Each remaining app gets its own ShareMoreView, and every one of them carries the
				// same generalShareText.
				Share<ResolveInfo> mListElement = new Share<ResolveInfo>(mInfo);
				ShareMoreView  more_view=new ShareMoreView(context);
				more_view.setData(generalShareText);
				mListElement.setView(more_view);
				lists.add(mListElement);
			}

		}
		return lists;
	}

	/**
	 * 增加微信支持
	 */
	private <T> List<Share<?>> getWeixin() {
		List<Share<?>> shares = new ArrayList<Share<?>>();
		if (isExistedWX) {

			ShareWeixin launch_wx = new ShareWeixin();

			launch_wx.setIcon(R.drawable.share_wx_icon);
			launch_wx.setName(getString(R.string.share_wx));

			// The bitmap is fetched separately for each entry built below; with no image, the
			// entries carry no picture.
			ShareImage image = mShareData.getImage();

			if (image != null) {
				launch_wx.setImg(image.getImageBitmap(context));
			}

			launch_wx.setMsg(mShareData.getBrief());
			launch_wx.setTitle(mShareData.getTitle());
			launch_wx.setUrl(mShareData.getUrl());

			Share<ShareWeixin> launch = new Share<ShareWeixin>(launch_wx);

			// The launch entry's view gets false and the timeline entry's view gets true; that
			// flag is what tells the two ShareWXView instances apart.
			ShareWXView launch_view = new ShareWXView(context);
			launch_view.setData(false);
			launch.setView(launch_view);

			// 判断微信是否支持朋友圈
			if (WXUtil.getCheckTimelineSupported(context)) {

				ShareWeixin supported_wx = new ShareWeixin();

				supported_wx.setIcon(R.drawable.share_wx_pyq);
				supported_wx.setName(getString(R.string.share_wx_pyq));
				if (image != null) {
					supported_wx.setImg(image.getImageBitmap(context));
				}
				supported_wx.setMsg(mShareData.getBrief());
				supported_wx.setTitle(mShareData.getTitle());
				supported_wx.setUrl(mShareData.getUrl());

				
				Share<ShareWeixin> supported = new Share<ShareWeixin>(supported_wx);

				ShareWXView supported_view = new ShareWXView(context);
				supported_view.setData(true);
				supported.setView(supported_view);
				// The timeline entry is added before the launch entry, so when both exist the
				// timeline entry comes first in the grid.
				shares.add(supported);

			}
			shares.add(launch);

		}

		return shares;
	}

	/**
	 * 增加新浪微博支持
	 */
	private <T> List<Share<?>> getSinaWeibo() {
		List<Share<?>> shares = new ArrayList<Share<?>>();

		if (isExistedSinaWeibo) {

			ShareSinaWeibo launch_SinaWeibo = new ShareSinaWeibo();

			launch_SinaWeibo.setIcon(R.drawable.share_sina_weibo);
			launch_SinaWeibo.setName(getString(R.string.share_sina));

			ShareImage image = mShareData.getImage();

			if (image != null) {
				launch_SinaWeibo.setImg(image.getImageBitmap(context));
			}

			// Unlike the Weixin entries, this entry takes no separate brief, title or URL: its
			// whole content is generalShareText followed by a space, "@" and the share_account
			// string.
			String Content = generalShareText + " @"+context.getString(R.string.share_account);
			launch_SinaWeibo.setContent(Content);

			
			Share<ShareSinaWeibo> launch = new Share<ShareSinaWeibo>(launch_SinaWeibo);

			ShareSinaWeiboView launch_view = new ShareSinaWeiboView(context);
			launch.setView(launch_view);

			shares.add(launch);

		}

		return shares;
	}

	String getString(int name) {
		return context.getResources().getString(name);
	}
}
