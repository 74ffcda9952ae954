/*
 * Lists prize-winning results with a prize icon, id, name, date and a status that decides whether
 * the claim button shows, and fetches missing prize icons in the background. getView records the
 * range of positions drawn and flags rows that use the default icon. Message 3 on the handler,
 * queued 700 ms after sendMessageLoadImage, starts an AsyncLoadImage. That task fetches prize
 * pictures not held locally and posts message 0 after each, so the list refreshes. The share and
 * claim buttons carry their row's WinningResult in the view tag, and the two shared listeners read
 * it back on click.
 */
package com.melsanix.main.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.ui.UsermassageActivity;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpiryAdapter extends BaseAdapter {
	Activity context;
	List<WinningResult> list;
	LayoutInflater mInflater;
	Bitmap defaultIcon;

	AsyncLoadImage asyncLoadImage;
	int startPosition = -1, lastPosition = -1;
	boolean isNeedLoadImg = false;

	private String SHAREURL = "C_SHAREURL";

	public ExpiryAdapter(Activity context, List<WinningResult> list) {
		this.context = context;
		this.list = list;
		// A null list becomes an empty one, so getCount returns 0.
		if (null == list) {
			this.list = new ArrayList<WinningResult>();
		}
		mInflater = LayoutInflater.from(context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_icon);

	}

	public void fireDataChanged() {
		if (handler != null) {
			// Message 0 refreshes the list after a 500 ms delay.
			Message msg = handler.obtainMessage(0);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	public int getCount() {
		return list.size();
	}

	public WinningResult getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Tracks the rows drawn. The first call after a reset sets both ends, and later calls only
	 * raise the end, so positions 2, 0, 5 give start 2 and end 5.
	 */
	private void setPosition(int position) {

		if (startPosition < 0) {
			startPosition = position;
			lastPosition = position;
		} else if (lastPosition < position) {
			lastPosition = position;
		}

	}

	private void initPosition() {
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg = false;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Messages 0 and 1 refresh. Message 4 toasts the network error and then refreshes.
			// Message 2 resets the range and queues the load, message 3 loads and then refreshes,
			// and message 5 refreshes.
			if (msg.what == 0
					|| msg.what == 4
					|| msg.what == 1) {
				if (msg.what == 4) {
					Toast.makeText(context, R.string.network_exception,
							Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			} else if (msg.what == 2) {
				initPosition();
				notifyDataSetChanged();
				sendMessageLoadImage();
			} else if (msg.what == 3) {

				LoadImage();

				notifyDataSetChanged();
			} else if (msg.what == 5) {
				notifyDataSetChanged();
			}

		}
	};

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView expiry_error;
		TextView state;
		TextView time;
		TextView expiry_id;
		Button expiry_share;
		Button expiry_button;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoLog.i("lkl", "getView*******");

		setPosition(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lucky_expiry_query_item,
					null);

			holder = new ViewHolder();

			holder.icon = (ImageView) convertView
					.findViewById(R.id.expiry_image);
			holder.name = (TextView) convertView.findViewById(R.id.expiry_name);
			holder.time = (TextView) convertView.findViewById(R.id.expiry_time);
			holder.expiry_id = (TextView) convertView
					.findViewById(R.id.expiery_id);
			holder.state = (TextView) convertView
					.findViewById(R.id.expiry_state);
			holder.expiry_error = (TextView) convertView
					.findViewById(R.id.expiry_error);

			holder.expiry_share = (Button) convertView
					.findViewById(R.id.expiry_share);
			holder.expiry_button = (Button) convertView
					.findViewById(R.id.expiry_button);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry returns the recycled row unchanged.
		final WinningResult luck = getItem(position);
		if (luck == null) {
			return convertView;
		}
		// Prize pictures are looked up locally first. A miss shows the default bitmap and marks
		// the no-argument load as needed.
		Drawable drawable = ImageUtil.getPrizeIconFromLocal(luck.getPrizepic());

		if (drawable != null) {
			holder.icon.setImageDrawable(drawable);
		} else {
			holder.icon.setImageBitmap(defaultIcon);
			isNeedLoadImg = true;
		}
		holder.expiry_id.setText(Integer.toString(luck.getPrizeid()));
		holder.name.setText(luck.getPrizename());
		holder.time.setText(luck.getPrizedate());

		HoLog.i("lkl", "luck.getPrizestatus() = " + luck.getPrizestatus()
				+ "******************");
		// Status 0 (unclaimed) shows the claim button. Statuses 1 (received), 2 (submitted) and 3
		// (expired) hide it with INVISIBLE, so the row keeps its size. Any other value leaves the
		// state text and button as the recycled row had them.
		switch (luck.getPrizestatus()) {
		// 未领取
		case 0:
			holder.state.setText(R.string.unclaimed_lottery);
			holder.expiry_button.setText(R.string.prize_claim);
			holder.expiry_button.setVisibility(View.VISIBLE);
			break;
		// 已领取
		case 1:
			holder.expiry_button.setVisibility(View.INVISIBLE);
			holder.state.setText(R.string.prizes_received);
			break;
		// 已提交
		case 2:
			holder.state.setText(R.string.already_claim_prizes);
			holder.expiry_button.setVisibility(View.INVISIBLE);
			break;
		// 已过期
		case 3:
			holder.state.setText(R.string.lottery_has_expired);
			holder.expiry_button.setVisibility(View.INVISIBLE);
			break;
		}

		if (holder.expiry_share != null) {

			// The result rides in the tag, so one listener instance serves every row.
			holder.expiry_share.setTag(luck);
			holder.expiry_share.setOnClickListener(ShareButtonListener);

		}

		if (holder.expiry_button != null) {
			holder.expiry_button.setTag(luck);
			holder.expiry_button.setOnClickListener(ClaimPrizeButtonListener);
		}
		return convertView;
	}

	/**
	 * Reads the row's result from the clicked button's tag and hands it to Util.shareLottery
	 * together with the activity.
	 */
	private View.OnClickListener ShareButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WinningResult luck = (WinningResult) v.getTag();
			if (null != luck) {
				Util.shareLottery(context, luck);
			}
		}

	};

	// 提交中奖信息
	private View.OnClickListener ClaimPrizeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			WinningResult luck = (WinningResult) view.getTag();
			if (null == luck) {
				return;
			}
			// Only numflag 0 or 2 opens the claim form; any other value does nothing.
			if (luck.getNumflag() == 0 || luck.getNumflag() == 2) {
				// 获取领取人信息
				ClaimPrizeAddress claimpaizeaddress = Singletons
						.getMarketService().getClaimPrizeAddressInfo(
								view.getContext());
				// The claimant address from the market service travels with the prize in one
				// Bundle, under the keys "claim" and "myprize".
				Intent it = new Intent(context, UsermassageActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putSerializable("myprize", luck);
				mbundle.putSerializable("claim",
						claimpaizeaddress);
				mbundle.putInt("type", 1);
				it.putExtra("bundle", mbundle);
				// Request code 10 lets the host activity's onActivityResult recognise the reply
				// from the form.
				context.startActivityForResult(it, 10);
			}

		}
	};

	public void sendMessageLoadImage() {
		if (handler != null) {
			Message msg = handler.obtainMessage(3);
			handler.sendMessageDelayed(msg, 700);
		}
	}

	public void LoadImage(int startPosition, int lastPosition) {

		// Clamp the end to the last index, so a range of 3 to 8 on 5 items becomes 3 to 4.
		if (lastPosition >= list.size()) {
			lastPosition = list.size() - 1;
		}
		// 首先判断是否需要再次加载图标
		boolean load = false;
		// A task starts only if at least one row in the range has no local prize picture.
		for (int i = startPosition; i <= lastPosition; i++) {
			WinningResult app = list.get(i);
			Drawable drawable = ImageUtil.getPrizeIconFromLocal(app
					.getPrizepic());
			if (drawable == null) {// 只要当有数据项没有加载过图标时，加载图标线程开始运行
				load = true;
				break;
			}
		}

		if (load) {
			// Any unfinished earlier task is asked to cancel, so only the newest range keeps
			// fetching.
			if (asyncLoadImage != null
					&& asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED)
				asyncLoadImage.cancel(false);
			asyncLoadImage = new AsyncLoadImage(startPosition, lastPosition);
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}

	}

	private void LoadImage() {
		if (isNeedLoadImg) {
			// Starts a task over the current startPosition to lastPosition range, but only when
			// some row drew the default icon.
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}
	}

	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int IsShowIcon = 0;

		public AsyncLoadImage() {

			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		/**
		 * Writes the given bounds into the adapter's fields, which doInBackground reads when it
		 * runs.
		 */
		public AsyncLoadImage(int startLoadImgNumber, int EndLoadImgNumber) {
			lastPosition = EndLoadImgNumber;
			startPosition = startLoadImgNumber;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable drawable = null;
			// The bounds are read from the adapter's fields at run time, not copied when the task
			// is built.
			for (int i = startPosition; i <= lastPosition; i++) {
				if (isCancelled()) {// 检测任务是否被取消
					drawable = null;
					break;
				}
				// Rows with a local picture are skipped. Each successful fetch posts message 0 so
				// the list rebinds and looks the picture up again.
				WinningResult app = list.get(i);
				if (app != null) {
					Drawable dr = ImageUtil.getPrizeIconFromLocal(app
							.getPrizepic());
					if (dr == null) {
						drawable = ImageUtil.getPrizeIcon(app.getPrizepic(),
								IsShowIcon);
						if (drawable != null && handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
			// The returned drawable is ignored by onPostExecute; refreshing happens through
			// message 0.
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {

		}

	}

}
