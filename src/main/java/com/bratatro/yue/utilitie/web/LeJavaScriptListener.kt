/*
 * Handler contract: receives a page event and returns the prompt reply.
 */
package com.bratatro.yue.utilitie.web

import com.just.agentweb.AgentWeb

interface LeJavaScriptListener {

     fun onWebPageEvent(webView: AgentWeb, type: String, event: WebPageEvent): String
}
