/*
 * Carries no data; posting it signals that an order's status changed.
 */
package com.bratatro.yue.eventbus

class OrderStatusChangeEvent
