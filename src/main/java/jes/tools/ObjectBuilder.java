/*
 * A single-method factory whose build takes no arguments and returns a T.
 */
package jes.tools;

/**
 * 缓存未命中时构造值的工厂。
 */
public interface ObjectBuilder<T> {

    T build();
}
