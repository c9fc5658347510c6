/*
 * Collector fixed to the Network type.
 */
package com.networkbench.agent.impl.measurement.collector;

import com.networkbench.agent.impl.measurement.MeasurementType;
import com.networkbench.agent.impl.measurement.http.HttpActionMeasurement;

public class NetworkCollector extends BaseCollector {
    public NetworkCollector() {
        super(MeasurementType.Network);
    }

    /**
     * This overload takes only HttpActionMeasurement, but the inherited
     * addMeasurement(Measurement) stays public, so other measurement types can also reach the
     * buffer.
     */
    public void addMeasurement(HttpActionMeasurement httpActionMeasurement) {
        super.addMeasurement(httpActionMeasurement);
    }
}
