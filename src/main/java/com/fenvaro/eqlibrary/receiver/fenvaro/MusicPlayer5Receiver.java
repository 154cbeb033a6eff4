/*
 * Configures StandardMusicReceiver with identifier "equalizer.music.player.bassboost" and display
 * label "Music Player 5"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer5Receiver extends StandardMusicReceiver {
    public MusicPlayer5Receiver() {
        super("equalizer.music.player.bassboost", "Music Player 5");
    }
}
