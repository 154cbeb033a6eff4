/*
 * Configures StandardMusicReceiver with identifier "media.musicplayer.audioplayer.videoplayer" and
 * display label "Music Player 16"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer16Receiver extends StandardMusicReceiver {
    public MusicPlayer16Receiver() {
        super("media.musicplayer.audioplayer.videoplayer", "Music Player 16");
    }
}
