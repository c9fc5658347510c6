/*
 * Network measurement that wraps one TransactionData and reads its URL and status code straight
 * from it rather than keeping copies.
 */
package com.networkbench.agent.impl.measurement.http;

import android.text.TextUtils;

import com.networkbench.agent.impl.data.network.TransactionData;
import com.networkbench.agent.impl.measurement.MeasurementType;
import com.networkbench.agent.impl.measurement.NetworkMeasurement;

public class HttpActionMeasurement extends NetworkMeasurement {
    private TransactionData transactionData;

    public TransactionData getTransactionData() {
        return this.transactionData;
    }

    public HttpActionMeasurement(TransactionData transactionData) {
        super(MeasurementType.Network);
        this.transactionData = transactionData;
        // Writes the data's own status code back into it, which leaves the value unchanged; a null
        // transactionData fails here with a NullPointerException.
        setStatusCode(transactionData.getStatusCode());
    }

    public String getUrl() {
        String url = this.transactionData.getUrl();
        // The query string is appended only when non-empty; for example, url /a with query b=1
        // gives /a?b=1, and url /a with an empty or null query gives /a.
        if (!TextUtils.isEmpty(this.transactionData.getQueryString())) {
            return url + "?" + this.transactionData.getQueryString();
        }
        return url;
    }

    /**
     * Writes through to the shared TransactionData, so the change is visible to everything else
     * holding that object.
     */
    public void setStatusCode(int i2) {
        this.transactionData.setStatusCode(i2);
    }

    @Override
    public String toString() {
        return "HttpActionMeasurement{" + this.transactionData.toString() + '}';
    }
}
