/*
 * A Kotlin DSL wrapper around the protobuf ByteStringStore builder. The private constructor means
 * instances come only from _create. The block reads and writes the data field straight through the
 * wrapped builder, and _build then turns that builder into the immutable message.
 */
package unnamed

import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode
import com.google.protobuf.kotlin.ProtoDslMarker

/**
 * The builder scope of byteStringStore { } and ByteStringStore.copy { } (ByteStringStoreKt.kt): each
 * property set in the block is set on the wrapped message builder.
 */
public object ByteStringStoreKt {
    @OptIn(OnlyForUseByGeneratedProtoCode::class)
    @ProtoDslMarker
    public class Dsl private constructor(
        private val _builder: ByteStringStoreOuterClass.ByteStringStore.Builder
    ) {
        public companion object {
            /**
             * _create and _build are PublishedApi internals, so the inline builder functions can
             * call them while ordinary callers outside the module cannot.
             */
            @JvmSynthetic
            @PublishedApi
            internal fun _create(builder: ByteStringStoreOuterClass.ByteStringStore.Builder): Dsl = Dsl(builder)
        }

        @JvmSynthetic
        @PublishedApi
        internal fun _build(): ByteStringStoreOuterClass.ByteStringStore = _builder.build()

        /** `bytes data = 1;` */
        public var data: ByteString
            /**
             * The JvmName annotations give Java callers the usual getData and setData names. Both
             * accessors touch the builder directly, so there is no copy to keep in sync.
             */
            @JvmName("getData")
            get() = _builder.data
            @JvmName("setData")
            set(value) {
                _builder.data = value
            }

        /**
         * Resets data to the bytes field's default, the empty ByteString.
         */
        public fun clearData() {
            _builder.clearData()
        }
    }
}
