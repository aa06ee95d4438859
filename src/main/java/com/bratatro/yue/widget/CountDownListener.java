/*
 * Callback that runs once, when a CountDownTextView's countdown reaches zero.
 */
package com.bratatro.yue.widget;

/**
 * Told when a {@link CountDownTextView} reaches zero.
 */
public interface CountDownListener {
    void onFinish(CountDownTextView view);
}
