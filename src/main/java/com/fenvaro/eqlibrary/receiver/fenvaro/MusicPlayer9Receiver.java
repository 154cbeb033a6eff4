/*
 * Configures StandardMusicReceiver with identifier "music.player.equalizer.bass.boost" and display
 * label "Music Player 9"; nothing else.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer9Receiver extends StandardMusicReceiver {
    public MusicPlayer9Receiver() {
        super("music.player.equalizer.bass.boost", "Music Player 9");
    }
}
