/*
 * Attaches a per-request transaction record to the socket that OkHttp uses for the call, so the
 * socket implementation holds a reference to that request's state. The interceptor reads the state
 * carried as the request's Object tag and marks it with setTraces. It then reaches the
 * connection's socket implementation by reflection and, when that implementation is the
 * instrumented kind, hands it the state. Every failure along this path is logged and swallowed,
 * and the request always proceeds unchanged.
 */
package com.networkbench.agent.impl.interceptor;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.logging.AgentLogManager;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.socket.SocketImplTransInterface;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.ReflectUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketImpl;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {
    private static final AgentLogger LOG = AgentLogManager.getAgentLog();

    public NetworkInterceptor() {
        Log.d("TingYun", "OkHttpInstrumentation3 - wrapping Instructor");
    }

    /**
     * Returns the state only when the request's Object tag is an NBSTransactionState; a null
     * request, a missing tag or a tag of any other type yields null.
     */
    private NBSTransactionState getTransactionState(Request request) {
        if (request == null) {
            return null;
        }
        if (request.tag(Object.class) == null || !(request.tag(Object.class) instanceof NBSTransactionState)) {
            return null;
        }
        return (NBSTransactionState) request.tag(Object.class);
    }

    // Reads the socket's private "impl" field to reach the instrumented socket implementation.
    private SocketImplTransInterface getSocketImpl(Socket socket) {
        if (socket == null) {
            return null;
        }
        try {
            // Socket.class.getDeclaredField throws if the platform's Socket has no field named
            // impl; the catch below turns that, and any access failure, into a null result.
            SocketImpl socketImpl = (SocketImpl) ReflectUtils.getFieldValue(Socket.class.getDeclaredField("impl"), socket);
            // instanceof already rejects null; the separate null check only chooses the text that
            // gets logged.
            if (socketImpl == null || !(socketImpl instanceof SocketImplTransInterface)) {
                StringBuilder sb = new StringBuilder();
                sb.append("socketImpl is ");
                sb.append(socketImpl == null ? "null" : socketImpl.getClass().getName());
                LOG.debug(sb.toString());
                return null;
            }
            LOG.debug("socketImpl is NBSSocketImplTransInterface");
            return (SocketImplTransInterface) socketImpl;
        } catch (Throwable th) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("getSocketImpl error: ");
            sb2.append(th);
            LOG.error(sb2.toString());
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            // When network monitoring is disabled nothing is attached, and the call goes straight
            // to proceed.
            if (AgentConfig.getInstance().isNetworkEnabled()) {
                LOG.debug("enter intercept");
                NBSTransactionState transactionState = getTransactionState(chain.request());
                if (transactionState != null) {
                    LOG.debug("transactionState != null");
                    transactionState.setTraces();
                    // OkHttp gives a non-null connection only to network interceptors; for an
                    // application interceptor connection() is null, the exception lands in the
                    // catch below, and the request still proceeds.
                    SocketImplTransInterface socketImpl = getSocketImpl(chain.connection().socket());
                    if (socketImpl != null) {
                        socketImpl.setTransactionState(transactionState);
                        StringBuilder sb = new StringBuilder();
                        sb.append("set transactionState successed in :");
                        sb.append(socketImpl.getClass().getName());
                        sb.append(", transactionState:");
                        sb.append(transactionState);
                        LOG.debug(sb.toString());
                    }
                }
            }
        } catch (Throwable th) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("error NBSOkHttp3NetworkInterceptor_ intercept:");
            sb2.append(th);
            LOG.debug(sb2.toString());
        }
        // proceed sits outside the try, so IOExceptions from the real call reach the caller
        // instead of being swallowed with the instrumentation errors.
        return chain.proceed(chain.request());
    }
}
