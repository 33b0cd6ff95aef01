/*
 * Holds entity attributes in process-wide maps from eid to value, which entity properties read and
 * write by delegation. Each Attribute joins a global list when built, so forget can drop an eid
 * from all of them and then recursively drop entities that cascade-reference it.
 */
package fleet.kernel

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.RefFlags
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

private var lastEid: EID = 0
private val attributes = mutableListOf<Attribute<*>>()

class Attribute<T>(val name: String, val indexing: Indexing?, val cascade: Boolean) {
  val values = mutableMapOf<EID, T>()

  init {
    attributes.add(this)
  }

  operator fun getValue(entity: Entity, property: KProperty<*>): T = values.getValue(entity.eid)

  operator fun setValue(entity: Entity, property: KProperty<*>, value: T) {
    // Uniqueness is checked only against other eids, so setting an entity's own current value
    // again passes.
    require(indexing != Indexing.UNIQUE || values.none { it.key != entity.eid && it.value == value }) { "$name already holds $value" }
    values[entity.eid] = value
  }
}

open class DurableEntityType<E : Entity>(entityClass: KClass<E>, private val constructor: (EID) -> E) {
  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags) = Attribute<T>(name, null, RefFlags.CASCADE_DELETE_BY in flags)

  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing? = null) = Attribute<T>(name, indexing, false)

  /**
   * Eids start at 1 and are shared across all types. If the block throws, the values already set
   * are removed before the exception is rethrown.
   */
  fun new(block: E.() -> Unit): E = constructor(++lastEid).also {
    try {
      it.block()
    } catch (e: Throwable) {
      forget(it.eid)
      throw e
    }
  }

  fun <T> entities(attribute: Attribute<T>, value: T): List<E> = attribute.values.filterValues { it == value }.keys.map(constructor)
}

fun Entity.delete() = forget(eid)

private fun forget(eid: EID) {
  val dependents = attributes.filter { it.cascade }.flatMap { a -> a.values.filterValues { (it as Entity).eid == eid }.keys }
  attributes.forEach { it.values.remove(eid) }
  dependents.forEach(::forget)
}
