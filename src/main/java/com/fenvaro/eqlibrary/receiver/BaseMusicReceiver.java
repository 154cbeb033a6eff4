package com.fenvaro.eqlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.PlayerActions;
import unnamed.TrackInfo;

/**
 * Turns a music player's broadcast into the app's own now-playing broadcasts (meta changed, play
 * state changed, playback stopped), sent only inside the app.
 */
public abstract class BaseMusicReceiver extends BroadcastReceiver {
    /** The player's package: its broadcasts' actions are this with ".metachanged" and the like. */
    public final String packageName;
    protected final String playerName;

    public BaseMusicReceiver(String packageName, String playerName) {
        this.packageName = packageName;
        this.playerName = playerName;
    }

    /** Reads the player's extras; null when there is nothing to show. */
    public abstract TrackInfo parseBundle(String action, Bundle extras);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TrackInfo info = parseBundle(action, intent.getExtras());
        if (info == null) {
            return;
        }
        if (action != null && action.endsWith("playbackcomplete")) {
            send(context, new Intent(PlayerActions.playbackStoppedAction(context)));
            return;
        }
        // A play-state broadcast without a title only changes the play state.
        if (action == null || action.endsWith("metachanged") || info.getTitle() != null) {
            Intent meta = new Intent(PlayerActions.metaChangedAction(context));
            meta.putExtra("track", info.getTitle());
            meta.putExtra("artist", info.getArtist());
            send(context, meta);
        }

        Intent state = new Intent(PlayerActions.playStateChangedAction(context));
        state.putExtra("isPlaying", info.isPlaying());
        send(context, state);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
