package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC (see README): the file or stream a player is given; nothing is read from it.
 */
public class Media {
    public Media(LibVLC libVLC, String path) {
    }

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }
}
