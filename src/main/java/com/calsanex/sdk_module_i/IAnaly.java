/*
 * Contract for logging one named analytics event with JSON parameters.
 */
package com.calsanex.sdk_module_i;

import org.json.JSONObject;

public interface IAnaly {
    void AnalysisLog(String EventKey, JSONObject EventValue);
}
