/*
 * Carries no data; posting the type alone is the whole signal.
 */
package com.bratatro.yue.eventbus

class RefreshMenuGoods
