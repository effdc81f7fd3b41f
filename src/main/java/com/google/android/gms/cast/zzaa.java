/*
 * Completion listener for a stop-remote-display task on a CastRemoteDisplayLocalService. It logs
 * the outcome through zzeb, reports a 2202 status error when the task failed, and then calls
 * access$5100 with null whichever way the task ended.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;
    zzaa(CastRemoteDisplayLocalService service)
    {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task)
    {
        if (!task.isSuccessful()) {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            // zzeuw's get() may return null, so the error is reported only when a callback is
            // present.
            if (this.service.zzeuw.get() != null) {
                this.service.zzeuw.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        else
        {
            this.service.zzeb("remote display stopped");
        }
        CastRemoteDisplayLocalService.access$5100(this.service, null);

    }
}
