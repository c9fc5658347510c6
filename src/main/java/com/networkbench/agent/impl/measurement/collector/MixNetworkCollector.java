/*
 * Collector fixed to the MixNetwork type; its override only forwards to the base, so buffering,
 * null filtering and locking are exactly those of BaseCollector.
 */
package com.networkbench.agent.impl.measurement.collector;

import com.networkbench.agent.impl.measurement.Measurement;
import com.networkbench.agent.impl.measurement.MeasurementType;

public class MixNetworkCollector extends BaseCollector {
    public MixNetworkCollector() {
        super(MeasurementType.MixNetwork);
    }

    @Override
    public void addMeasurement(Measurement measurement) {
        super.addMeasurement(measurement);
    }
}
