/*
 * Exercises the search page reached from the home tab. Typing into the search box and tapping the
 * action button runs a paged store search, and the keyword is saved in the ObjectBox SearchKeyword
 * box, which also feeds the history list shown while no results are up. openSearch waits for the
 * page's view before returning it, and startMain waits for the current city to be cached, so
 * searches start only once it is set. history reads keywords straight from the history adapter's
 * data, so it reflects the list as bound, not as drawn.
 */
package com.bratatro.yue

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.yue.data.model.SearchKeyword
import com.bratatro.yue.module.home.AllStoreApt
import com.bratatro.yue.module.home.HomeFgt
import com.bratatro.yue.module.home.search.SearchFgt
import com.bratatro.yue.module.main.MainActivity
import com.bratatro.yue.module.store.home.StoreHomeFgt
import com.bratatro.yue.utilitie.Constants
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.carecluse.superutil.CacheMemoryUtils
import io.objectbox.BoxStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Searching stores by name, with a keyword history. */
class SearchTest : AppTest() {

    private fun openSearch(main: MainActivity): View {
        find<HomeFgt>(main)!!.requireView().findViewById<View>(R.id.tv_search).performClick()
        waitFor("search page") { find<SearchFgt>(main)?.view != null }
        return find<SearchFgt>(main)!!.requireView()
    }

    private fun startMain() = mainInHangzhou().also { waitFor("city") { CacheMemoryUtils.getInstance().get<Any>(Constants.CACHE_CURRENT_CITY) != null } }

    private fun search(page: View, text: String) {
        page.findViewById<EditText>(R.id.et_search).setText(text)
        page.findViewById<View>(R.id.tv_search_action).performClick()
    }

    /**
     * The adapter's item type is erased at runtime, so the cast to SearchKeyword items cannot be
     * checked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun history(page: View) =
        (page.findViewById<RecyclerView>(R.id.rv_history).adapter as BaseQuickAdapter<SearchKeyword, *>).data.map { it.keyword }

    @Test
    fun searchFindsStoresByNamePageByPageKeepsTheKeywordAndOpensAResult() {
        // The test expects 12 matches from these stores: a first page of 10 and a second of 2.
        server.addStoresLike(2, 11)
        val main = startMain()
        val page = openSearch(main)
        search(page, "火锅")
        val results = page.findViewById<RecyclerView>(R.id.rv_store)
        val found = results.adapter as AllStoreApt
        // childCount above zero also waits for rows to be laid out, not just bound to data.
        waitLaidOut("first page") { found.data.size == 10 && results.childCount > 0 }
        assertTrue(found.data.all { it.storeName!!.contains("火锅") })
        // With results on screen the history block is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_history).visibility)
        // The keyword is stored in the box as soon as the search runs.
        assertEquals(listOf("火锅"), BoxStore.getDefault().boxFor(SearchKeyword::class.java).all.map { it.keyword })

        // Pulling up rather than down asks the refresh layout for the next page.
        pull(page.findViewById<ViewGroup>(R.id.refresh_layout), down = false)
        waitLaidOut("second page") { found.data.size == 12 }
        // Scrolling back to the top makes child 0 the view of data[0], which the storeId check
        // below relies on.
        results.scrollToPosition(0)
        waitLaidOut("top row") { results.getChildAt(0) != null }
        results.getChildAt(0).performClick()
        waitFor("store page") { find<StoreHomeFgt>(main) != null }
        assertEquals(found.data[0].storeId, find<StoreHomeFgt>(main)!!.requireArguments().getLong("storeId"))
    }

    @Test
    fun historyKeepsTheTenNewestKeywordsOnceEachAndCanBeCleared() {
        val main = startMain()
        var page = openSearch(main)
        // Eleven distinct keywords, one more than the history keeps, so the oldest, 店1, drops out.
        for (i in 1..11) search(page, "店$i")
        // Surrounding spaces are trimmed, so this searches 店5 again, which moves to the front
        // instead of being stored twice.
        search(page, " 店5 ")
        main.onBackPressed()
        waitFor("search closed") { find<SearchFgt>(main) == null }

        page = openSearch(main)
        // Newest first: 店5, then 店11 down to 店2 with 店5's old slot gone and 店1 fallen off.
        assertEquals(listOf("店5", "店11", "店10", "店9", "店8", "店7", "店6", "店4", "店3", "店2"), history(page))
        waitLaidOut("history rows") { page.findViewById<RecyclerView>(R.id.rv_history).childCount > 0 }
        // Row 1 is 店11; tapping it fills the search box and moves the keyword to the top.
        page.findViewById<RecyclerView>(R.id.rv_history).getChildAt(1).performClick()
        assertEquals("店11", page.findViewById<EditText>(R.id.et_search).text.toString())
        assertEquals("店11", history(page)[0])
        main.onBackPressed()
        waitFor("search closed") { find<SearchFgt>(main) == null }

        page = openSearch(main)
        page.findViewById<View>(R.id.tv_clear_history).performClick()
        assertEquals(emptyList<String>(), history(page))
        // Clearing empties the box as well as the list.
        assertEquals(0L, BoxStore.getDefault().boxFor(SearchKeyword::class.java).count())
    }
}
