// Stand-in for the billing (subscription) client.
package unnamed

import androidx.annotation.VisibleForTesting

/** Answers locked (unpaid); only a test may unlock it. */
class Subscription private constructor() {
    class State(val isUnlocked: Boolean)

    private var unlocked = false

    fun state(): State = State(unlocked)

    @VisibleForTesting
    fun setUnlockedForTest(unlocked: Boolean) {
        this.unlocked = unlocked
    }

    companion object {
        val shared = Subscription()
    }
}
