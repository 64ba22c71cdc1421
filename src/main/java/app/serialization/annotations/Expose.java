/*
 * Field marker kept at run time, whose two flags (both true by default) select whether a field
 * takes part in serializing, deserializing, or both.
 */
package app.serialization.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
  boolean serialize() default true;
  boolean deserialize() default true;
}
