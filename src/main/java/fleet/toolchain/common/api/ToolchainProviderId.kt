/*
 * Wraps a provider name in a serializable id whose serial name is RuntimeProviderId.
 */
package fleet.toolchain.common.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RuntimeProviderId")
data class ToolchainProviderId(val name: String)
