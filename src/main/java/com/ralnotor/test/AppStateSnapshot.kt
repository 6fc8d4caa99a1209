/*
 * Copies a fixed set of AppDetail fields and UserMessage state between memory and SpUtil under
 * string keys. persist writes memory out and restore reads it back, so every key must match in
 * both methods.
 */
package com.ralnotor.test

object AppStateSnapshot {

    // ---------- persist: 仅写内存 -> SP ----------
    fun persist() {
        // 基础 UI 状态（字符串）
        SpUtil.putString("app_gg_title",    AppDetail.AppGgTitle)
        SpUtil.putString("app_gg_message",  AppDetail.AppGgMessage)
        SpUtil.putString("app_img_url",     AppDetail.imgUrl)
        SpUtil.putString("app_jc_text",     AppDetail.jc)
        SpUtil.putString("app_jcsp_url",    AppDetail.jcsp)

        // 开关状态（布尔）
        SpUtil.putBoolean("app_is_open_jx", AppDetail.isOpenjx)

        // 账号相关内存状态 -> SP
        UserMessage.persist()
    }

    // ---------- restore: 仅从 SP -> 内存 ----------
    fun restore() {
        // 基础 UI 状态
        AppDetail.AppGgTitle = SpUtil.getString("app_gg_title")
        // Values are overwritten unconditionally. If nothing was saved yet, these fields take
        // whatever SpUtil.getString returns for a missing key.
        AppDetail.AppGgMessage = SpUtil.getString("app_gg_message")
        AppDetail.imgUrl = SpUtil.getString("app_img_url")
        AppDetail.jc = SpUtil.getString("app_jc_text")
        AppDetail.jcsp = SpUtil.getString("app_jcsp_url")

        // 开关状态
        AppDetail.isOpenjx = SpUtil.getBoolean("app_is_open_jx", true) // ✅ 给默认值

        // 账号相关状态 SP -> 内存
        UserMessage.restore()
    }

}
