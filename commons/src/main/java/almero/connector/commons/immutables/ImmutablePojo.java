package almero.connector.commons.immutables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.immutables.value.Value;

/**
 * Marks an abstract value type for which the Immutables processor generates a public
 * {@code Immutable<Name>} with a builder; {@code get}/{@code is} prefixes are dropped from the
 * attribute names.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Value.Style(get = {"get*", "is*"}, typeImmutable = "Immutable*", visibility = Value.Style.ImplementationVisibility.PUBLIC)
public @interface ImmutablePojo {
}
