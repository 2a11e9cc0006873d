/*
 * Wraps one SharedPreferences file named "Sysini" with typed getters and setters, and each write
 * is committed synchronously. The preferences and editor live in the companion object, so every
 * new ShareUtil reassigns the same shared pair. A ShareUtil must be constructed before these
 * members are read, since lateinit fields throw until then. Defaults for a missing key differ:
 * "null" for user id and token, null for getContent, false for login status, true for open status,
 * 1 for ints and 0 for longs.
 */
package com.bradano.bubugao.huawei.utils

import android.content.Context
import android.content.SharedPreferences

class ShareUtil(private val context: Context) {

    companion object {
        private lateinit var sp: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor
    }

    init {
        sp = context.getSharedPreferences("Sysini", Context.MODE_PRIVATE)
        editor = sp.edit()
    }

    /*设置字符串属性*/
    fun setContent(name: String, content: String) {
        editor.putString(name, content)
        editor.commit()
    }
    fun saveUserId(name: String, userId: String) {
        editor.putString(name, userId)
        editor.commit()
    }
    fun getUserId(name: String): String {
        return sp.getString(name, "null") ?: "null"
    }

    fun saveToken(name: String, token: String) {
        editor.putString(name, token)
        editor.commit()
    }

    fun getToken(name: String): String {
        return sp.getString(name, "null") ?: "null"
    }

    /*设置int属性*/
    fun setIntContent(name: String, value: Int) {
        editor.putInt(name, value)
        editor.commit()
    }

    fun saveLong(key: String, value: Long) {
        editor.putLong(key, value)
        editor.commit()
    }

    fun getLong(key: String): Long {
        return sp.getLong(key, 0)
    }

    /*设置boolean属性*/
    fun setLoginStatus(name: String, isLogin: Boolean) {
        editor.putBoolean(name, isLogin)
        editor.commit()
    }

    fun getOpenStatue(name: String): Boolean {
        return sp.getBoolean(name, true)
    }

    fun setOpenStatue(name: String, openStatue: Boolean) {
        editor.putBoolean(name, openStatue)
        editor.commit()
    }

    /*读取boolean属性*/
    fun getLoginStatus(name: String): Boolean {
        return sp.getBoolean(name, false)
    }

    /*读取字符串属性*/
    fun getContent(name: String): String? {
        return sp.getString(name, null)
    }

    /*读取int属性*/
    fun getIntContent(name: String): Int {
        return sp.getInt(name, 1)
    }

    /*移除属性*/
    fun removeContent(name: String) {
        editor.remove(name)
        editor.commit()
    }

    /*清空数据*/
    fun clearContent() {
        editor.clear()
        editor.commit()
    }

    /*获取缓存的String数组*/
    fun getContentArray(key: String): Array<String> {
        // An unset key yields "", which split turns into [""] and dropLastWhile empties; likewise
        // "a#b#" splits to ["a","b",""] and loses the trailing blank.
        val string = sp.getString(key, "")!!
        return string.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /*存储String数组*/
    fun setContentArray(key: String, values: Array<String>?) {
        var value = ""
        // A null or empty array leaves any stored value unchanged; ["a","b"] is stored as "a#b#".
        if (values != null && values.isNotEmpty()) {
            for (i in values.indices) {
                value += values[i]
                value += "#"
            }
            editor.putString(key, value)
            editor.commit()
        }
    }
}
