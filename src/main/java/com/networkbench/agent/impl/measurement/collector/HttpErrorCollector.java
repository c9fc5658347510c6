/*
 * Collector fixed to the HttpError type that wraps raw error details into an HttpErrorMeasurement
 * and buffers it through the base collector's locked list.
 */
package com.networkbench.agent.impl.measurement.collector;

import com.networkbench.agent.impl.data.network.TransactionData;
import com.networkbench.agent.impl.logging.AgentLogManager;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.measurement.MeasurementType;
import com.networkbench.agent.impl.measurement.http.HttpErrorMeasurement;

import java.util.Map;

public class HttpErrorCollector extends BaseCollector {
    private static final AgentLogger LOG = AgentLogManager.getAgentLog();

    public HttpErrorCollector() {
        super(MeasurementType.HttpError);
    }

    /**
     * Arguments pass in order to HttpErrorMeasurement's constructor; a new object is never null,
     * so the base class's null filter never drops it.
     */
    public void addHttpError(TransactionData transactionData, String str, Map<String, Object> map, String str2) {
        addMeasurement(new HttpErrorMeasurement(transactionData, str, map, str2));
    }
}
