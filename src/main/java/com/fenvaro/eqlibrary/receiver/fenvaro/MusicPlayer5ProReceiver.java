/*
 * Configures StandardMusicReceiver with its own identifier, under the same "Music Player 5" label
 * as MusicPlayer5Receiver.
 */
package com.fenvaro.eqlibrary.receiver.fenvaro;

import unnamed.StandardMusicReceiver;

public class MusicPlayer5ProReceiver extends StandardMusicReceiver {
    public MusicPlayer5ProReceiver() {
        super("com.nimblesoft.equalizerplayer", "Music Player 5");
    }
}
