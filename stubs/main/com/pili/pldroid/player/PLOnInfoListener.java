// Stand-in for the video player SDK (com.pili.pldroid, not served here): player events; what 3 is the first frame
// shown (rendering start).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void onInfo(int what, int extra);
}
