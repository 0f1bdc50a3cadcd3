/*
 * Decodes a record with one optional cuisine; a missing field becomes null.
 */
package app.rendatec

import kotlinx.serialization.Serializable

@Serializable
internal data class CuisineRow(val cuisine: String? = null)
