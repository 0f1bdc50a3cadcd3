/*
 * Holds an avatar URL read from an avatar_url field, null when absent.
 */
package app.rendatec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AvatarRow(@SerialName("avatar_url") val avatarUrl: String? = null)
