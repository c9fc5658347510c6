/*
 * Contract for a typed measurement buffer: callers add measurements, then drain everything
 * gathered so far, and getType names the kind it holds.
 */
package com.networkbench.agent.impl.measurement.collector;

import com.networkbench.agent.impl.measurement.Measurement;
import com.networkbench.agent.impl.measurement.MeasurementType;

import java.util.Collection;

public interface MeasurementCollector {
    void addMeasurement(Measurement measurement);

    Collection<Measurement> drainMeasurements();

    MeasurementType getType();
}
