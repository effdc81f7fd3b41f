package com.ws.WinCam.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empty started service that BTService starts beside itself; it does no work and allows no binding.
 */
public class emptyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so the service can only be started.
        return null;
    }
}
