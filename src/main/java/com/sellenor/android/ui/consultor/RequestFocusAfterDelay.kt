package com.sellenor.android.ui.consultor

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * The 300 ms wait gives the requester time to attach.
 */
suspend fun requestFocusAfterDelay(focusReq: FocusRequester) {
    delay(300L)
    // The requester may not be attached yet; failures are ignored.
    runCatching { focusReq.requestFocus() }
}
