/*
 * Runtime-visible name and description for types and methods; @Inherited passes it only from a
 * superclass to its subclasses, not from interfaces or to overriding methods.
 */
package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注插件接口、实现类及其方法的名称与描述。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PluginDesc {

    String name() default "";

    String desc() default "";
}
