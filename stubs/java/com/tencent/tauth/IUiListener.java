// Stand-in for the QQ open SDK's result listener (com.tencent.tauth, not served): the QQ share
// stand-in Tencent reports each share through it.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
