/*
 * Records Apache HttpClient traffic into a shared, mutable NBSTransactionState. On the request
 * side, either inspectAndInstrument overload splits the URI at its first '?' into URL and query,
 * then records the method, a header map, the filtered params and headers, and the carrier, and
 * wraps any request body entity. On the response side, the HttpResponse overload records headers,
 * status, app data, CDN vendor and content type, then either swaps in a wrapping entity carrying
 * the Content-Length (or -1) or, when there is no entity, ends the transaction at once through
 * addTransactionAndErrorData. addTransactionAndErrorData captures body and headers for errored
 * transactions and then dispatches a MixNetworkMeasurement. setErrorCodeFromException turns a
 * thrown exception into an agent code that is stored as both the error code and the status code.
 */
package com.networkbench.agent.impl.instrumentation;

import android.text.TextUtils;

import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.harvest.HttpLibType;
import com.networkbench.agent.impl.harvest.RequestMethodType;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSContentBufferingResponseEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpRequestEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpResponseEntityImpl;
import com.networkbench.agent.impl.instrumentation.httpclient.NBSHttpResponseEntityWrapperImpl;
import com.networkbench.agent.impl.instrumentation.io.NBSCountingInputStream;
import com.networkbench.agent.impl.measurement.http.MixNetworkMeasurement;
import com.networkbench.agent.impl.util.NBSAndroidAgentImpl;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.TaskDispatcher;
import com.networkbench.agent.impl.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.HttpEntityWrapper;

public class NBSHttpClientUtil {
    /**
     * One static logger shared by every method; failures here are logged rather than rethrown.
     */
    private static final AgentLogger log = LoggerFactory.getLogger();

    //HttpClient对于XTing的解决办法，
    public static HttpRequest setHttpClientCrossProcessHeader(HttpRequest request) {
        try {
            // The header is added only when HTTP collection is on, the request is non-null, the
            // cross-process id is non-empty and the feature is enabled; any exception is logged
            // and swallowed, so the same request instance is always returned.
            if (Harvest.isHttp_network_enabled() && request != null) {
                String key = AgentConfig.getInstance().getCrossProcessId();
                if (!TextUtils.isEmpty(key) && AgentConfig.getInstance().isCrossProcessEnabled()) {

                    String xTingyun = AgentConfig.encodeCrossProcessId(key, AgentConfig.getCrossProcessKey());
                    // setHeader replaces an existing header of this name instead of adding a
                    // second one.
                    request.setHeader("X-Tingyun-Id", xTingyun);

                }
            }

        } catch (Exception e) {
            log.debug("NBSTransactionStateUtil setHttpClientCrossProcessHeader has an error " + e);
        }

        return request;
    }

    public static void getHttpClientRequest(NBSTransactionState transactionState, HttpRequest request) {
        // Each branch tests a concrete method class; any other request type, such as a bare
        // HttpRequest, falls through to GET.
        if (request instanceof HttpOptions) {
            transactionState.setRequestMethod(RequestMethodType.OPTIONS);
        } else if (request instanceof HttpGet) {
            transactionState.setRequestMethod(RequestMethodType.GET);
        } else if (request instanceof HttpHead) {
            transactionState.setRequestMethod(RequestMethodType.HEAD);
        } else if (request instanceof HttpPost) {
            transactionState.setRequestMethod(RequestMethodType.POST);
        } else if (request instanceof HttpPut) {
            transactionState.setRequestMethod(RequestMethodType.PUT);
        } else if (request instanceof HttpDelete) {
            transactionState.setRequestMethod(RequestMethodType.DELETE);
        } else if (request instanceof HttpTrace) {
            transactionState.setRequestMethod(RequestMethodType.TRACE);
        } else {
            transactionState.setRequestMethod(RequestMethodType.GET);
        }
    }

    private static void processParamsAndHeader(NBSTransactionState state, final HttpRequest request, String paramters) {
        // The method is set first, then the URL params already stored on the state are filtered.
        // This is why both inspectAndInstrument overloads call this only after setUrl and
        // setUrlParams.
        getHttpClientRequest(state, request);
        NBSTransactionStateUtil.processParamsFilter(state, state.getUrlParams());
        // Adapter that lets the shared header filter read HttpClient headers by name.
        NBSNetworkProcessHeader networkProcessHeader = new NBSNetworkProcessHeader() {
            @Override
            public final String getFilterHeader(String name) {

                Header httpClientHeader = request.getFirstHeader(name);
                if (httpClientHeader != null) {
                    return httpClientHeader.getValue();
                }
                // A missing header gives an empty string, not null.
                return "";
            }

        };
        NBSTransactionStateUtil.processHeaderParam(state.getUrl(), networkProcessHeader, state);
    }

    /**
     * 注册需要监听的Http请求
     */
    public static HttpRequest inspectAndInstrument(NBSTransactionState transactionState, HttpHost httpHost, HttpRequest httpRequest) {
        // A null request is returned untouched and the state is left unchanged.
        if (httpRequest == null) {
            return httpRequest;
        }

        String url = null;
        String parameters = null;
        // Example: a request line URI "/api/list?page=2&size=10" gives url "/api/list" and
        // parameters "page=2&size=10"; with no '?' the parameters stay null. If there is no
        // request line, url stays null in this overload.
        RequestLine requestLine = httpRequest.getRequestLine();
        if (requestLine != null) {
            url = requestLine.getUri();
            if (url.contains("?")) {
                int paraIndex = url.indexOf("?");
                String temp = url.substring(0, paraIndex);
                parameters = url.substring(paraIndex + 1);
                url = temp;

            }
        }
        transactionState.setUrl(url);
        transactionState.setUrlParams(parameters);
        transactionState.setAllGetRequestParams(parameters);
        transactionState.setHttpLibType(HttpLibType.HttpClient);
        processParamsAndHeader(transactionState, httpRequest, parameters);
        transactionState.setCarrier(NBSAgent.getActiveNetworkCarrier());
        // The header map is keyed by lower-cased name.
        transactionState.requestHeaderParam = getHeader(httpRequest.getAllHeaders());
        // The entity is wrapped last, after URL and headers are recorded, so the wrapper receives
        // a fully populated state.
        wrapRequestEntity(transactionState, httpRequest);
        return httpRequest;
    }

    /**
     * Header names are lower-cased, so "Accept" and "accept" collide; for repeated names the later
     * value overwrites the earlier one. A null or empty array gives an empty map.
     */
    private static HashMap<String, String> getHeader(Header[] headers) {

        HashMap<String, String> headerMap = new HashMap<String, String>();
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                String key = header.getName().toLowerCase();
                headerMap.put(key, header.getValue());
            }
        }
        return headerMap;
    }

    private static void wrapRequestEntity(NBSTransactionState transactionState, HttpRequest request) {
        // Only entity-enclosing requests with a non-null entity are changed; the entity is
        // replaced on the request itself, so the body is sent through the wrapper that holds the
        // transaction state.
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityEnclosingRequest = (HttpEntityEnclosingRequest) request;
            if (entityEnclosingRequest.getEntity() != null) {
                entityEnclosingRequest.setEntity(new NBSHttpRequestEntityImpl(entityEnclosingRequest.getEntity()
                        , transactionState));
            }
        }
    }

    /**
     * 取到有效的网络请求
     */

    public static HttpResponse inspectAndInstrument(NBSTransactionState transactionState, HttpResponse httpResponse) {
        // Every step is inside one try; on any Exception the response is returned as it is, with
        // only the state recorded up to that point.
        try {
            transactionState.responseHeaderParam = getHeader(httpResponse.getAllHeaders());
            transactionState.setStatusCode(httpResponse.getStatusLine().getStatusCode());
            Header[] NBSTingyunheaders = httpResponse.getHeaders("X-Tingyun-Tx-Data");
            log.verbose("get X-Tingyun-Tx-Data");

            // Only the first X-Tingyun-Tx-Data header is used, and an empty value is not stored.
            if (NBSTingyunheaders != null && NBSTingyunheaders.length > 0) {
                if (!"".equals(NBSTingyunheaders[0].getValue())) {
                    log.verbose("header:" + NBSTingyunheaders[0].getValue());
                    transactionState.setAppData(NBSTingyunheaders[0].getValue());
                }
            }

            if (Harvest.isCdn_enabled()) {
                NBSAndroidAgentImpl impl = NBSAgent.getImpl();
                if (impl != null) {
                    // The CDN header name comes from the agent configuration; a null header value
                    // is stored as an empty string.
                    Header[] cdnHeaders = httpResponse.getHeaders(impl.getConfiguration().getCdnHeaderName());
                    if (cdnHeaders != null && cdnHeaders.length > 0) {
                        log.info("cdnHeaderName key : " + cdnHeaders[0]);
                        log.info("cdnHeaderName value : " + cdnHeaders[0].getValue());
                        String cdnHeaderValue = (cdnHeaders[0].getValue() != null) ? cdnHeaders[0].getValue() : "";
                        transactionState.setCdnVendorName(cdnHeaderValue);
                    }
                }
            }

            Header[] NBSContenthead = httpResponse.getHeaders("Content-Type");
            if (NBSContenthead != null && NBSContenthead.length > 0) {
                transactionState.setContentType(StringUtil.parseContentType(NBSContenthead[0].getValue()));
            }

            Header[] NBSLengthhead = httpResponse.getHeaders("Content-Length");
            // Example: "Content-Length: 1024" records 1024 bytes and passes 1024 to the entity
            // wrapper. A value like "abc" only logs the parse failure, which leaves the entity
            // unwrapped and the transaction not ended here.
            if (NBSLengthhead != null && NBSLengthhead.length > 0) {
                try {
                    long bytesReceived = Long.parseLong(NBSLengthhead[0].getValue());
                    transactionState.setBytesReceived(bytesReceived);
                    HttpEntity entity = httpResponse.getEntity();
                    // With no entity there is nothing to wrap, so the transaction is finished now,
                    // with the response passed in so error data can include its headers.
                    if (entity == null) {
                        httpResponse.setEntity(null);
                        addTransactionAndErrorData(transactionState, httpResponse);
                    } else {

                        // The wrapper class is chosen by whether the existing entity is already an
                        // HttpEntityWrapper.
                        if (entity instanceof HttpEntityWrapper) {

                            httpResponse.setEntity(new NBSHttpResponseEntityWrapperImpl(httpResponse, transactionState, bytesReceived));
                        } else {
                            httpResponse.setEntity(new NBSHttpResponseEntityImpl(httpResponse, transactionState, bytesReceived));
                        }

                    }
                } catch (NumberFormatException e) {
                    log.error("Failed to parse content length: " + e.toString());
                }
            } else {
                // With no Content-Length header, -1 is passed to the wrapper as the byte count.
                if (httpResponse.getEntity() != null) {
                    if (httpResponse.getEntity() instanceof HttpEntityWrapper) {
                        httpResponse.setEntity(new NBSHttpResponseEntityWrapperImpl(httpResponse, transactionState, -1L));
                    } else {
                        httpResponse.setEntity(new NBSHttpResponseEntityImpl(httpResponse, transactionState, -1L));
                    }

                } else {
                    // No Content-Length and no entity: zero bytes are recorded and the transaction
                    // ends with a null response, so the error header map holds only
                    // Content-Length.
                    transactionState.setBytesReceived(0L);
                    addTransactionAndErrorData(transactionState, null);
                }
            }
        } catch (Exception e) {
            log.debug(" java.lang.NoSuchMethodError: org.apache.http.HttpResponse.getHeaders" + e);
        }
        return httpResponse;
    }


    private static void addTransactionAndErrorData(NBSTransactionState transactionState, HttpResponse httpResponse) {
        // Does nothing while HTTP collection is disabled.
        if (!Harvest.isHttp_network_enabled()) {
            return;
        }
        try {

            // If end() returns null, nothing is dispatched; otherwise exactly one
            // MixNetworkMeasurement is dispatched, whether or not the transaction is an error.
            if (transactionState.end() == null) {
                log.error("HttpResponseEntityWrapperImpl transactionData is null!");
                return;
            }
            if (transactionState.isError()) {
                StringBuilder errorResponseBodyValue = new StringBuilder();
                if (httpResponse != null && httpResponse.getEntity() != null) {
                    try {
                        // The entity is replaced with the buffering one (unless it already is one)
                        // before getContent is called, so the read goes through that entity; the
                        // body text is kept only when the stream it returns is an
                        // NBSCountingInputStream.
                        if (!(httpResponse.getEntity() instanceof NBSContentBufferingResponseEntityImpl)) {
                            httpResponse.setEntity(new NBSContentBufferingResponseEntityImpl(httpResponse.getEntity()));
                        }
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        if (inputStream instanceof NBSCountingInputStream) {
                            errorResponseBodyValue.append(((NBSCountingInputStream) inputStream).getBufferAsString());
                        } else {
                            log.debug("Unable to wrap content stream for entity");
                        }
                    } catch (IllegalStateException e) {
                        log.debug(e.toString());
                    } catch (IOException e) {
                        log.debug(e.toString());
                    }
                }

                // The response headers come back in a case-sensitive TreeMap, so this exact
                // "Content-Length" key is overwritten with the recorded byte count (a Long), while
                // a lower-case "content-length" header would stay as a separate entry.
                Map<String, Object> errorRequestHeader = NBSHttpClientUtil.resolvingResponseHeader(httpResponse);
                errorRequestHeader.put("Content-Length", transactionState.getBytesReceived());
                log.verbose("response body content:" + errorResponseBodyValue.toString());
                String exceptionMsg = "";
                // A null exception message is sent as an empty string.
                if (transactionState.getException() != null) {
                    exceptionMsg = transactionState.getException();
                }

                log.verbose("error message:" + exceptionMsg);
                transactionState.setErrorDataInfo(errorResponseBodyValue.toString(), errorRequestHeader, exceptionMsg);

            }
            TaskDispatcher.dispatch(new MixNetworkMeasurement(transactionState));
        } catch (Exception e) {
            log.info("addTransactionAndErrorData", e);
        }
    }

    public static HttpUriRequest inspectAndInstrument(NBSTransactionState transactionState, HttpUriRequest httpUriRequest) {
        // Unlike the HttpRequest overload, this one falls back to the full URI when there is no
        // request line, and it records the header map before header filtering; the resulting state
        // is otherwise the same.
        if (httpUriRequest == null) {
            return httpUriRequest;
        }
        String url = null;
        String parameters = null;
        RequestLine requestLine = httpUriRequest.getRequestLine();
        if (requestLine != null) {
            url = requestLine.getUri();
            if (url.contains("?")) {
                int paraIndex = url.indexOf("?");
                String temp = url.substring(0, paraIndex);
                parameters = url.substring(paraIndex + 1);
                url = temp;

            }
        } else {
            // In this fallback the whole URI, including any query, becomes the URL and the
            // parameters stay null.
            url = httpUriRequest.getURI().toString();
        }
        transactionState.setUrl(url);
        transactionState.setCarrier(NBSAgent.getActiveNetworkCarrier());
        transactionState.setUrlParams(parameters);
        transactionState.setAllGetRequestParams(parameters);
        transactionState.setHttpLibType(HttpLibType.HttpClient);

        transactionState.requestHeaderParam = getHeader(httpUriRequest.getAllHeaders());
        processParamsAndHeader(transactionState, httpUriRequest, parameters);
        wrapRequestEntity(transactionState, httpUriRequest);
        return httpUriRequest;
    }

    // Maps the exception type to the agent's error code and stores it as the status code too.
    public static void setErrorCodeFromException(NBSTransactionState state, Exception e) {
        // Only two IOException cases return here: a connection reset (411) and the "ftruncate
        // failed: ENOENT" message (517). Other IOExceptions, including the subtypes below, fall
        // through to the later checks.
        if (e instanceof IOException) {
            if (NBSTransactionStateUtil.isSocketECONNRESET(e)) {
                state.setErrorCode(411, e.toString());
                state.setStatusCode(411);
                return;
            } else {
                String msg = e.getMessage();
                if (e != null && msg != null && msg.contains("ftruncate failed: ENOENT (No such file or directory)")) {
                    state.setErrorCode(517, e.toString());
                    state.setStatusCode(517);
                    return;
                }
            }
        }
        // Example: an UnknownHostException stores 901 as both the error code and the status code.
        if (e instanceof UnknownHostException) {
            state.setErrorCode(901, e.toString());
            state.setStatusCode(901);
            return;
        }
        // Both socket read timeouts and HttpClient connect timeouts map to 903.
        if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            state.setErrorCode(903, e.toString());
            state.setStatusCode(903);
            return;
        }
        if (e instanceof ConnectException) {
            state.setErrorCode(902, e.toString());
            state.setStatusCode(902);
            return;
        }

        if (e instanceof MalformedURLException) {
            state.setErrorCode(900, e.toString());
            state.setStatusCode(900);
            return;
        }
        if (e instanceof SSLException) {
            state.setErrorCode(908, e.toString());
            state.setStatusCode(908);
            return;
        }
        // This check must stay above the ClientProtocolException check, because
        // HttpResponseException is its subclass. It keeps the server's status, such as 404, as the
        // status code and sets no error code.
        if (e instanceof HttpResponseException) {
            state.setStatusCode(((HttpResponseException) e).getStatusCode());
            return;
        }
        if (e instanceof ClientProtocolException) {
            state.setErrorCode(904, e.toString());
            state.setStatusCode(904);
            return;
        }
        if (e instanceof AuthenticationException) {
            state.setErrorCode(907, e.toString());
            state.setStatusCode(907);
        } else {
            // Any exception type not matched above is recorded as -1.
            state.setErrorCode(-1, e.toString());
            state.setStatusCode(-1);
        }
    }

    public static Map<String, Object> resolvingResponseHeader(HttpResponse response) {
        // Unlike getHeader, names keep their original case and are sorted case-sensitively; a
        // later duplicate header overwrites the earlier one, and a null response gives an empty
        // map.
        Map<String, Object> headerMap = new TreeMap<String, Object>();
        if (response != null) {
            Header[] headers = response.getAllHeaders();
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    headerMap.put(header.getName(), header.getValue());
                }
            }
        }
        return headerMap;
    }

}
