package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for libVLC (see README), a native engine that cannot load on the JVM: the instance a
 * player and its media belong to; it decodes nothing.
 */
public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
