/*
 * Configures StandardMusicReceiver with identifier "kx.music.equalizer.player" and display label
 * "Music Player 8"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer8Receiver extends StandardMusicReceiver {
    public MusicPlayer8Receiver() {
        super("kx.music.equalizer.player", "Music Player 8");
    }
}
