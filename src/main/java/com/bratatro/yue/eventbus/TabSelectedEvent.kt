package com.bratatro.yue.eventbus

/**
 * position: 0 home, 1 suggest, 2 cart, any other mine.
 */
class TabSelectedEvent(val position: Int)
