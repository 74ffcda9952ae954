/*
 * Callbacks for an authorization flow: a result Bundle on success, a dialog error, a
 * WeiboException, or cancellation.
 */
package com.melsanix.main.sns.sinaweibo;

import android.os.Bundle;

public interface WeiboAuthListener {
	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onWeiboException(WeiboException e);

	public void onCancel();
}
