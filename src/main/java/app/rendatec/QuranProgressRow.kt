package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults cover fields missing from a row: read_ayahs starts as an empty JSON array, other text
 * fields as empty strings.
 */
@Serializable
data class QuranProgressRow(
    @SerialName("user_id") val userId: String,
    @SerialName("last_surah") val lastSurah: Int = 1,
    @SerialName("last_ayah") val lastAyah: Int = 1,
    @SerialName("last_global_ayah") val lastGlobalAyah: Int = 1,
    @SerialName("total_read") val totalRead: Int = 0,
    @SerialName("khatam_count") val khatamCount: Int = 0,
    @SerialName("khatam_dates") val khatamDates: String = "",
    @SerialName("read_ayahs") val readAyahs: String = "[]",
    @SerialName("read_days") val readDays: String = ""
)
