// Stand-in for the promotion library's gift entry.
package unnamed

/** One promoted app in the gift list. */
class GiftItem(val packageName: String, val title: String)
