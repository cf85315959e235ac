/*
 * Routes permission results to LoginActivity. A grant for request code 2 calls
 * requestPhoneSateSuccess and a denial calls requestPhoneSateFailed. Any other code is ignored.
 */
package com.brimerex.safetyx;

import com.zhy.m.permission.PermissionProxy;

public class LoginActivity$$PermissionProxy implements PermissionProxy<LoginActivity> {

    @Override
    public void grant(LoginActivity object, int requestCode) {
        switch (requestCode) {
            case 2:
                object.requestPhoneSateSuccess();
                break;
        }
    }

    @Override
    public void denied(LoginActivity object, int requestCode) {
        switch (requestCode) {
            case 2:
                object.requestPhoneSateFailed();
                break;
        }
    }

}
