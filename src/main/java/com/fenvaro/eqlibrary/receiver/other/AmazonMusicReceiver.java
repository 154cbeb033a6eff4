/*
 * Turns a broadcast's extras Bundle into a TrackInfo holding the artist, the title and a playing
 * flag, and returns null when there are no extras.
 */
package com.fenvaro.eqlibrary.receiver.other;

import android.os.Bundle;
import android.util.Log;

import com.fenvaro.eqlibrary.receiver.BaseMusicReceiver;

import unnamed.TrackInfo;

public class AmazonMusicReceiver extends BaseMusicReceiver {

    public AmazonMusicReceiver() {
        super("com.amazon.mp3", "Amazon Music");
    }

    @Override
    public TrackInfo parseBundle(String action, Bundle extras) {
        Log.e("Amazon Music", "Will read data from intent");

        if (extras == null) {
            return null;
        }

        TrackInfo trackInfo = new TrackInfo();
        trackInfo.setArtist(extras.getString("com.amazon.mp3.artist"));
        trackInfo.setTitle(extras.getString("com.amazon.mp3.track"));

        // Only a stored value of 3 marks the track as not playing; a missing key makes getInt
        // return 0, so it counts as playing.
        if (extras.getInt("previous_playstate") == 0x03) {
            trackInfo.setPlaying(false);
        } else {
            trackInfo.setPlaying(true);
        }

        return trackInfo;
    }
}
