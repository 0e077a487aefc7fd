/*
 * Kotlin-compatible callback taking four untyped arguments and returning an untyped result.
 */
package app.functions;

public interface FourArgFunction extends kotlin.Function<Object> {
   Object invoke(Object first, Object second, Object third, Object fourth);
}
