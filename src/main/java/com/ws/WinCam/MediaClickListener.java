/*
 * Click handler that leaves the given VideoPlaybackActivity for MainActivity, passing the extra
 * "video_click" set to "fg_media".
 */
package com.ws.WinCam;

import android.content.Intent;
import android.view.View;

class MediaClickListener implements View.OnClickListener {
    final VideoPlaybackActivity activity;

    MediaClickListener(VideoPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("video_click", "fg_media");
        activity.startActivity(intent);
    }
}
