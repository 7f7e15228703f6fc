/*
 * Same builder-and-block pattern for UniversalRequestStore messages: a new builder or a toBuilder
 * copy is wrapped in Dsl, edited by the block, then built.
 */
package unnamed

/**
 * A hyphenated JVM name is not a legal Java identifier, so Java source cannot call this function
 * by name.
 */
@JvmName(name = "-initializeuniversalRequestStore")
public inline fun universalRequestStore(block: UniversalRequestStoreKt.Dsl.() -> Unit):
    UniversalRequestStoreOuterClass.UniversalRequestStore =
  UniversalRequestStoreKt.Dsl._create(UniversalRequestStoreOuterClass.UniversalRequestStore.newBuilder())
      .apply { block() }._build()

public inline fun UniversalRequestStoreOuterClass.UniversalRequestStore.copy(block: UniversalRequestStoreKt.Dsl.() ->
    Unit): UniversalRequestStoreOuterClass.UniversalRequestStore =
    UniversalRequestStoreKt.Dsl._create(this.toBuilder()).apply { block() }._build()
