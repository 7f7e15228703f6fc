/*
 * Declares an empty final class with no fields or methods.
 */
package synovel;

public final class EmptyMarker {
}
