/*
 * Holds a class whose one method returns a fixed literal string.
 */
package com.ralnotor.test.tools

class SomeString {
    fun someString():String{
        return "someString"
    }
}
