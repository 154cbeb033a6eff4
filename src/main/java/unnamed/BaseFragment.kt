package unnamed

import androidx.fragment.app.Fragment

/** Base of the main screen's pages. */
open class BaseFragment : Fragment()
