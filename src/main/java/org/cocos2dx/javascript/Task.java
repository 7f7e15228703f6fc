/*
 * Package-private abstract unit of work whose subclasses implement execute.
 */
package org.cocos2dx.javascript;

// 定义任务抽象类
abstract class Task {
    public abstract void execute();
}
