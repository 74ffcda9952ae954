/*
 * Keeps a process-wide credit total and applies credit changes to the app. A change is applied in
 * a fixed sequence: show a toast, replace the user's stored credit records, broadcast the changed
 * score, then store the new total. The first CreditMgrChanged applies a CreditInfo it is given, on
 * the caller's thread. The second fetches the CreditInfo from the market service in an AsyncTask,
 * and onPostExecute runs the same sequence on the main thread, but only for a positive score.
 */
package com.melsanix.main.Credit;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

public class CreditMgr {
	/**
	 * Total from the last applied CreditInfo; it stays 0 until a change has been applied.
	 */
	private static int mTotalScores = 0;

	public static int getTotalScores() {
		return mTotalScores;
	}

	public static void setTotalScores(int mTotalScores) {
		CreditMgr.mTotalScores = mTotalScores;
	}
	
	/**
	 * A null info is ignored. The broadcast carries getScore(), the amount of the change, while
	 * the static total takes getTotalScores().
	 */
	public static void CreditMgrChanged(final Context context, 
										final CreditInfo creditInfo, 
										String creditUserID ){
		if( creditInfo == null ) {
			return ;
		}
		
		CreditMgrToast(context, creditInfo);
		CreditMgrUpdateDB(creditInfo, true, creditUserID);
		CreditMgrSendBroardcast(context, creditInfo.getScore());
		setTotalScores(creditInfo.getTotalScores());
	}
			
	public static void CreditMgrChanged(final Context context, 
										int type, 
										String token, 
										String creditUserID, 
										int aid){
		// If the network check fails or there is no user ID, nothing is fetched and nothing is
		// retried.
		if( Util.checkNet(context) && creditUserID != null ) {
			CreditMgrGetRecordsAsyncTask mAsyncTask = new CreditMgrGetRecordsAsyncTask(context, token, type, creditUserID, aid);
			if( mAsyncTask != null ) {
				mAsyncTask.execute();
			}
		}
	}
	
	/*
	 * notify user
	 */
	private static void CreditMgrToast(final Context context, final CreditInfo creditInfo){
		String toastString = context.getResources().getString(R.string.text_TOAST_MSG);
		// The resource string is a format pattern filled with the action description first and the
		// score second.
		String toastFormatString = String.format(toastString, creditInfo.getActdesc(), creditInfo.getScore());
		final Toast mToast =  Toast.makeText(context, toastFormatString, Toast.LENGTH_LONG);
		if( mToast != null ) {
			mToast.show();
		}
	}
	
	/*
	 * update credit table records
	 */
	private static void CreditMgrUpdateDB(CreditInfo creditInfo,
										  boolean IsDelTable, 
										  String creditUserID){
		// With the flag true, every record for the user is deleted first, so the table ends up
		// holding only this info's record.
		if( IsDelTable ) {
			CreditMgrDeleteDB(creditUserID);
		}
		MarketDB.UpdateCreditTableRecord(creditUserID, creditInfo);
	}
	
	/*
	 * delete records in credit table
	 */
	private static void CreditMgrDeleteDB(String creditUserID){
		MarketDB.DeleteCreditTableRecords(creditUserID);
	}
	
	/*
	 * broadcast the changed credit score
	 */
	private static void CreditMgrSendBroardcast(Context context, int CreditScoreChanged){
		Intent mIntent = new Intent();
		if( mIntent != null ) {
			// Receivers match this action string and read the changed score as an int extra.
			mIntent.setAction("melsanix_creditchanged_action");
			mIntent.putExtra("melsanix_creditchanged_score", CreditScoreChanged);
			context.sendBroadcast(mIntent);
		}
	}
	
	
	/**
	 * The task holds the Context until it finishes, so the toast and broadcast in onPostExecute
	 * can use it.
	 */
	static private class CreditMgrGetRecordsAsyncTask extends AsyncTask<Void, Void, CreditInfo> {

		private Context context;
		private String token;
		private int flag;
		private int aid;
		private String creditUserID;
		
		public CreditMgrGetRecordsAsyncTask(Context context, 
				String token, 
				int type, 
				String creditUserID, 
				int aid) {
			super();
			this.context = context;
			this.token = token;
			this.flag = type;
			this.creditUserID = creditUserID;
			this.aid = aid;

		}

		@Override
		protected CreditInfo doInBackground(Void... params) {
			try {
				// Service and network exceptions are printed and turned into a null result, which
				// onPostExecute ignores.
				return Singletons.getMarketService().getCreditScoreRecordsInfo(context, token, flag, aid);
			} catch (ServiceException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(CreditInfo result) {
			super.onPostExecute(result);
			// A zero or negative score means nothing was gained, so no toast, database write or
			// broadcast happens and the total keeps its old value.
			if (result != null && result.getScore() > 0) {
				CreditMgrToast(context, result);
				CreditMgrUpdateDB(result, true, creditUserID);
				CreditMgrSendBroardcast(context, result.getScore());
				setTotalScores(result.getTotalScores());
			}
		}
	}

}
