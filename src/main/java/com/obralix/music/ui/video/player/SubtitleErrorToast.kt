package com.obralix.music.ui.video.player

import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.mp3.mp3player.R

/** Show an error toast for a subtitle that could not be opened */
internal fun subtitleErrorToast() {
    // Reads a string resource, so no activity or context is needed.
    ToastUtils.showShort(R.string.msg_err_subtitle)
}
