/*
 * Configures StandardMusicReceiver with the long identifier below and display label "Music
 * Player", which has no number.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer2Receiver extends StandardMusicReceiver {
    public MusicPlayer2Receiver() {
        super("music.player.material.design.visualizer.equalizer.bass.boost", "Music Player");
    }
}
