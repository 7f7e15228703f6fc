/*
 * Declares a final class with no members or behaviour.
 */
package org.cocos2dx.javascript;

public final class EmptyHolder {
}
