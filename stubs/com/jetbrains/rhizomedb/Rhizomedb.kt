// Stand-in for the rhizomedb library.
package com.jetbrains.rhizomedb

typealias EID = Int

interface Entity {
  val eid: EID
}

enum class Indexing { INDEXED, UNIQUE }

enum class RefFlags { CASCADE_DELETE_BY }
