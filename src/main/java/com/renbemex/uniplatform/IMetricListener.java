/*
 * Callback that is given each metric as a plain string with its date.
 */
package com.renbemex.uniplatform;

import java.util.Date;

/**
 * Receives metrics instead of the metric storage while registered with a MetricCollector.
 */
public interface IMetricListener {

	void report(Date date, String metric);
}
