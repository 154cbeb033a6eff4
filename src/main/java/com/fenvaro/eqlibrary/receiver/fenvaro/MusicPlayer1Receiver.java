/*
 * Configures StandardMusicReceiver with identifier "multiPlayback.musicplayer" and display label
 * "Music Player 1"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer1Receiver extends StandardMusicReceiver {
    public MusicPlayer1Receiver() {
        super("multiPlayback.musicplayer", "Music Player 1");
    }
}
