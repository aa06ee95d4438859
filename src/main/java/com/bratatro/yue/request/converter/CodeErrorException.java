/*
 * Unchecked exception for a server reply that failed or carried no data, holding the code, message
 * and time.
 */
package com.bratatro.yue.request.converter;

import com.bratatro.yue.request.BaseResult;

/**
 * 由于服务错误导致的异常
 *
 */
public class CodeErrorException extends RuntimeException {

    public int resultCode;
    public String resultMessage;
    public long systemTime;

    /**
     * Code-only case: the message is the default text and the time comes from the local clock, not
     * the server.
     */
    public CodeErrorException(int resultCode) {
        super("未知异常");
        this.resultCode = resultCode;
        resultMessage = getMessage();
        systemTime = System.currentTimeMillis();
    }

    public CodeErrorException(BaseResult result) {
        // The exception message falls back to the default text, yet the resultMessage field keeps
        // a null server message as null.
        super(result.resultMessage == null ? "未知异常" : result.resultMessage);
        this.resultCode = result.resultCode;
        this.resultMessage = result.resultMessage;
        this.systemTime = result.systemTime;
    }
}
