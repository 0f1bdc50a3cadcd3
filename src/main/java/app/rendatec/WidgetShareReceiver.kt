/*
 * Turns a widget share broadcast into the system share sheet. It ignores other actions and null or
 * blank text, then wraps the text in a plain-text ACTION_SEND intent inside a chooser. If the
 * activity cannot start, it logs the error and does not throw.
 */
package app.rendatec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Widget share button receiver.
 * Opens Android share sheet with the provided text.
 */
class WidgetShareReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_SHARE = "app.rendatec.WIDGET_SHARE"
        const val EXTRA_SHARE_TEXT = "share_text"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SHARE) return
        val shareText = intent.getStringExtra(EXTRA_SHARE_TEXT)
        if (shareText.isNullOrBlank()) {
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A BroadcastReceiver context is not an activity, so both the chooser and the inner intent
        // need FLAG_ACTIVITY_NEW_TASK to start.
        val chooser = Intent.createChooser(shareIntent, "Share").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(chooser)
        } catch (e: Exception) {
            Log.e("RendaTec", "WidgetShareReceiver share failed: ${e.message}")
        }
    }
}
