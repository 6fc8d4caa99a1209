/*
 * Has the same code and msg fields as AddCommentModel, but as a separate type it never equals one.
 */
package com.ralnotor.test.Network

data class AddModel (
        val code:Int,//状态码
        val msg:String//提示内容

)
