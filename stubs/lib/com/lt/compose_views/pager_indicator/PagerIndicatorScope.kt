// Working replacement for ComposeViews' PagerIndicatorScope (com.lt.compose_views): receiver of one indicator item.
package com.lt.compose_views.pager_indicator

/** [index] is the page this indicator item stands for. */
class PagerIndicatorScope(val index: Int)
