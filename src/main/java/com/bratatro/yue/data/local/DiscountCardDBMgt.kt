/*
 * Manages DiscountCard entities by store. A lookup returns a card only if DiscountCard reports it
 * valid, either as a card or as order info. Invalid matches are passed to GoodsCounter before the
 * lookup repeats.
 */
package com.bratatro.yue.data.local

import com.bratatro.yue.data.model.DiscountCard
import com.bratatro.yue.data.model.DiscountCard_
import io.objectbox.Box
import io.objectbox.BoxStore

class DiscountCardDBMgt {

    val cardBox: Box<DiscountCard> = BoxStore.getDefault().boxFor(DiscountCard::class.java)

    init {
        instance = this
    }


    fun putCard(card: DiscountCard) {
        cardBox.put(card)
    }

    fun removeCard(storeId: Long) {
        val cacheCards = cardBox.query().equal(DiscountCard_.storeId, storeId).build().find()
        if (cacheCards.isNotEmpty()) {
            // Deletes by each matched card's storeDiscountId as key, so every card of the store
            // goes, not only the first. The empty check skips a call with no keys.
            cardBox.removeByKeys(cacheCards.map { it.storeDiscountId })
        }
    }

    fun removeAll() {
        cardBox.removeAll()
    }


    fun queryCard(storeId: Long): DiscountCard? {
        val card = cardBox.query().equal(DiscountCard_.storeId, storeId).build().findFirst()
        if (DiscountCard.isValidCard(card) || DiscountCard.isValidOrderInfo(card)) {
            return card
        }else{
            // An invalid card is handed to GoodsCounter and the lookup is repeated
            return if (card != null) {
                GoodsCounter.onCardInvalid(card)
                // The recursion ends only when the first match is valid or no match is left.
                queryCard(storeId)
            } else {
                null
            }
        }
    }

    companion object {
        @Volatile
        private var instance: DiscountCardDBMgt? = null

        fun getInstance(): DiscountCardDBMgt = instance ?: synchronized(this) {
            instance ?: DiscountCardDBMgt()
        }
    }
}
