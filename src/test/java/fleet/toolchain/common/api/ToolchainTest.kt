/*
 * Tests toolchain lookups over project-root metadata, along with the indexing and cascade rules of
 * runtime entities. Each test builds a root at /work on host "test" in the global in-memory store.
 */
package fleet.toolchain.common.api

import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.fs.SharedProjectRootEntity
import fleet.common.project.ProjectRootMetaEntity
import fleet.kernel.delete
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.protocol.ToolchainDescription
import fleet.toolchain.protocol.ToolchainKey
import fleet.toolchain.protocol.ToolchainKind
import fleet.util.UID
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

@Suppress("DEPRECATION")
class ToolchainTest {
  private val host = HostId("test")
  private val projectRoot = SharedProjectRootEntity.new { address = FileAddress(host, "/work") }

  @Test
  fun descriptionFromRootMeta() {
    // The stored JSON decodes to ToolchainDescription("/jdk"), which is the value the checks below
    // expect.
    ProjectRootMetaEntity.new { root = projectRoot; key = "jdk"; actualValue = Json.parseToJsonElement("""{"path":"/jdk"}""") }
    val jdk = ToolchainDescription("/jdk")
    assertEquals(jdk, projectRoot.getToolchainDescription(ToolchainKey("jdk")))
    assertEquals(jdk, getToolchainDescription(host, ToolchainKey("jdk")))
    assertEquals(jdk, queryProjectRootRuntimeDescriptor(FileAddress(host, "/work/a.kt"), "", "jdk"))
    assertNull(projectRoot.getToolchainDescription(ToolchainKey("node")))
    // /tmp/a.kt lies outside the /work prefix, so no root matches, and a null address is expected
    // to yield null as well.
    assertNull(queryProjectRootRuntimeDescriptor(FileAddress(host, "/tmp/a.kt"), "", "jdk"))
    assertNull(queryProjectRootRuntimeDescriptor(null, "", "jdk"))
    assertEquals(projectRoot, HostOrRoot.Root(projectRoot).rootHuh)
  }

  @Test
  fun runtimeIndexesAndCascade() {
    val jdk = ToolchainKind("jdk")
    val uid = UID("u")
    fun runtime(provider: String) = SharedRuntimeEntity.new {
      sharedProjectRootEntity = projectRoot
      kind = jdk
      kindIndex = uid to jdk
      providerId = ToolchainProviderId(provider)
      providerIndex = Triple(uid, jdk, providerId)
    }
    val first = runtime("sdk")
    runtime("local")
    // Expected to fail with IllegalArgumentException because the provider triple repeats the first
    // runtime's, so the lookup that follows expects only the first.
    assertFailsWith<IllegalArgumentException> { runtime("sdk") }
    assertEquals(listOf(first), SharedRuntimeEntity.entities(SharedRuntimeEntity.ProviderIndexAttr, first.providerIndex))
    assertEquals(2, SharedRuntimeEntity.entities(SharedRuntimeEntity.KindIndexAttr, uid to jdk).size)
    // Deleting the root is expected to cascade to every runtime referencing it, leaving none with
    // kind jdk.
    projectRoot.delete()
    assertEquals(listOf(), SharedRuntimeEntity.entities(SharedRuntimeEntity.KindAttr, jdk))
  }
}
