package app.rendatec

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Decides whether to ask for the "Alarms & reminders" permission that exact prayer alarms need,
 * and opens its settings screen. The prompt is offered once.
 */
object ExactAlarmPermissionHelper {
    private const val PREFS = "rendatec_prefs"
    private const val KEY_SHOWN = "exact_alarm_prompt_shown"

    /** True on API 31+ when exact alarms are not allowed and the prompt was never shown. */
    fun shouldPrompt(ctx: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (am.canScheduleExactAlarms()) return false
        return !ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOWN, false)
    }

    fun shouldShowPrompt(ctx: Context): Boolean = shouldPrompt(ctx)

    fun markPromptShown(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).apply()
    }

    fun openSettings(ctx: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${ctx.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (_: Exception) { }
    }
}
