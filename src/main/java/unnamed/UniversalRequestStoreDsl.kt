/*
 * Follows the same pattern as the ByteStringStore DSL, but for a single string-to-bytes map. Reads
 * go through the universalRequestMap view. Mutations are extension functions on that DslMap type
 * declared inside Dsl, so put, set, remove and clear only resolve within the builder block, and
 * each one forwards to the builder. The proxy type parameter keeps these extensions from applying
 * to other DslMap values with the same key and value types.
 */
package unnamed

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * The builder scope of universalRequestStore { } and UniversalRequestStore.copy { }
 * (UniversalRequestStoreKt.kt): map entries put in the block go to the wrapped message builder.
 */
public object UniversalRequestStoreKt {
    @OptIn(OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    public class Dsl private constructor(
        private val _builder: UniversalRequestStoreOuterClass.UniversalRequestStore.Builder
    ) {
        public companion object {
            @JvmSynthetic
            @PublishedApi
            internal fun _create(builder: UniversalRequestStoreOuterClass.UniversalRequestStore.Builder): Dsl = Dsl(builder)
        }

        /**
         * Builds the message from everything put into the map so far; the Dsl holds no state
         * besides the builder.
         */
        @JvmSynthetic
        @PublishedApi
        internal fun _build(): UniversalRequestStoreOuterClass.UniversalRequestStore = _builder.build()

        /** Marks the map below in generics; never instantiated. */
        @OptIn(OnlyForUseByGeneratedProtoCode::class)
        public class UniversalRequestMapProxy private constructor() : DslProxy()

        /** `map<string, bytes> universal_request_map = 1;` */
        public val universalRequestMap: DslMap<String, ByteString, UniversalRequestMapProxy>
            /**
             * Wraps the builder's map on each read, so the view shows whatever the builder
             * currently holds rather than a snapshot.
             */
            @JvmSynthetic
            @JvmName("getUniversalRequestMapMap")
            get() = DslMap(_builder.universalRequestMapMap)

        /**
         * Goes to the builder rather than the wrapped map, because the DslMap view is only for
         * reading. Putting an existing key replaces its value.
         */
        @JvmName("putUniversalRequestMap")
        public fun DslMap<String, ByteString, UniversalRequestMapProxy>.put(key: String, value: ByteString) {
            _builder.putUniversalRequestMap(key, value)
        }

        /**
         * The set operator makes universalRequestMap[key] = value work inside the block and
         * inlines to put, so both forms behave the same.
         */
        @JvmSynthetic
        @JvmName("setUniversalRequestMap")
        @Suppress("NOTHING_TO_INLINE")
        public inline operator fun DslMap<String, ByteString, UniversalRequestMapProxy>.set(key: String, value: ByteString) {
            put(key, value)
        }

        /**
         * Removing a key that is not present leaves the map unchanged.
         */
        @JvmSynthetic
        @JvmName("removeUniversalRequestMap")
        public fun DslMap<String, ByteString, UniversalRequestMapProxy>.remove(key: String) {
            _builder.removeUniversalRequestMap(key)
        }

        /**
         * Empties the whole map on the builder; entries put afterwards start from nothing.
         */
        @JvmSynthetic
        @JvmName("clearUniversalRequestMap")
        public fun DslMap<String, ByteString, UniversalRequestMapProxy>.clear() {
            _builder.clearUniversalRequestMap()
        }
    }
}
