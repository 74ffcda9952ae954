/*
 * Runs the lottery screen of MainLotteryActivity: it binds the activity's views, loads raffle
 * tickets on a background AsyncTask, builds a LotteryView wheel from the prizes of the ticket at
 * mCurrentPosition, and fills a scrolling list of recent winners. show() starts the chain
 * AsynLoadLotteryTicketList, then showTicketView, then showPrizeView. startLottery() checks
 * network and credits, launches AysnGetWinningResult and spins the wheel at once. stopLottery()
 * takes the draw's result map, stores the credit total and stops the wheel on the matching slot.
 * Outcomes reach the activity as numbered messages on its mHandler, not as direct calls.
 */
package com.melsanix.main.ui.widgetmanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.pojo.RaffleTicket;
import com.melsanix.main.pojo.WinPrizeInfo;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.ui.MainLotteryActivity;
import com.melsanix.main.ui.UserHelpActivity;
import com.melsanix.main.ui.widget.AutoScrollTextView;
import com.melsanix.main.ui.widget.LotteryView;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainLotteryManager {

	private MainLotteryActivity context;
	private ImageView mHelpButton;
	private ImageView mExprityButton;
	private LinearLayout mLotteryLayout;
	private LinearLayout mLotteryViewLayout;
	private LotteryView mLotteryView;
	private RelativeLayout mProgressLayout;
	private AutoScrollTextView mScrollTextView;
	private TextView mLotteryDesctionText;
	private onButtonClickListener mClickListener;

	/**
	 * Tickets from the last successful load; null until then, and startLottery and showTicketView
	 * index it without a null check.
	 */
	List<RaffleTicket> mList;
	/**
	 * One single-entry map per non-null ticket, mapping its title to its score.
	 */
	List<Map<String, Integer>> mLotteryTicketList = new ArrayList<Map<String, Integer>>();// 抽奖券列表
	/**
	 * Prizes of the current ticket, handed to the LotteryView; the index returned by
	 * checkLotteryResult is a position in this list, so list order must match the wheel's slot
	 * order.
	 */
	List<Prize> mLotteryPrizeList = new ArrayList<Prize>();// 奖品列表
	/**
	 * Nothing in this class changes this, so the first ticket is the one shown, drawn and opened.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Both results are reset to null when a draw starts and set again in stopLottery, so the
	 * getters return null while a draw is in flight.
	 */
	WinningResult mWinningResult = null;
	CreditInfo mCreditInfo = null;

	/**
	 * InitWidget must run before InitClickListener, because the listener is attached to buttons
	 * found there; the activity's content view must already be set, or findViewById returns null.
	 */
	public MainLotteryManager(MainLotteryActivity context) {
		this.context = context;
		InitWidget();
		InitClickListener();
	}

	private void InitClickListener() {
		if (mClickListener == null) {
			mClickListener = new onButtonClickListener();
		}
		if (mHelpButton != null) {
			mHelpButton.setOnClickListener(mClickListener);
		}
		if (mExprityButton != null) {
			mExprityButton.setOnClickListener(mClickListener);
		}
	}

	private void InitWidget() {
		int screen_width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		mHelpButton = (ImageView) this.context
				.findViewById(R.id.id_lottey_help_button);
		mExprityButton = (ImageView) this.context
				.findViewById(R.id.id_lottey_experity_button);
		mLotteryLayout = (LinearLayout) this.context
				.findViewById(R.id.id_draw_layout);
		ViewGroup.LayoutParams mLotteryLayoutParames = mLotteryLayout
				.getLayoutParams();
		// Makes the draw area a square as wide as the screen; for example, a 1080 px wide display
		// gives a 1080 x 1080 layout.
		mLotteryLayoutParames.height = screen_width;
		mLotteryLayoutParames.width = screen_width;
		mLotteryLayout.setLayoutParams(mLotteryLayoutParames);
		mLotteryViewLayout = (LinearLayout) this.context
				.findViewById(R.id.id_lottery_view_layout);
		mProgressLayout = (RelativeLayout) this.context
				.findViewById(R.id.id_progress_layout);
		mScrollTextView = (AutoScrollTextView) this.context
				.findViewById(R.id.id_lottery_draw_list);
		mLotteryDesctionText = (TextView) this.context
				.findViewById(R.id.id_lottery_text);
		// Lets the description text scroll inside its box when the server's text is longer than
		// the view.
		mLotteryDesctionText.setMovementMethod(ScrollingMovementMethod
				.getInstance());

	}

	public void show() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		AsynLoadLotteryTicketList mAsynLoadLotteryTicketList = new AsynLoadLotteryTicketList();
		if (mAsynLoadLotteryTicketList != null) {
			mAsynLoadLotteryTicketList.execute();
		}
	}

	/**
	 * Converts mList into title-to-score maps, then builds the wheel. Null tickets are skipped.
	 */
	private void showTicketView() {
		int mTicketListSize = mList.size();
		List<Map<String, Integer>> lotteryTicketList = new ArrayList<Map<String, Integer>>();
		for (int index = 0; index < mTicketListSize; index++) {
			RaffleTicket mRaffleTicket = mList.get(index);
			Map<String, Integer> mItem = new HashMap<String, Integer>();
			if (mRaffleTicket != null) {
				mItem.put(mRaffleTicket.getTitle(), mRaffleTicket.getScore());
				lotteryTicketList.add(mItem);
			}
		}
		// If every ticket was null, the old ticket list is kept and no wheel is built.
		if (!lotteryTicketList.isEmpty()) {
			if (!mLotteryTicketList.isEmpty()) {
				mLotteryTicketList.clear();
			}
			mLotteryTicketList.addAll(lotteryTicketList);
			showPrizeView();
		}
	}

	/**
	 * Rebuilds the wheel from scratch. It replaces mLotteryPrizeList and removes any previous
	 * LotteryView before adding the new one, so repeated loads never stack views.
	 */
	private void showPrizeView() {
		int mTicketListSize = mList.size();
		if (mCurrentPosition < mTicketListSize) {
			RaffleTicket mRaffleTicket = mList.get(mCurrentPosition);
			if (mRaffleTicket != null) {
				List<Prize> lotteryPrizeList = mRaffleTicket.getPrizelist();
				if (!mLotteryPrizeList.isEmpty()) {
					mLotteryPrizeList.clear();
				}
				mLotteryPrizeList.addAll(lotteryPrizeList);
				mLotteryViewLayout.removeAllViews();
				mLotteryView = new LotteryView(context, mLotteryPrizeList);
				mLotteryView.setBackgroundColor(0xffffff);
				mLotteryViewLayout.addView(mLotteryView);
			}
		}
	}

	/**
	 * 开奖广播
	 */
	public void startLoadDrawInfo() {
		AsynLoadWinningList mAsynLoadWinningList = new AsynLoadWinningList();
		if (mAsynLoadWinningList != null) {
			mAsynLoadWinningList.execute();
		}
	}

	/**
	 * Shows one placeholder line in the winners ticker when draw info cannot be fetched.
	 */
	public void notLoadDrawInfo() {
		List<String> resultList = new ArrayList<String>();
		resultList.add(context.getResources().getString(
				R.string.no_network_result_lottery_list));
		mScrollTextView.init(context.getWindowManager(), resultList);
		mScrollTextView.startScroll();
	}

	public CreditInfo getCreditInfo() {
		return mCreditInfo;
	}

	public WinningResult getWinningResult() {
		return mWinningResult;
	}

	/**
	 * Returns 0 when tickets are not loaded, the position is out of range, or the ticket is null.
	 */
	public int getTicketID() {
		int ticketID = 0;
		if (mList != null && mCurrentPosition < mList.size()) {
			RaffleTicket ticket = mList.get(mCurrentPosition);
			if (ticket != null) {
				ticketID = ticket.getRtid();
			}
		}
		return ticketID;
	}

	/**
	 * Refusals are checked in a fixed order. With no network, message 9 is sent. Otherwise, if the
	 * ticket's cost exceeds the local credit total, message 3 is sent and no server call is made.
	 * For example, a 100-credit ticket with 50 credits available is refused. The wheel starts
	 * turning right after the task is launched, without waiting for the server.
	 */
	public void startLottery() {
		int curScores = CreditMgr.getTotalScores(); // 当前积分
		int useScores = mList.get(mCurrentPosition).getScore(); // 扣除积分数目
		if (mWinningResult != null) {
			mWinningResult = null;
		}
		if (mCreditInfo != null) {
			mCreditInfo = null;
		}
		if (!Util.checkNet(context)) {
			Message mMessage = context.mHandler.obtainMessage(9);
			context.mHandler.sendMessage(mMessage);
		} else if (useScores > curScores) {
			Message mMessage = context.mHandler.obtainMessage(3);
			context.mHandler.sendMessage(mMessage);
		} else {
			AysnGetWinningResult mAysnGetWinningResult = new AysnGetWinningResult(
					context, mList.get(mCurrentPosition));
			if (mAysnGetWinningResult != null) {
				mAysnGetWinningResult.execute();
				// 开始转动
				if (mLotteryView != null) {
					mLotteryView.startLottery();
				}
			}
		}
	}

	/**
	 * A null map, a flag of "2", or any flag other than "1" with a result stops the wheel on a
	 * no-prize slot. Flag "1" with a WinningResult stops on that prize and passes its numflag;
	 * otherwise numFlag stays -1. Any returned CreditInfo updates CreditMgr before the slot is
	 * chosen.
	 */
	public void stopLottery(Map<String, Object> mWinningResultMap) {
		int position;
		int numFlag = -1;
		if (mWinningResultMap == null) {
			position = checkLotteryResult(-1);
		} else {
			String flags = (String) mWinningResultMap
					.get("winningResultFlag");
			mWinningResult = (WinningResult) mWinningResultMap
					.get("winningResult");
			mCreditInfo = (CreditInfo) mWinningResultMap
					.get("winningResultCreditInfo");
			if (mCreditInfo != null) {
				CreditMgr.setTotalScores(mCreditInfo.getTotalScores());
			}
			if (flags.equals("2")) { // 未中奖
				position = checkLotteryResult(-1);
			} else if (flags.equals("1") && mWinningResult != null) {
				position = checkLotteryResult(mWinningResult.getPrizeid());
				numFlag = mWinningResult.getNumflag();
			} else {
				position = checkLotteryResult(-1);
			}
		}
		mLotteryView.stopLottery(position, numFlag);
	}

	/**
	 * Scans the whole prize list and keeps the last match. A positive id matches an equal prize
	 * id. A negative id matches any prize with a negative id. No match, including an id of 0,
	 * gives 0. For example, with ids [5, -1, 7, -1], the id 7 gives 2 and -1 gives 3.
	 */
	private int checkLotteryResult(int prizeId) {
		int position = 0;
		int listSize = mLotteryPrizeList.size();
		for (int i = 0; i < listSize; i++) {
			Prize prize = mLotteryPrizeList.get(i);
			if (prize != null
					&& ((prizeId > 0 && prizeId == prize.getPrizeid()) || (prizeId < 0 && prize
							.getPrizeid() < 0))) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * Assumes the wheel has been built, because mLotteryView is used without a null check.
	 */
	public void stopLoadImage() {
		mLotteryView.stopLoadImage();
	}

	/**
	 * True only once tickets have loaded and the current position points inside the list.
	 */
	public boolean checkDrawRequirement() {
		return (mList != null && mCurrentPosition < mList.size());
	}

	/**
	 * Fetches recent winners. A caught exception is returned as the result, so onPostExecute can
	 * tell success from failure by its type on the UI thread.
	 */
	private class AsynLoadWinningList extends
			AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return Singletons.getMarketService().LotteryGetWinPrizeInfoList(context);
			} catch (ServiceException e) {
				e.printStackTrace();
				return e;
			} catch (NetworkException networkException) {
				networkException.printStackTrace();
				return networkException;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			List<String> resultList = new ArrayList<String>();
			if (result instanceof List) {
				@SuppressWarnings("unchecked")
				List<WinPrizeInfo> list = (List<WinPrizeInfo>) result;
				String mString = context.getResources().getString(
						R.string.prize_list_item);
				if (!list.isEmpty()) {
					for (WinPrizeInfo winPrizeInfo : list) {
						// The prize_list_item format gets the prize date, account and prize name,
						// in that order.
						String Item = String.format(mString,
								winPrizeInfo.getPrizedate(),
								winPrizeInfo.getAccount(),
								winPrizeInfo.getPrizename());
						if (Item != null && !Item.equals("")) {
							resultList.add(Item);
						}
					}
				} else {
					resultList.add(context.getResources().getString(
							R.string.no_prize_list));
				}
			} else {
				// An exception, or any other result that is not a List, shows a single
				// no_prize_list line.
				resultList.add(context.getResources()
						.getString(R.string.no_prize_list));
			}
			mScrollTextView.init(context.getWindowManager(), resultList);
			mScrollTextView.startScroll();
		}
	}

	private class AsynLoadLotteryTicketList extends
			AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			if (mProgressLayout != null) {
				TextView waitingTips = (TextView) context.findViewById(R.id.tv_waiting_tips);
				// Math.random() is in [0,1), so truncating the product gives an index from 0 to
				// length-1; for example, with 4 tips, 0.87 * 4 = 3.48 gives index 3.
				waitingTips.setText(Constants.WaitingTipsArray[(int)(Math.random()*Constants.WaitingTipsArray.length)]);
				mProgressLayout.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object lotteryTicketMap = null;
			try {
				lotteryTicketMap = Singletons.getMarketService()
						.LotteryGetRaffleTicketList(context);
			} catch (ServiceException e) {
				e.printStackTrace();
				lotteryTicketMap = e;
			} catch (NetworkException networkException) {
				networkException.printStackTrace();
				lotteryTicketMap = networkException;
			}
			return lotteryTicketMap;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			boolean resultFlag = false;
			if (mProgressLayout != null) {
				mProgressLayout.setVisibility(View.GONE);
			}
			// A null result clears the description and reports message 12, as a failed load does.
			if (result == null) {
				mLotteryDesctionText.setText("");
				Message mMessage = context.mHandler
						.obtainMessage(12);
				context.mHandler.sendMessage(mMessage);
			} else {
				// The expected result is a list holding the description text at index 0 and the
				// ticket list at index 1.
				if (result instanceof List) {
					List<Object> resultList = (List<Object>) result;
					if (resultList != null && !resultList.isEmpty()) {
						Object descObject = resultList.get(0);
						Object listObject = resultList.get(1);
						mLotteryDesctionText.setText(descObject == null ? ""
								: descObject.toString());
						if (listObject != null) {
							List<RaffleTicket> list = (List<RaffleTicket>) listObject;
							if (list != null && !list.isEmpty()) {
								mList = list;
								showTicketView();
								resultFlag = true;
							} else {
								HoLog.e("marshal==>", "抽奖券  list= 空");
							}
						}
					} else {
						mLotteryDesctionText.setText("");
					}
				} else if (result instanceof ServiceException) {
					mLotteryDesctionText.setText("");
				} else if (result instanceof NetworkException) {
					mLotteryDesctionText.setText("");
				}
				// Message 11 is sent only when tickets were stored and the wheel was built; an
				// empty list or a caught exception leads to message 12.
				if (resultFlag) {
					Message mMessage = context.mHandler
							.obtainMessage(11);
					context.mHandler.sendMessage(mMessage);
				} else {
					Message mMessage = context.mHandler
							.obtainMessage(12);
					context.mHandler.sendMessage(mMessage);
				}
			}
		}
	}

	/**
	 * Performs one draw for the ticket captured at construction. Its own context field shadows the
	 * outer one with the same activity.
	 */
	private class AysnGetWinningResult extends
			AsyncTask<Void, Void, Object> {

		private MainLotteryActivity context;
		private RaffleTicket ticket;

		public AysnGetWinningResult(MainLotteryActivity context,
				RaffleTicket mRaffleTicket) {
			this.context = context;
			this.ticket = mRaffleTicket;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object WinningResultMap = null;
			try {
				WinningResultMap = Singletons.getMarketService().LotteryDraw(ticket, context);
			} catch (ServiceException e) {
				e.printStackTrace();
				WinningResultMap = e;
			} catch (NetworkException networkException) {
				networkException.printStackTrace();
				WinningResultMap = networkException;
			}
			 return WinningResultMap;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result goes out as message 2 with a Bundle entry "lottery_result". The
			// Serializable cast means any result must be serializable; exceptions are, through
			// Throwable, and null passes the cast.
			Message mMessage = context.mHandler.obtainMessage();
			mMessage.what = 2;
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("lottery_result", (Serializable) result);
			mMessage.setData(mBundle);
			context.mHandler.sendMessage(mMessage);
		}
	}
	
	/**
	 * The help button opens UserHelpActivity only when Util.checkNet passes, and otherwise sends
	 * message 9. The other button opens the page for the current ticket's rtid, but only once
	 * tickets are loaded.
	 */
	private class onButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_lottey_help_button:
				if (Util.checkNet(context)) {
					Intent intent = new Intent(context, UserHelpActivity.class);
					context.startActivity(intent);
				} else {
					Message msg = context.mHandler.obtainMessage();
					msg.what = 9;
					context.mHandler.sendMessage(msg);
				}
				break;
			case R.id.id_lottey_experity_button:
				if(mList != null && mCurrentPosition < mList.size()) {
					RaffleTicket ticket = mList.get(mCurrentPosition);
					if (ticket != null) {
						Util.startExprityActivity(context, ticket.getRtid(), null, 0);
					}
				}
				break;
			}
		}
	}

}
