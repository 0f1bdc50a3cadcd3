/*
 * Logs Quran reading, listening, sharing, khatam and setting events through
 * FirebaseAnalyticsHelper. Three of the public methods also bump a lifetime counter in the
 * rendatec_prefs SharedPreferences file: marking an ayah read, autoplaying an ayah and sharing an
 * ayah. Each counter has its own threshold, key and qualified flag. The first call that reaches
 * the threshold stores the flag, logs a qualified event with the count and sets a user property.
 * After that, the helper returns before touching its counter.
 */
package app.rendatec

import android.content.Context

/**
 * Firebase Analytics for Quran — reading, listening, bookmarks, khatam, journey start.
 *
 * Qualification events:
 *   • quran_reader_qualified         — user has marked 10+ ayahs read
 *   • quran_audio_listener_qualified — user has autoplayed 50+ ayahs
 *   • quran_sharer_qualified         — user shared 2+ ayahs
 */
object FirebaseQuranAnalytics {

  private const val QURAN_READER_QUALIFY_THRESHOLD = 10
  private const val KEY_AYAHS_MARKED_LIFETIME = "fa_ayahs_marked_lifetime"
  private const val KEY_QURAN_READER_QUALIFIED = "fa_quran_reader_qualified"

  private const val QURAN_AUDIO_LISTENER_QUALIFY_THRESHOLD = 50
  private const val KEY_AUTOPLAY_AYAHS_LIFETIME = "fa_autoplay_ayahs_lifetime"
  private const val KEY_QURAN_AUDIO_LISTENER_QUALIFIED = "fa_quran_audio_listener_qualified"

  private const val QURAN_SHARER_QUALIFY_THRESHOLD = 2
  private const val KEY_QURAN_SHARES_LIFETIME = "fa_quran_shares_lifetime"
  private const val KEY_QURAN_SHARER_QUALIFIED = "fa_quran_sharer_qualified"

  /**
   * Sends the event with no parameters.
   */
  fun logQuranJourneyStarted() {
    FirebaseAnalyticsHelper.internalLog("quran_journey_started", null)
  }

  fun logSurahOpened(surahNumber: Int, surahName: String) {
    FirebaseAnalyticsHelper.internalLog("surah_opened") {
      putInt("surah_number", surahNumber)
      putString("surah_name", surahName)
    }
  }

  /**
   * This logs an event name distinct from logSurahOpened's and also records where the surah was
   * opened from.
   */
  fun logQuranSurahOpened(surahNumber: Int, surahName: String, source: String) {
    FirebaseAnalyticsHelper.internalLog("quran_surah_opened") {
      putInt("surah_number", surahNumber)
      putString("surah_name", surahName)
      putString("source", source)
    }
  }

  /**
   * The reader counter grows on every call without checking which ayah it was, so marking the same
   * ayah twice counts twice.
   */
  fun logQuranAyahMarkedRead(context: Context, surahNumber: Int, ayahNumber: Int, surahName: String) {
    FirebaseAnalyticsHelper.internalLog("quran_ayah_marked_read") {
      putInt("surah_number", surahNumber)
      putInt("ayah_number", ayahNumber)
      putString("surah_name", surahName)
    }
    bumpAyahCounterAndMaybeQualify(context)
  }

  fun logQuranBookmarked(surahNumber: Int, ayahNumber: Int) {
    FirebaseAnalyticsHelper.internalLog("quran_bookmarked") {
      putInt("surah_number", surahNumber)
      putInt("ayah_number", ayahNumber)
    }
  }

  /**
   * Manual plays only log an event; only the autoplay variant below counts toward the listener
   * threshold.
   */
  fun logQuranAyahPlayed(surahNumber: Int, ayahNumber: Int, reciterName: String) {
    FirebaseAnalyticsHelper.internalLog("quran_ayah_played") {
      putInt("surah_number", surahNumber)
      putInt("ayah_number", ayahNumber)
      putString("reciter", reciterName)
    }
  }

  /** Ayah played via autoplay (continuous). Counts toward the listener qualify threshold. */
  fun logQuranAutoplayAyahPlayed(context: Context, surahNumber: Int, ayahNumber: Int, reciterName: String) {
    FirebaseAnalyticsHelper.internalLog("quran_autoplay_ayah_played") {
      putInt("surah_number", surahNumber)
      putInt("ayah_number", ayahNumber)
      putString("reciter", reciterName)
    }
    bumpAutoplayCounterAndMaybeQualify(context)
  }

  /**
   * Each share logs its event and then counts toward the sharer threshold.
   */
  fun logQuranAyahShared(context: Context, surahNumber: Int, ayahNumber: Int) {
    FirebaseAnalyticsHelper.internalLog("quran_ayah_shared") {
      putInt("surah_number", surahNumber)
      putInt("ayah_number", ayahNumber)
    }
    bumpQuranShareCounterAndMaybeQualify(context)
  }

  /** User completed the full Quran (khatam). Fires each time they complete. */
  fun logQuranKhatamCompleted(khatamNumber: Int) {
    FirebaseAnalyticsHelper.internalLog("quran_khatam_completed") {
      putInt("khatam_number", khatamNumber)
    }
    // The user property is set to the latest khatamNumber as text, not to a running count kept
    // here.
    FirebaseAnalyticsHelper.internalSetUserProperty("quran_khatam_count", khatamNumber.toString())
  }

  /** Translation language switched. */
  fun logQuranTranslationChanged(languageCode: String) {
    FirebaseAnalyticsHelper.internalLog("quran_translation_changed") {
      putString("language", languageCode)
    }
  }

  /** Reciter changed. */
  fun logQuranReciterChanged(reciterName: String) {
    FirebaseAnalyticsHelper.internalLog("quran_reciter_changed") {
      putString("reciter", reciterName)
    }
  }

  /** Sets the quran_journey_active user property. */
  fun refreshJourneyUserProperty(hasStartedJourney: Boolean) {
    // Boolean.toString gives "true" or "false" as the property value.
    FirebaseAnalyticsHelper.internalSetUserProperty(
      "quran_journey_active", hasStartedJourney.toString()
    )
  }

  // --- Qualification helpers ---

  private fun bumpAyahCounterAndMaybeQualify(context: Context) {
    // The Quran and prayer counters share the rendatec_prefs file, so their key names must
    // stay distinct.
    val prefs = context.getSharedPreferences(
      "rendatec_prefs", Context.MODE_PRIVATE
    )
    // A qualified user skips all counting, so the stored count stays at the value reached when
    // qualifying.
    if (prefs.getBoolean(KEY_QURAN_READER_QUALIFIED, false)) return
    // A missing key reads as 0, so the first call stores 1.
    val next = prefs.getInt(KEY_AYAHS_MARKED_LIFETIME, 0) + 1
    prefs.edit().putInt(KEY_AYAHS_MARKED_LIFETIME, next).apply()
    // Example with threshold 10: the ninth call stores 9 and stops; the tenth stores 10 and
    // qualifies.
    if (next >= QURAN_READER_QUALIFY_THRESHOLD) {
      // The flag is committed with its own edit before the event is logged, and apply writes
      // asynchronously.
      prefs.edit().putBoolean(KEY_QURAN_READER_QUALIFIED, true).apply()
      FirebaseAnalyticsHelper.internalLog("quran_reader_qualified") {
        putInt("ayahs_marked_at_qualify", next)
      }
      FirebaseAnalyticsHelper.internalSetUserProperty("quran_reader", "true")
    }
  }

  private fun bumpAutoplayCounterAndMaybeQualify(context: Context) {
    val prefs = context.getSharedPreferences(
      "rendatec_prefs", Context.MODE_PRIVATE
    )
    // The same early return as the reader helper applies, using the listener flag.
    if (prefs.getBoolean(KEY_QURAN_AUDIO_LISTENER_QUALIFIED, false)) return
    val next = prefs.getInt(KEY_AUTOPLAY_AYAHS_LIFETIME, 0) + 1
    prefs.edit().putInt(KEY_AUTOPLAY_AYAHS_LIFETIME, next).apply()
    // Example: the 50th autoplayed ayah qualifies, and the event reports 50.
    if (next >= QURAN_AUDIO_LISTENER_QUALIFY_THRESHOLD) {
      prefs.edit().putBoolean(KEY_QURAN_AUDIO_LISTENER_QUALIFIED, true).apply()
      FirebaseAnalyticsHelper.internalLog("quran_audio_listener_qualified") {
        putInt("autoplay_ayahs_at_qualify", next)
      }
      FirebaseAnalyticsHelper.internalSetUserProperty("quran_audio_listener", "true")
    }
  }

  private fun bumpQuranShareCounterAndMaybeQualify(context: Context) {
    val prefs = context.getSharedPreferences(
      "rendatec_prefs", Context.MODE_PRIVATE
    )
    // The same early return applies, using the sharer flag.
    if (prefs.getBoolean(KEY_QURAN_SHARER_QUALIFIED, false)) return
    val next = prefs.getInt(KEY_QURAN_SHARES_LIFETIME, 0) + 1
    prefs.edit().putInt(KEY_QURAN_SHARES_LIFETIME, next).apply()
    // With a threshold of 2, the second share qualifies and the event reports 2.
    if (next >= QURAN_SHARER_QUALIFY_THRESHOLD) {
      prefs.edit().putBoolean(KEY_QURAN_SHARER_QUALIFIED, true).apply()
      FirebaseAnalyticsHelper.internalLog("quran_sharer_qualified") {
        putInt("shares_at_qualify", next)
      }
      FirebaseAnalyticsHelper.internalSetUserProperty("quran_sharer", "true")
    }
  }
}
