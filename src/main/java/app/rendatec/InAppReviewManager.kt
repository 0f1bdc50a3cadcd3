/*
 * Counts user actions and, when the count reaches the threshold, asks the Play review API for a
 * review flow, launching it only if that request succeeds.
 */
package app.rendatec

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

object InAppReviewManager {

    private const val SESSION_THRESHOLD = 5

    fun recordActionAndMaybeRequest(activity: Activity, currentCount: Int): Int {
        val newCount = currentCount + 1
        // This uses equality rather than >= so the request fires only once: a count of 4 becomes 5
        // and triggers it, while 5 becomes 6 and does not.
        if (newCount == SESSION_THRESHOLD) {
            requestReview(activity)
        }
        return newCount
    }

    fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val requestFlow = manager.requestReviewFlow()

        requestFlow.addOnCompleteListener { task: Task<ReviewInfo> ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener { _ -> }
            }
        }
    }
}
