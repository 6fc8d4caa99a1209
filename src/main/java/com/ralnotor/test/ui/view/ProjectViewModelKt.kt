package com.ralnotor.test.ui.view

/**
 * Used as an expression after when, this makes the compiler require every branch.
 */
val <T> T.exhaustive: T
    get()= this
