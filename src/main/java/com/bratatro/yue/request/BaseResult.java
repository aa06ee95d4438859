/*
 * Holds a reply envelope's status code, message and server time, and judges success from the code:
 * 200 or any extra code the caller passes.
 */
package com.bratatro.yue.request;

/**
 * 代表服务器的统一的 response 格式
 *
 */
public class BaseResult {
    //请求成功
    public static int REQUEST_SUCCESS = 200;
    //用户登录过期
    public static int USER_TOKEN_ERROR = 400;
    //数据为空
    public static int FUTILITY_DATA_ERROR = 399;

    //服务器返回状态码
    public int resultCode;
    //服务器返回的消息
    public String resultMessage;
    //服务器时间，错误时候检验用户时间
    public long systemTime;


    /**
     * @return true: 代表服务端返回 success;
     * @see #REQUEST_SUCCESS
     */
    public boolean isSuccess(int... otherSuccessCode) {
        if (resultCode == REQUEST_SUCCESS) {
            return true;
        }
        // Example: with resultCode 201, isSuccess() is false but isSuccess(201) is true.
        return isContains(otherSuccessCode);
    }

    public boolean isContains(int... code) {
        // Only an explicit null array reaches here; a call with no arguments passes an empty array
        // and the loop returns false.
        if (code == null) {
            return false;
        }
        for (int i = 0; i < code.length; i++) {
            if (resultCode == code[i]) {
                return true;
            }
        }
        return false;
    }

    public BaseResult getResult() {
        return this;
    }

}
