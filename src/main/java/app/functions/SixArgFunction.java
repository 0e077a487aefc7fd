/*
 * Kotlin-compatible callback taking six untyped arguments and returning an untyped result.
 */
package app.functions;

public interface SixArgFunction extends kotlin.Function<Object> {
   Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth);
}
