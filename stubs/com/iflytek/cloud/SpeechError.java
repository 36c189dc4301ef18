// Stand-in for the iFlytek speech SDK's SpeechError.
package com.iflytek.cloud;

/**
 * Unlike the SDK class, this stub has no getErrorCode(); the code shows only through
 * getPlainDescription(true).
 */
public class SpeechError extends Exception {
    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码：" + mErrorCode + "）" : getMessage();
    }
}
