/*
 * Posted by ShoppingCartFragment.clearCart after the cart is emptied; it carries no data.
 */
package com.bratatro.yue.eventbus

class ShopCartCleanEvent
