package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

/** Registers a receiver for the app's three now-playing actions ([PlayerActions]), not exported. */
class ReceiverHelper {

    fun register(context: Context, receiver: BroadcastReceiver) {
        val filter = IntentFilter()
        filter.addAction(PlayerActions.metaChangedAction(context))
        filter.addAction(PlayerActions.playStateChangedAction(context))
        filter.addAction(PlayerActions.playbackStoppedAction(context))
        registerNotExported(context, receiver, filter)
    }

    companion object {
        /** Registers for the app's own broadcasts. */
        fun registerNotExported(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
            registerWithFlag(context, receiver, filter, Context.RECEIVER_NOT_EXPORTED)

        /** Registers for other apps' broadcasts (the music players'). */
        fun registerExported(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) =
            registerWithFlag(context, receiver, filter, Context.RECEIVER_EXPORTED)

        /** The exported flag is needed, and understood, from API 33. */
        private fun registerWithFlag(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flag: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, flag)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }

    /** A receiver that was never registered is logged and otherwise ignored. */
    fun unregister(context: Context, receiver: BroadcastReceiver) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
}
