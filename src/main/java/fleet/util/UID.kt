/*
 * Serializable wrapper giving a string identifier its own type.
 */
package fleet.util

import kotlinx.serialization.Serializable

@Serializable
data class UID(val id: String)
