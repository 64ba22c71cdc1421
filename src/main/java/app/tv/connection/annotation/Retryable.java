/*
 * Marker annotation for methods; it is kept in class files but is not visible through reflection
 * at runtime.
 */
package app.tv.connection.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface Retryable {
}
