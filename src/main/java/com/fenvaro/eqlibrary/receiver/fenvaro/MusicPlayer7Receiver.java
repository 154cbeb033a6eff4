/*
 * Configures StandardMusicReceiver with identifier "podmusic.player.equalizer.bassbooster" and
 * display label "Music Player 7"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer7Receiver extends StandardMusicReceiver {
    public MusicPlayer7Receiver() {
        super("podmusic.player.equalizer.bassbooster", "Music Player 7");
    }
}
