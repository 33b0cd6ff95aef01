/*
 * Serializable value types naming a host and a file path on it.
 */
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class HostId(val id: String)

@Serializable
data class FileAddress(val hostId: HostId, val path: String)
