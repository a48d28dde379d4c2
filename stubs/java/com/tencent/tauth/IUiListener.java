/*
 * Stand-in for the Tencent QQ Connect SDK, which can't be had here (a downloaded jar that needs an
 * app id and the QQ app): the answer callback of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
