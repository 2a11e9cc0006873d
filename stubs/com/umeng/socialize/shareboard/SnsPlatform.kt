// Stand-in for Umeng share's com.umeng.socialize.shareboard.SnsPlatform (not served): a share board entry.
package com.umeng.socialize.shareboard

import com.umeng.socialize.bean.SHARE_MEDIA

class SnsPlatform(val media: SHARE_MEDIA)
