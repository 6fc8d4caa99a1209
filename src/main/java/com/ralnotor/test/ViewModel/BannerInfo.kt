/*
 * Holds one banner's title, source and link, as mapped from ads.
 */
package com.ralnotor.test.ViewModel

data class BannerInfo(val title: String, val src: String, val link: String)
