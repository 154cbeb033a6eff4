package unnamed

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import androidx.core.content.ContextCompat
import net.fenvaro.eq.bassbooster.service.EqualizerService

/**
 * Starts [EqualizerService] (it goes to the foreground, so the effects outlive the screen), binds an
 * activity to it and undoes the binding through the returned token.
 */
object ServiceBinder {

    /** What [unbind] needs: the context that bound and its connection. */
    class ServiceToken(val context: Context, val connection: ServiceConnection)

    /** Starts and binds; null when the binding could not be made. */
    fun bind(context: Context, conn: ServiceConnection): ServiceToken? {
        val intent = Intent(context, EqualizerService::class.java)
        ContextCompat.startForegroundService(context, intent)
        val bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE)
        return if (bound) ServiceToken(context, conn) else null
    }

    fun unbind(token: ServiceToken) {
        token.context.unbindService(token.connection)
    }
}
