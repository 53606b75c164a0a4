// Stand-in for the Facebook SDK's callback manager: one handler per request code (login, share dialog).
package com.facebook.internal;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
	public static final int LOGIN_REQUEST_CODE = 0xFB00;
	public static final int SHARE_REQUEST_CODE = 0xFB01;

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Asks only this manager's callbacks; the SDK then tries statically registered ones.
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
