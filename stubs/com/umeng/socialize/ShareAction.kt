// Stand-in for Umeng share's com.umeng.socialize.ShareAction (not served): open() shows a share board
// of the display list; share() hands the link to Android's share sheet (Intent.ACTION_SEND) and
// reports onResult once the sheet is started, onError when no app can take it.
package com.umeng.socialize

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

/**
 * open() lists displayList in a dialog and hands the tapped entry to the board listener, or else
 * shares it directly. share() ignores the platform and opens Android's share sheet, unlike Umeng,
 * which shares through that platform. It reports onResult as soon as the chooser starts.
 */
class ShareAction(private val activity: Activity) {
    private var displayList: Array<out SHARE_MEDIA> = SHARE_MEDIA.values()
    private var boardListener: ShareBoardlistener? = null
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null
    private var web: UMWeb? = null

    fun setDisplayList(vararg list: SHARE_MEDIA): ShareAction {
        displayList = list
        return this
    }

    fun setShareboardclickCallback(listener: ShareBoardlistener): ShareAction {
        boardListener = listener
        return this
    }

    fun setPlatform(platform: SHARE_MEDIA?): ShareAction {
        this.platform = platform
        return this
    }

    fun setCallback(listener: UMShareListener?): ShareAction {
        callback = listener
        return this
    }

    fun withMedia(web: UMWeb): ShareAction {
        this.web = web
        return this
    }

    fun open() {
        val names = displayList.map { it.showWord }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle("分享到")
            .setItems(names) { _, which ->
                val media = displayList[which]
                if (boardListener != null) boardListener!!.onclick(SnsPlatform(media), media)
                else setPlatform(media).share()
            }
            .show()
    }

    fun share() {
        callback?.onStart(platform)
        val link = web
        val text = listOfNotNull(link?.title, link?.description, link?.url).filter { it.isNotBlank() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, link?.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        if (send.resolveActivity(activity.packageManager) == null) {
            callback?.onError(platform, ActivityNotFoundException("没有可以分享的应用"))
            return
        }
        try {
            activity.startActivity(Intent.createChooser(send, link?.title))
        } catch (e: ActivityNotFoundException) {
            callback?.onError(platform, e)
            return
        }
        callback?.onResult(platform)
    }
}
