/*
 * Callback contract for tracked HTTP calls: it reports recording and abort status, and receives
 * the request, response or IOException together with the shared transaction state.
 */
package com.networkbench.agent.impl.interceptor;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;

public interface TransactionCallback {
    boolean isRecording();

    boolean isAborted();

    void onRequest(aa request, NBSTransactionState transactionState) throws Exception;

    void onResponse(ac response, NBSTransactionState transactionState) throws Exception;

    void onError(NBSTransactionState transactionState, IOException error) throws Exception;
}
