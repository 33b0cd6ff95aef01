/*
 * Stores per-root metadata as key and JSON value entities, and finds them by key plus a test on
 * their root. Each lookup scans every entity holding the key and returns the first whose root
 * passes. If several match, the result follows store order. The three public finders differ only
 * in that test: root identity, host, or host plus path prefix.
 */
package fleet.common.project

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

data class ProjectRootMetaEntity(override val eid: EID) : Entity {
  var root: SharedProjectRootEntity by RootAttr

  var key: String by KeyAttr

  var actualValue: JsonElement? by ActualValueAttr

  companion object : DurableEntityType<ProjectRootMetaEntity>(ProjectRootMetaEntity::class, ::ProjectRootMetaEntity) {
    /**
     * Deleting the referenced root also deletes this entity, since forget follows cascading refs.
     */
    val RootAttr = requiredRef<SharedProjectRootEntity>("root", RefFlags.CASCADE_DELETE_BY)

    val KeyAttr = requiredValue("key", String.serializer())

    /**
     * The value itself may be null, but the attribute must still be set.
     */
    val ActualValueAttr = requiredValue("actualValue", JsonElement.serializer().nullable)
  }
}

private fun findMeta(key: String, match: (SharedProjectRootEntity) -> Boolean) =
  ProjectRootMetaEntity.entities(ProjectRootMetaEntity.KeyAttr, key).firstOrNull { match(it.root) }

fun lookupMeta(root: SharedProjectRootEntity, key: String): ProjectRootMetaEntity? = findMeta(key) { it == root }

fun lookupProjectRootMetaEntity(hostId: HostId, key: String): ProjectRootMetaEntity? = findMeta(key) { it.address.hostId == hostId }

/**
 * A null fileAddress never matches, because null differs from every root's hostId and the && then
 * short-circuits. The path test is a plain string prefix, so root "/work" matches "/work/a.kt" and
 * also "/workspace/a.kt".
 */
fun queryProjectRootMetaValues(fileAddress: FileAddress?, label: String, key: String): ProjectRootMetaEntity? =
  findMeta(key) { fileAddress?.hostId == it.address.hostId && fileAddress.path.startsWith(it.address.path) }
