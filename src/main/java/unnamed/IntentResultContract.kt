package unnamed

import android.content.Context
import android.content.Intent

/**
 * Describes how to launch an activity for a result and how to read that result.
 *
 * @param Input the type of the input data needed to launch the activity
 * @param Output the type of the processed result
 */
public abstract class IntentResultContract<Input, Output> {

    /**
     * Wraps the result so that a null Output can still be told apart from "no synchronous result".
     */
    public class ResultHolder<T>(public val value: T)

    /**
     * Create the intent that launches the activity.
     *
     * @param context context used to build the intent
     * @param input parameters necessary to launch the activity
     */
    public abstract fun createIntent(context: Context, input: Input): Intent

    /**
     * Convert the result code and returned intent to [Output].
     *
     * @param resultCode the returned result code
     * @param intent the returned intent
     * @return the [Output] object decoded from the [Intent]
     */
    public abstract fun parseResult(resultCode: Int, intent: Intent?): Output

    /**
     * Optional method for obtaining a result without launching an activity.
     *
     * Returns null by default, meaning the activity has to be launched.
     */
    public open fun getSynchronousResult(
        context: Context,
        input: Input
    ): ResultHolder<Output>? {
        // Null means the activity must be launched and its result read through parseResult.
        return null
    }
}
