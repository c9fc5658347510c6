/*
 * Thread-safe buffer of measurements of one fixed type. Producers add items under a lock on the
 * list, and a consumer drains them, taking a snapshot and emptying the buffer in one locked step.
 */
package com.networkbench.agent.impl.measurement.collector;

import com.networkbench.agent.impl.measurement.Measurement;
import com.networkbench.agent.impl.measurement.MeasurementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BaseCollector implements MeasurementCollector {
    /**
     * Guarded by its own monitor: every read and write happens inside synchronized on this list.
     */
    private final ArrayList<Measurement> measurements = new ArrayList<>();
    private final MeasurementType type;

    public BaseCollector(MeasurementType measurementType) {
        this.type = measurementType;
    }

    @Override
    public MeasurementType getType() {
        return this.type;
    }

    @Override
    public void addMeasurement(Measurement measurement) {
        synchronized (this.measurements) {
            // Null measurements are dropped silently.
            if (measurement != null) {
                this.measurements.add(measurement);
            }
        }
    }

    // Returns the collected measurements and clears the buffer.
    @Override
    public Collection<Measurement> drainMeasurements() {
        synchronized (this.measurements) {
            if (this.measurements.size() == 0) {
                // The empty case returns the shared immutable empty list, so callers must not add
                // to a drained result.
                return Collections.emptyList();
            }
            // Copying before clearing hands the caller a list that later adds cannot change; for
            // example, three buffered items come back as a new three-item list and the buffer
            // drops to zero.
            ArrayList arrayList = new ArrayList(this.measurements);
            this.measurements.clear();
            return arrayList;
        }
    }

}
