/*
 * Bundles one transaction's outcome as a pair of measurements built from the same TransactionData.
 * The HttpActionMeasurement is always created and registered through
 * MeasurementUtils.addMeasurement. The HttpErrorMeasurement is created only when the transaction
 * state reports isNetworkExist and supplies error data. Construction does all the work, so the
 * getters just return what the constructor built.
 */
package com.networkbench.agent.impl.measurement.http;

import com.networkbench.agent.impl.data.network.ErrorData;
import com.networkbench.agent.impl.data.network.TransactionData;
import com.networkbench.agent.impl.instrumentation.NBSTransactionState;
import com.networkbench.agent.impl.measurement.MeasurementType;
import com.networkbench.agent.impl.measurement.NetworkMeasurement;
import com.networkbench.agent.impl.util.MeasurementUtils;

public class MixNetworkMeasurement extends NetworkMeasurement {
    private HttpActionMeasurement httpAction;
    private HttpErrorMeasurement errorAction;
    TransactionData transactionData;
    private ErrorData errorData;

    public MixNetworkMeasurement(NBSTransactionState nBSTransactionState) {
        super(MeasurementType.MixNetwork);
        this.transactionData = nBSTransactionState.getTransactionData();
        // errorData stays null unless isNetworkExist is true, which in turn leaves errorAction
        // null.
        if (nBSTransactionState.isNetworkExist()) {
            this.errorData = nBSTransactionState.getErrorData();
        }
        initMeasurements();
    }

    public boolean isValidUrl() {
        return MeasurementUtils.isValidUrl(this.transactionData.getUrl());
    }

    public HttpActionMeasurement getHttpAction() {
        return this.httpAction;
    }

    public HttpErrorMeasurement getErrorAction() {
        return this.errorAction;
    }

    private void initMeasurements() {
        ErrorData errorData = this.errorData;
        if (errorData != null) {
            // The error measurement is built but not registered here; only httpAction is passed to
            // MeasurementUtils.addMeasurement.
            this.errorAction = new HttpErrorMeasurement(this.transactionData, errorData.errorMessage, errorData.errorParams, errorData.errorDetail);
        }
        // Both measurements share one TransactionData object, so a change made through either is
        // visible to the other.
        this.httpAction = new HttpActionMeasurement(this.transactionData);
        MeasurementUtils.addMeasurement(this.httpAction);
    }

}
