/*
 * Checks the protobuf Kotlin DSL for two messages: builder blocks set fields, and copy returns a
 * changed message while the receiver keeps its values. It also checks that a message with a map
 * field survives a round trip through toByteArray and parseFrom.
 */
package unnamed

import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreDslTest {
    @Test
    fun blocksSetTheFieldsAndCopyLeavesTheReceiver() {
        val stored = byteStringStore { data = ByteString.copyFromUtf8("first") }
        val changed = stored.copy { data = ByteString.copyFromUtf8("second") }
        assertEquals("first", stored.data.toStringUtf8())
        assertEquals("second", changed.data.toStringUtf8())

        // universalRequestMap is the DSL's writable map handle, while the built message exposes
        // the map as universalRequestMapMap.
        val requests = universalRequestStore { universalRequestMap["a"] = ByteString.copyFromUtf8("one") }
        val more = requests.copy {
            universalRequestMap.put("b", ByteString.copyFromUtf8("two"))
            universalRequestMap.remove("a")
        }
        assertEquals(mapOf("a" to ByteString.copyFromUtf8("one")), requests.universalRequestMapMap)
        assertEquals(mapOf("b" to ByteString.copyFromUtf8("two")), more.universalRequestMapMap)
        assertEquals(requests, UniversalRequestStoreOuterClass.UniversalRequestStore.parseFrom(requests.toByteArray()))
    }
}
