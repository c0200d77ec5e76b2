/*
 * Wraps a TransactionState in a new HttpTransactionMeasurement. The state is shared, not copied,
 * and nothing is checked or converted.
 */
package com.calridex.agent.android.util;

import com.calridex.agent.android.instrumentation.TransactionState;
import com.calridex.agent.android.measurement.http.HttpTransactionMeasurement;

public class HttpMeasurementUtils {

    public static HttpTransactionMeasurement convertTransactionState(TransactionState state) {
        return new HttpTransactionMeasurement(state);
    }
}
