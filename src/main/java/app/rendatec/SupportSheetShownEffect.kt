package app.rendatec

/**
 * Informs the ad manager that the support sheet was shown.
 * Top-level function — not @Composable, not inside a Composable body.
 */
fun notifySupportSheetShown(activity: MainActivity) {
    // This only forwards the event; adManager decides how to react.
    activity.adManager.onSupportSheetShown()
}
