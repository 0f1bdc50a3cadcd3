/*
 * Names three progress states for a juz: unstarted, in progress, complete.
 */
package app.rendatec

enum class JuzStatus { UNSTARTED, IN_PROGRESS, COMPLETE }
