// Stand-in for the video player SDK (com.pili.pldroid, not served here): called once the source is ready to play.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
