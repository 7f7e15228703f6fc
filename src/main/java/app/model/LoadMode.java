/*
 * Three load modes, with no data or behaviour attached to them here.
 */
package app.model;

public enum LoadMode {
    FullLoad,
    Stream,
    PartialLoad,
}
