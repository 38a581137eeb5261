/*
 * Receives the outcome of a share or login; only success and error pass a ShareResult.
 */
package com.library.auth;

import com.library.auth.pojo.ShareResult;

public interface ShareCallback {

	void onCancel();

	void onSuccess(ShareResult response);

	void onError(ShareResult response);
}
