/*
 * Configures StandardMusicReceiver with identifier "audioplayer.musicplayer.bassboost" and display
 * label "Music Player 11"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer11Receiver extends StandardMusicReceiver {
    public MusicPlayer11Receiver() {
        super("audioplayer.musicplayer.bassboost", "Music Player 11");
    }
}
