package com.bratatro.yue.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A search history entry.
 */
@Entity
class SearchKeyword(
    @Id
    var id: Long = 0,
    var keyword: String? = null
)
