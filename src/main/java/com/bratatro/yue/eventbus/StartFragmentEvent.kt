/*
 * Event carrying a fragment and a request code, defaulting to zero.
 */
package com.bratatro.yue.eventbus

import com.bratatro.yue.base.BaseFragment

class StartFragmentEvent(var fragment: BaseFragment, var requestCode: Int = 0)
