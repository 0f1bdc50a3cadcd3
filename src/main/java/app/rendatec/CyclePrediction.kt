/*
 * Carries prediction results: nullable date strings plus non-null integer average, confidence and
 * counts.
 */
package app.rendatec

data class CyclePrediction(
    val nextPeriodStart: String?,
    val averageCycleLength: Int,
    val confidence: Int,
    val cycleCount: Int,
    val validIntervalCount: Int,
    val predictedOvulationDate: String?,
    val predictedFertileStart: String?,
    val predictedFertileEnd: String?
)
