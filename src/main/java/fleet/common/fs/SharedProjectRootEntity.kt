/*
 * Durable entity recording a project root's FileAddress, whose address property reads and writes
 * the AddressAttr map keyed by the entity's eid.
 */
package fleet.common.fs

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.kernel.DurableEntityType

data class SharedProjectRootEntity(override val eid: EID) : Entity {
  var address: FileAddress by AddressAttr

  companion object : DurableEntityType<SharedProjectRootEntity>(SharedProjectRootEntity::class, ::SharedProjectRootEntity) {
    /**
     * Required, so reading address before it is set throws.
     */
    val AddressAttr = requiredValue("address", FileAddress.serializer())
  }
}
