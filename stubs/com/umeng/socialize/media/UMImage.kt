// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served): an image by URL.
package com.umeng.socialize.media

import android.content.Context

class UMImage(context: Context, val imageUrl: String?)
