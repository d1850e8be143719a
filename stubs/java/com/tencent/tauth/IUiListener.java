// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth): no QQ app is installed here.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
