// Stand-in for the Baidu Navi SDK's (old API) SensorData: a sensor reading given to the guidance listener.
package com.baidu.navisdk.model.datastruct;

public class SensorData {
}
