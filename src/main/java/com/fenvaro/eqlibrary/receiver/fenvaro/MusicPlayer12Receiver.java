/*
 * Configures StandardMusicReceiver with identifier "musicplayer.audio" and display label "Music
 * Player 12"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer12Receiver extends StandardMusicReceiver {
    public MusicPlayer12Receiver() {
        super("musicplayer.audio", "Music Player 12");
    }
}
