package app.rendatec

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults cover fields missing from a row: read_ayahs starts as an empty JSON array, other text
 * fields as empty strings. Every column is sent on a push, defaults included, so a journey reset
 * by a khatam replaces the cloud row's old progress.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class QuranProgressRow(
    @SerialName("user_id") val userId: String,
    @EncodeDefault @SerialName("last_surah") val lastSurah: Int = 1,
    @EncodeDefault @SerialName("last_ayah") val lastAyah: Int = 1,
    @EncodeDefault @SerialName("last_global_ayah") val lastGlobalAyah: Int = 1,
    @EncodeDefault @SerialName("total_read") val totalRead: Int = 0,
    @EncodeDefault @SerialName("khatam_count") val khatamCount: Int = 0,
    @EncodeDefault @SerialName("khatam_dates") val khatamDates: String = "",
    @EncodeDefault @SerialName("read_ayahs") val readAyahs: String = "[]",
    @EncodeDefault @SerialName("read_days") val readDays: String = ""
)
