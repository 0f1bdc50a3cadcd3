/*
 * Decodes a record with one optional country; a missing field becomes null.
 */
package app.rendatec

import kotlinx.serialization.Serializable

@Serializable
internal data class CountryRow(val country: String? = null)
