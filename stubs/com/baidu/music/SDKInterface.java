// Stand-in for the online music SDK: callbacks for tokens that stopped being valid.
package com.baidu.music;

public interface SDKInterface {

    void onOrdinaryInvalid();

    void onAccountTokenInvalid();
}
