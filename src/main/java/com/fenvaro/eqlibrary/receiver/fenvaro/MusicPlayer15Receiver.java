/*
 * Configures StandardMusicReceiver with identifier "musicplayer.theme.bass.equalizer" and display
 * label "Music Player 15"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer15Receiver extends StandardMusicReceiver {
    public MusicPlayer15Receiver() {
        super("musicplayer.theme.bass.equalizer", "Music Player 15");
    }
}
