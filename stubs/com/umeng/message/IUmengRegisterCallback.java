// Stand-in for com.umeng.message.IUmengRegisterCallback: holds only the members this project calls.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
