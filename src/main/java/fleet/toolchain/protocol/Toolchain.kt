/*
 * Toolchain value types plus a decoder that reads a ToolchainDescription from JSON such as
 * {"path":"/jdk"}, throwing when the element does not fit.
 */
package fleet.toolchain.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

@Serializable
data class ToolchainKind(val name: String)

@Serializable
data class ToolchainDescription(val path: String)

data class ToolchainKey(val key: String)

fun JsonElement.toToolchainDescriptor(): ToolchainDescription = Json.decodeFromJsonElement(ToolchainDescription.serializer(), this)
