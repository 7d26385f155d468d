// Stand-in for Google Play services' PendingResult: the answer of a call that arrives later. The
// stand-ins deliver it to the callback on the main looper.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
	void setResultCallback(ResultCallback<R> callback);
}
