/*
 * Defines a deprecated durable database entity that stores, for one shared project root and one
 * toolchain provider, the list of toolchain descriptions. Each mutable property reads and writes
 * through an attribute declared in the companion object. The companion also supplies the
 * constructor used to build an entity from its EID.
 */
package fleet.toolchain.common.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import fleet.common.fs.SharedProjectRootEntity
import fleet.kernel.DurableEntityType
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKind
import fleet.util.UID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.TripleSerializer

@Deprecated("Part of old runtime API.")
data class SharedRuntimeEntity(override val eid: EID) : Entity {
  var sharedProjectRootEntity: SharedProjectRootEntity by SharedProjectRootEntityAttr

  var providerId: ToolchainProviderId by ProviderIdAttr

  /**
   * This is stored separately from providerId and kind, so writers set them together to keep all
   * three in agreement.
   */
  var providerIndex: Triple<UID, ToolchainKind, ToolchainProviderId> by ProviderIndexAttr

  var kindIndex: Pair<UID, ToolchainKind> by KindIndexAttr

  var kind: ToolchainKind by KindAttr

  var runtimes: List<ToolchainDescription> by RuntimesAttr

  companion object : DurableEntityType<SharedRuntimeEntity>(SharedRuntimeEntity::class, ::SharedRuntimeEntity) {
    /**
     * CASCADE_DELETE_BY removes this entity when the referenced project root is deleted.
     */
    val SharedProjectRootEntityAttr = requiredRef<SharedProjectRootEntity>("sharedProjectRootEntity", RefFlags.CASCADE_DELETE_BY)

    val ProviderIdAttr = requiredValue("providerId", ToolchainProviderId.serializer())

    /**
     * The unique index permits only one entity per (UID, kind, provider id) triple, so a second
     * provider entry for the same triple cannot coexist.
     */
    val ProviderIndexAttr = requiredValue("providerIndex",
                                          TripleSerializer(UID.serializer(), ToolchainKind.serializer(), ToolchainProviderId.serializer()),
                                          Indexing.UNIQUE)

    /**
     * This index is not unique, so every provider's entity for the same (UID, kind) pair can be
     * found through one lookup.
     */
    val KindIndexAttr = requiredValue("kindIndex", PairSerializer(UID.serializer(), ToolchainKind.serializer()), Indexing.INDEXED)

    val KindAttr = requiredValue("kind", ToolchainKind.serializer(), Indexing.INDEXED)

    val RuntimesAttr = requiredValue("runtimes", ListSerializer(ToolchainDescription.serializer()))
  }
}
