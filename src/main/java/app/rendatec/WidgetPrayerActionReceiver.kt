package app.rendatec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logs a prayer as done from a widget tap, but only once its time has come and it isn't already
 * logged, and pushes the day to the cloud.
 */
class WidgetPrayerActionReceiver : BroadcastReceiver() {

  companion object {
    const val ACTION_TICK = "app.rendatec.WIDGET_PRAYER_TICK"
    const val EXTRA_PRAYER_NAME = "prayer_name"
    /** Held from the completion check to the toggle, so two quick taps cannot both toggle. */
    private val tickLock = Any()
  }

  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != ACTION_TICK) return
    val prayerName = intent.getStringExtra(EXTRA_PRAYER_NAME) ?: return
    // Use goAsync() so the receiver stays alive while the work runs on the IO thread
    val pendingResult = goAsync()
    // finish() is in finally so the broadcast is released even on an early return or an exception.
    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
      try {
        handleTick(context, prayerName)
      } finally {
        pendingResult.finish()
      }
    }
  }

  private suspend fun handleTick(context: Context, prayerName: String) {
    val storage = PrayerLogStorage(context.applicationContext)
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val today = dateFormat.format(Date())

    // Read current state to check time and completion
    val times = PrayerTimesCache.load(context) ?: return
    // Early taps are ignored, and an unparsable cached time also counts as not reached.
    if (!isPrayerTimeReached(prayerName, times)) return
    val updatedLog = synchronized(tickLock) {
      val currentLog = storage.getLog(today)
      val alreadyDone = currentLog.prayers[prayerName] ?: false
      // An already-logged prayer skips the toggle, so a repeated tap never clears a completion.
      if (alreadyDone) return

      // Toggle (logs completion)
      storage.togglePrayer(today, prayerName)
    }

    // Mirror today's log and the streak into SharedPreferences
    context.getSharedPreferences("rendatec_prefs", Context.MODE_PRIVATE).edit()
      .putBoolean("prayer_${today}_fajr",    updatedLog.prayers["Fajr"]    ?: false)
      .putBoolean("prayer_${today}_dhuhr",   updatedLog.prayers["Dhuhr"]   ?: false)
      .putBoolean("prayer_${today}_asr",     updatedLog.prayers["Asr"]     ?: false)
      .putBoolean("prayer_${today}_maghrib", updatedLog.prayers["Maghrib"] ?: false)
      .putBoolean("prayer_${today}_isha",    updatedLog.prayers["Isha"]    ?: false)
      .putInt("prayer_streak", storage.getStreak())
      .apply()

    // Refresh all prayer widgets
    // Thin and wide widgets are both redrawn so neither keeps showing the old state.
    WidgetData.refresh(context, WidgetPrayerThin())
    WidgetData.refresh(context, WidgetPrayerWide())

    // The day is pushed as the app pushes a tick; PrayerSyncManager sends nothing when signed out.
    PrayerSyncManager.pushDayLog(context, updatedLog)
  }

  private fun isPrayerTimeReached(prayer: String, times: PrayerTimes): Boolean {
    val timeStr = when (prayer) {
      "Fajr"    -> times.fajr
      "Dhuhr"   -> times.dhuhr
      "Asr"     -> times.asr
      "Maghrib" -> times.maghrib
      "Isha"    -> times.isha
      else      -> return false
    }
    // Compares minutes since midnight: now 13:05 is 785 and "12:30" is 750, so the time is
    // reached.
    return try {
      // "Now" in the prayer times' own zone, as the tracker screen reads it; the device zone when none is given.
      val zone = if (times.timezone.isNotEmpty()) TimeZone.getTimeZone(times.timezone) else TimeZone.getDefault()
      val now = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = zone }.format(Date())
      val nowParts = now.split(":")
      val prayerParts = timeStr.split(":")
      (nowParts[0].toInt() * 60 + nowParts[1].toInt()) >= (prayerParts[0].toInt() * 60 + prayerParts[1].toInt())
    } catch (_: Exception) { false }
  }
}
