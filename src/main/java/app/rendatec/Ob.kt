package app.rendatec

/**
 * PilgrimStep.ob holds one of these four values.
 */
internal enum class Ob { NIYYAH, RUKUN, WAJIB, SUNNAH }
