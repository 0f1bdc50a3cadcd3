package app.rendatec

/**
 * bitrate is 128 unless the caller passes another value.
 */
data class Reciter(
    val editionId: String,
    val name: String,
    val origin: String,
    val bitrate: Int = 128
)
