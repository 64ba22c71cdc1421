/*
 * Names, for a type or field, the class given as value; nullSafe defaults to true, and the
 * annotation is readable at run time.
 */
package app.serialization.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonAdapter {
  Class<?> value();

  boolean nullSafe() default true;
}
