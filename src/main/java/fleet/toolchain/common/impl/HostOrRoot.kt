/*
 * Either a host entity or a shared project root, with no other cases.
 */
package fleet.toolchain.common.impl

import com.jetbrains.rhizomedb.Entity
import fleet.common.fs.SharedProjectRootEntity

sealed class HostOrRoot {
  class Host(val host: Entity) : HostOrRoot()

  class Root(val root: SharedProjectRootEntity) : HostOrRoot()
}
