/*
 * Builds ByteStringStore messages from a Kotlin block that edits a builder wrapped in Dsl, then
 * calls _build to produce the message.
 */
package unnamed

@JvmName(name = "-initializebyteStringStore")
public inline fun byteStringStore(block: ByteStringStoreKt.Dsl.() -> Unit): ByteStringStoreOuterClass.ByteStringStore =
    ByteStringStoreKt.Dsl._create(ByteStringStoreOuterClass.ByteStringStore.newBuilder())
        .apply { block() }._build()

/**
 * Starts from toBuilder, so any field the block leaves unset keeps this message's value in the
 * result.
 */
public inline fun ByteStringStoreOuterClass.ByteStringStore.copy(block: ByteStringStoreKt.Dsl.() -> Unit):
    ByteStringStoreOuterClass.ByteStringStore =
    ByteStringStoreKt.Dsl._create(this.toBuilder()).apply { block() }._build()
