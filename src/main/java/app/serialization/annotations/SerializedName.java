/*
 * Runtime annotation on a field or method that gives its name in serialized form; alternate
 * defaults to an empty array, so a member with no alternates is read by that one name.
 */
package app.serialization.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {

    /**
     * The desired name.
     */
    String value();

    /**
     * Defines alternative names to be deserialized.
     */
    String[] alternate() default {};
}
