// Stand-in for the Baidu Navi SDK's (old API) IBNavigatorListener: guidance events.
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SensorData;

public interface IBNavigatorListener {
    void onPageJump(int what, Object arg);

    void notifyGPSStatusData(int status);

    void notifyLoacteData(LocData data);

    void notifyNmeaData(String nmea);

    void notifySensorData(SensorData data);

    void notifyStartNav();

    void notifyViewModeChanged(int mode);

    void onYawingRequestStart();

    void onYawingRequestSuccess();
}
