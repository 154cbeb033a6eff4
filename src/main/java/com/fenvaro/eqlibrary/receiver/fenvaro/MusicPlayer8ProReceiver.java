/*
 * Configures StandardMusicReceiver with identifier "kx.music.equalizer.player.pro", under the same
 * "Music Player 8" label as MusicPlayer8Receiver.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer8ProReceiver extends StandardMusicReceiver {
    public MusicPlayer8ProReceiver() {
        super("kx.music.equalizer.player.pro", "Music Player 8");
    }
}
