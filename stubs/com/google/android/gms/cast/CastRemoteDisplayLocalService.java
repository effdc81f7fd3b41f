package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the cast library's remote display service (see README), which no registry here
 * serves; it holds what zzaa, the listener that stops the remote display, uses.
 */
public class CastRemoteDisplayLocalService {
    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }

    final AtomicReference<Callbacks> zzeuw = new AtomicReference<>();
    private Display display;

    void zzeb(String message) {
        Log.d("CastRemoteDisplayLocalService", message);
    }

    static void access$5100(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }
}
