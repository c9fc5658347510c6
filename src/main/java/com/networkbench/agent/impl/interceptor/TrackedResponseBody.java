/*
 * Wraps an OkHttp response body so every byte read through it is counted and the network
 * transaction is reported when the body has been consumed. source() builds the counting source
 * lazily and caches it, so all callers share one running total. The first read removes the
 * transaction state from the dispatcher's pending set, and reaching the end of the stream stores
 * the byte total and end time and dispatches a measurement.
 */
package com.networkbench.agent.impl.interceptor;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.measurement.http.MixNetworkMeasurement;
import com.networkbench.agent.impl.util.TaskDispatcher;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class TrackedResponseBody extends ResponseBody {
    private static final AgentLogger LOG = LoggerFactory.getLogger();
    private final ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private NBSTransactionState transactionState;

    public TrackedResponseBody(ResponseBody responseBody, NBSTransactionState transactionState) {
        this.responseBody = responseBody;
        this.transactionState = transactionState;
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
        if (bufferedSource == null) {
            // The wrapped source is created once; later calls return the same buffer, so bytes are
            // never counted through two separate wrappers.
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    // Counts the bytes read and reports the transaction once the body has been consumed.
    private Source wrapSource(BufferedSource source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            boolean completed = false;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                try {
                    // A read that fails midway is recorded by the catch below.
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks end of stream and adds nothing, so reads of 8192, 100 and
                    // then -1 give a total of 8292.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // The flag limits removal from the pending set to the first read of this
                    // source.
                    if (!completed && transactionState != null) {
                        TaskDispatcher.pendingTransactions.remove(transactionState);
                        completed = true;
                    }
                    // With a contentLength() of 8292, the report fires on the read that reaches
                    // 8292, before any -1; an unknown length of -1 never matches a total that
                    // starts at 0.
                    if (bytesRead == -1 || totalBytesRead == contentLength() || isSourceExhausted()) {
                        if (transactionState != null) {
                            LOG.debug("complete totalBytesRead: " + totalBytesRead + ", bytesRead:" + bytesRead);
                            recordTransaction();
                        }
                    }
                    return bytesRead;
                } catch (IOException e) {
                    if (transactionState != null) {
                        recordTransaction();
                    }
                    throw e;
                }
            }

            private void recordTransaction() {
                transactionState.setBytesReceived(totalBytesRead);
                transactionState.setEndTime(System.currentTimeMillis());
                // When end() returns null, nothing is dispatched and transactionState stays set.
                if (transactionState.end() == null) {
                    return;
                }
                MixNetworkMeasurement measurement = new MixNetworkMeasurement(transactionState);
                TaskDispatcher.dispatch(measurement);
                // Once the state is cleared, later reads and the catch path skip recording, so
                // each transaction yields one measurement.
                transactionState = null;
            }

            private boolean isSourceExhausted() throws IOException {
                // The cast holds because wrapSource only receives a BufferedSource; Okio's
                // exhausted() may block until data arrives or the stream ends.
                return ((BufferedSource) this.delegate()).exhausted();
            }
        };
    }

    @Override
    public void close() {
        responseBody.close();
    }
}
