/*
 * Wraps an OkHttp ResponseBody so reading it reports download progress. Type and length pass
 * straight to the wrapped body, while source() hands out one buffered source whose reads go
 * through a counting forwarder that calls the listener.
 */
package com.bratatro.yue.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * ResponseBody代理， 返回文件下载进度
 *
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource cachedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused, so every reader shares one stream and one running count instead
        // of wrapping again and restarting from zero.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, including the final -1 read where isDone is true; total is
                // -1 when the length is unknown. Example: 1000 bytes read as 600, 400, then end
                // give (600,1000,false), (1000,1000,false), (1000,1000,true).
                progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    public interface ProgressListener {
        void onProgress(long progress, long total, boolean isDone);
    }
}
