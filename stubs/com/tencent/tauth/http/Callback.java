// Stand-in for Tencent's login SDK (com.tencent.tauth.http.Callback): the answer to a request.
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object obj);

	void onFail(int retCode, String msg);
}
