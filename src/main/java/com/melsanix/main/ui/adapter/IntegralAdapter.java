/*
 * Feeds a list view of prize rows, each showing a prize icon, id, name, claim cost, stock left,
 * the user's score total from CreditMgr and a claim button. Rows whose icon is not in the local
 * cache get a default bitmap and set isNeedLoadImg, and getView widens a
 * startPosition..lastPosition window of drawn rows. A Handler keyed on msg.what refreshes the
 * list; message 2 resets the window, redraws, then posts message 3 after 700 ms. Message 3 starts
 * a background task that downloads the missing icons in that window and posts message 0 after each
 * success. The claim button opens UsermassageActivity when the score covers the cost, and
 * otherwise shows an alert.
 */
package com.melsanix.main.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.ui.UsermassageActivity;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	private Activity context;

	private List<Integral> list;

	private LayoutInflater mInflater;

	private Bitmap defaultIcon;

	AsyncLoadImage asyncLoadImage;

	/**
	 * Index of the first row drawn since the last reset; -1 marks "no row drawn yet" and is what
	 * setPosition checks.
	 */
	int startPosition = -1;

	/**
	 * Highest row index drawn since the last reset; it only grows, so scrolling back up does not
	 * shrink the window.
	 */
	int lastPosition = -1;

	// set when a shown item still needs its image loaded.
	boolean isNeedLoadImg = false;

	public IntegralAdapter(Activity context, List<Integral> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);

		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.stub8);
	}

	/**
	 * Messages 0, 1, 4 and 5 only redraw, and 4 also shows a claim success toast. Message 2 clears
	 * the window before redrawing so the getView calls that follow rebuild it, then schedules
	 * message 3, which loads icons only if a drawn row lacked one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 || msg.what == 4 || msg.what == 1) {
				if (msg.what == 4)
					Toast.makeText(context, R.string.claim_prize_success, Toast.LENGTH_SHORT).show();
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

	/**
	 * Each call queues its own message-0 redraw 500 ms later.
	 */
	public void fireDataChanged() {
		if (handler != null) {
			Message msg = handler.obtainMessage(0);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView icon;

		TextView name,integral_id, need, left,score_left;

		Button expiry_button;
	}

	/**
	 * Example: after a reset, drawing rows 3, 4, 5 and then 2 leaves startPosition 3 and
	 * lastPosition 5, because the first row drawn fixes the start even when a lower row comes
	 * later.
	 */
	private void setPosition(int position) {
		if (startPosition < 0) {
			startPosition = position;
			lastPosition = position;
		} else {
			if (lastPosition < position) {
				lastPosition = position;
			}
		}

	}

	private void initPosition() {
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg = false;
	}

	/**
	 * The row is recorded in the window before it is built, so the window tracks rows that were
	 * actually drawn.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		setPosition(position);
		ViewHolder holder;
		if (convertView == null) {
			if (mInflater == null) {
				return convertView;
			}
			convertView = mInflater.inflate(R.layout.mywinnings_list_item, null);

			holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.wimning_icon);
			holder.name = (TextView) convertView.findViewById(R.id.wimning_name);
			holder.integral_id = (TextView) convertView.findViewById(R.id.wimning_id);

			holder.need = (TextView) convertView.findViewById(R.id.wimning_need);
			holder.left = (TextView) convertView.findViewById(R.id.wimning_left);
			holder.score_left = (TextView) convertView.findViewById(R.id.wimning_score_left);
			holder.expiry_button = (Button) convertView.findViewById(R.id.btnExpiry);
			// The holder is stored on the row view so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Integral luck = (Integral) this.getItem(position);
		if (luck != null) {
			HoLog.i("lkl", "luck.getPrizepic()=" + luck.getPrizepic() + 
					"name=" +luck.getPrizename() + 
					"id="+luck.getPrizeid() + 
					"need=" + luck.getClaimscore() + 
					"left="+luck.getNumleft() );
			// Only the local cache is read here, so getView does no download; a miss shows the
			// default icon and flags the background load.
			Drawable img = ImageUtil.getPrizeIconFromLocal(luck.getPrizepic());
			if (img != null) {
				holder.icon.setImageDrawable(img);
			} else {
				holder.icon.setImageBitmap(defaultIcon);
				isNeedLoadImg = true;
			}
			holder.integral_id.setText(Integer.toString(luck.getPrizeid()));
			holder.name.setText(luck.getPrizename());
			holder.need.setText(Integer.toString(luck.getClaimscore()));
			holder.left.setText(Integer.toString(luck.getNumleft()));
			// Every row shows the same total, read at draw time, so it changes only when rows are
			// redrawn.
			holder.score_left.setText(Integer.toString(CreditMgr.getTotalScores()));
			if (holder.expiry_button != null) {
				// One listener serves every row, so each button carries its current Integral as
				// its tag and recycled buttons point at the item now shown.
				holder.expiry_button.setTag(luck);
				holder.expiry_button.setOnClickListener(ClaimPrizeButtonListener);
			}

		}

		return convertView;
	}

	public void sendMessageLoadImage() {
		if (handler != null) {
			Message msg = handler.obtainMessage(3);
			handler.sendMessageDelayed(msg, 700);
		}
	}

	/**
	 * Clamps the end to the last list index, so 5..12 on a 10-item list becomes 5..9. A task
	 * starts only if some row in that range lacks a local icon. An unfinished earlier task gets
	 * cancel(false), which stops it at its next isCancelled check rather than interrupting it.
	 */
	public void LoadImage(int startPosition, int lastPosition) {
		boolean isNeed = false;
		int last = lastPosition;
		if (lastPosition >= list.size()) {
			last = (list.size() - 1);
		}
		for (int i = startPosition; i <= last; i++) {
			if (ImageUtil.getPrizeIconFromLocal(list.get(i).getPrizepic()) == null) {
				isNeed = true;
				break;
			}
		}

		if (isNeed) {
			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
				asyncLoadImage.cancel(false);
			}

			// This constructor also overwrites the adapter's startPosition and lastPosition with
			// the clamped range.
			asyncLoadImage = new AsyncLoadImage(startPosition, last);
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	/**
	 * Uses the current window and does not cancel an earlier task; isNeedLoadImg stays set until
	 * the next initPosition.
	 */
	private void LoadImage() {
		if (isNeedLoadImg) {
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	/**
	 * The returned drawable is not used by onPostExecute; the list learns of each new icon through
	 * message 0.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {

		int IsShowIcon = 0;

		int rangeStart, rangeLast;

		public AsyncLoadImage() {

			rangeStart = startPosition;
			rangeLast = lastPosition;
			// The show-icon setting is read once per task and passed to ImageUtil.getPrizeIcon.
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		public AsyncLoadImage(int start, int last) {

			lastPosition = last;
			startPosition = start;
			rangeStart = start;
			rangeLast = last;

			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		protected Drawable doInBackground(Void... params) {

			Drawable drawable = null;
			// The loop uses the range captured at construction, not the adapter's fields at run
			// time.
			for (int i = rangeStart; i <= rangeLast; i++) {
				// Checked once per row, so a cancel takes effect between downloads, not during
				// one.
				if (isCancelled()) {
					drawable = null;
					break;
				}

				Integral app = list.get(i);
				if (app != null) {
					if (ImageUtil.getPrizeIconFromLocal(app.getPrizepic()) == null) {
						drawable = ImageUtil.getPrizeIcon(app.getPrizepic(), IsShowIcon);
						if (drawable != null) { // download success
							if (handler != null) {
								handler.sendEmptyMessage(0);// refresh
							}
						}
					}
				}
			}

			return drawable;
		}

		protected void onPostExecute(Drawable result) {

		}
	}

	/**
	 * Only items with numflag 0 or 2 react to a click; other values do nothing.
	 */
	private View.OnClickListener ClaimPrizeButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			Integral mintegral = (Integral) v.getTag();
			HoLog.i("lkl", "mintegral.getNumflag( =" + mintegral.getNumflag());
			HoLog.i("lkl", "mintegral.getClaimscore()=" + mintegral.getClaimscore());
			HoLog.i("lkl", "CreditMgr.getTotalScores()=" + CreditMgr.getTotalScores());
			if (mintegral != null) {
				if ((mintegral.getNumflag() == 0) || (mintegral.getNumflag() == 2)) {
					// The cost may equal the total: a cost of 100 passes with exactly 100 points.
					if (mintegral.getClaimscore() <= CreditMgr.getTotalScores()) {
						// The stored address travels with the prize in the bundle, along with type
						// 2, and the activity starts with request code 10, so the hosting Activity
						// receives the result.
						ClaimPrizeAddress claim = Singletons.getMarketService().getClaimPrizeAddressInfo(
								v.getContext());
						HoLog.i("lkl", "数据库中取到的地址 =" + claim);
						Intent i = new Intent(context, UsermassageActivity.class);
						Bundle mbundle = new Bundle();
						mbundle.putSerializable("myprize", mintegral);
						mbundle.putSerializable("claim", claim);
						mbundle.putInt("type", 2);
						i.putExtra("bundle", mbundle);
						context.startActivityForResult(i, 10);
					} else {
						// The alert has a single button, which only dismisses it.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.dlg_msgtext);
						builder.setTitle(R.string.txt_alertDialog_title);
						builder.setPositiveButton(R.string.dlg_claim_ok,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			}
		}
	};

}
