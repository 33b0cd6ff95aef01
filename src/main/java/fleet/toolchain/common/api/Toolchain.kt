/*
 * Reads toolchain descriptions from project-root metadata stored as JSON. The lookup can start
 * from a file address and label, from a shared project root, or from a host. Each lookup converts
 * the found actual value with toToolchainDescriptor and returns null when the entry or its value
 * is missing. The file also adds two accessors that unwrap a HostOrRoot.
 */
package fleet.toolchain.common.api

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.project.lookupMeta
import fleet.common.project.lookupProjectRootMetaEntity
import fleet.common.project.queryProjectRootMetaValues
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.toToolchainDescriptor
import kotlinx.serialization.json.JsonElement

@Deprecated("Part of old runtime API. Use RunTask.getRuntimeDescription(key) or SharedProjectRootEntity.getRuntimeDescription(key) instead",
            replaceWith = ReplaceWith(""))
/**
 * Both label and key are passed unchanged to the metadata query.
 */
fun queryProjectRootRuntimeDescriptor(fileAddress: FileAddress?, label: String, key: String): ToolchainDescription? {
  return queryProjectRootMetaValues(fileAddress, label, key)?.actualValue?.let(JsonElement::toToolchainDescriptor)
}

/**
 * Only this root's metadata is searched, keyed by the key's string.
 */
fun SharedProjectRootEntity.getToolchainDescription(key: ToolchainKey): ToolchainDescription? {
  return lookupMeta(this, key.key)?.actualValue?.let(JsonElement::toToolchainDescriptor)
}

fun getToolchainDescription(hostId: HostId, key: ToolchainKey): ToolchainDescription? {
  return lookupProjectRootMetaEntity(hostId, key.key)?.actualValue?.let(JsonElement::toToolchainDescriptor)
}

/**
 * Returns null for the Host variant, because only Root carries a project root.
 */
val HostOrRoot.rootHuh: SharedProjectRootEntity?
  get() = (this as? HostOrRoot.Root)?.root

/**
 * This when has no else branch, so adding a new HostOrRoot variant breaks compilation until it is
 * handled here.
 */
val HostOrRoot.entity: Entity
  get() = when (this) {
    is HostOrRoot.Host -> host
    is HostOrRoot.Root -> root
  }
