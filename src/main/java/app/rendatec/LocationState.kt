/*
 * Five location-flow states, covering permission rationale, GPS fetch and city search.
 */
package app.rendatec

internal enum class LocationState { CHECKING, SHOW_RATIONALE, FETCHING_GPS, CITY_SEARCH, READY }
