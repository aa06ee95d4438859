/*
 * Turns any Throwable from a request into a ResponseThrowable carrying an error code and a
 * user-facing message. handleException tests the type in order: HTTP status errors,
 * server-reported CodeErrorException, JSON or parse failures, connection failures, SSL handshake
 * failures, then anything else. Each case takes its code from ErrorCodes, except the server case,
 * which keeps the server's own code.
 */
package com.bratatro.yue.request;

import android.net.ParseException;

import com.alibaba.fastjson.JSONException;
import com.bratatro.yue.request.converter.CodeErrorException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

/**
 * Retrofit 异常处理类
 *
 * 将error 由网络error 转成自定义statusCode
 *
 */
public class RetrofitException {

    public static ResponseThrowable handleException(Throwable e) {
        ResponseThrowable ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponseThrowable(e, ErrorCodes.HTTP_ERROR);
            // Every status, listed or not, falls through to default, so all HTTP errors share code
            // 1003 and one message; the case labels only name common statuses.
            switch (httpException.code()) {
                case HTTP_UNAUTHORIZED:
                case HTTP_FORBIDDEN:
                case HTTP_NOT_FOUND:
                case HTTP_REQUEST_TIMEOUT:
                case HTTP_GATEWAY_TIMEOUT:
                case HTTP_INTERNAL_SERVER_ERROR:
                case HTTP_BAD_GATEWAY:
                case HTTP_SERVICE_UNAVAILABLE:
                default:
                    ex.errorMessage = "网络错误，请稍后重试";
                    break;
            }
            return ex;
        } else if (e instanceof CodeErrorException) {//服务器返回的错误
            CodeErrorException resultException = (CodeErrorException) e;
            // The server's resultCode becomes the error code, e.g. 400 for an expired login,
            // rather than an ErrorCodes value.
            ex = new ResponseThrowable(resultException, resultException.resultCode);
            ex.errorMessage = resultException.getMessage();
            return ex;
        } else if (e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponseThrowable(e, ErrorCodes.PARSE_ERROR);
            // The parser's message may be null; getMessage then falls back to the wrapped cause's
            // description.
            ex.errorMessage = e.getMessage();
            return ex;
        } else if (e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException) {
            // Refused connection, timeout and unresolved host all mean the server was not reached,
            // and share code 1002.
            ex = new ResponseThrowable(e, ErrorCodes.NETWORK_ERROR);
            ex.errorMessage = "连接失败";
            return ex;
        } else if (e instanceof SSLHandshakeException) {//证书出错
            ex = new ResponseThrowable(e, ErrorCodes.SSL_ERROR);
            ex.errorMessage = "证书验证失败";
            return ex;
        } else {
            // Catch-all for every other Throwable, including IOExceptions not tested above, with
            // code 1000.
            ex = new ResponseThrowable(e, ErrorCodes.UNKNOWN_ERROR);
            ex.errorMessage = "未知错误";
            return ex;
        }
    }

    /**
     * 请求错误
     */
    class ErrorCodes {
        /* 未知错误 */
        public static final int UNKNOWN_ERROR = 1000;
        /* 解析错误 */
        public static final int PARSE_ERROR = 1001;
        /* 网络错误 */
        public static final int NETWORK_ERROR = 1002;
        /* 协议出错 */
        public static final int HTTP_ERROR = 1003;
        /* 证书出错 */
        public static final int SSL_ERROR = 1005;
    }


    /**
     * Status values named as switch labels; each of them ends in the same default branch.
     */
    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_REQUEST_TIMEOUT = 408;
    private static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    private static final int HTTP_BAD_GATEWAY = 502;
    private static final int HTTP_SERVICE_UNAVAILABLE = 503;
    private static final int HTTP_GATEWAY_TIMEOUT = 504;


    /**
     * Checked exception holding the mapped code, with the original Throwable kept as its cause.
     */
    public static class ResponseThrowable extends Exception {
        public int code;
        public String errorMessage;

        public ResponseThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        @Override
        public String getMessage() {
            // errorMessage wins when set; otherwise Exception's own message, which for this
            // constructor is the cause's toString().
            if (errorMessage == null) {
                return super.getMessage();
            }
            return errorMessage;
        }
    }

}
