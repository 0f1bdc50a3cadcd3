/*
 * Describes an audio reciter by edition id, name, origin key and bitrate, and lists the fixed set
 * offered; every listed entry keeps the default bitrate of 128.
 */
package app.rendatec

data class Reciter(
    val editionId: String,
    val name: String,
    val origin: String,
    val bitrate: Int = 128
)

/** The reciters offered for ayah audio; origin is a reciter_origin_* string. */
val RECITERS: List<Reciter> = listOf(
    Reciter("ar.alafasy", "Mishary Rashid Alafasy", "kuwait"),
    Reciter("ar.abdulbasitmurattal", "Abdul Basit Abdul Samad", "egypt"),
    Reciter("ar.husary", "Mahmoud Khalil Al-Husary", "egypt"),
    Reciter("ar.abdurrahmaansudais", "Abdurrahmaan As-Sudais", "haram"),
    Reciter("ar.saoodshuraym", "Saood Ash-Shuraym", "haram"),
    Reciter("ar.ahmedajamy", "Ahmed ibn Ali al-Ajamy", "saudi"),
)
