package unnamed

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import net.fenvaro.eq.bassbooster.service.EqualizerService

/** Binds an activity to [EqualizerService] and undoes the binding through the returned token. */
object ServiceBinder {

    /** What [unbind] needs: the context that bound and its connection. */
    class ServiceToken(val context: Context, val connection: ServiceConnection)

    /** Binds (creating the service if needed); null when the binding could not be made. */
    fun bind(context: Context, conn: ServiceConnection): ServiceToken? {
        val bound = context.bindService(Intent(context, EqualizerService::class.java), conn, Context.BIND_AUTO_CREATE)
        return if (bound) ServiceToken(context, conn) else null
    }

    fun unbind(token: ServiceToken) {
        token.context.unbindService(token.connection)
    }
}
