/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.zaldetec.juggle.common.utils;

class EmptyHolder {
}
