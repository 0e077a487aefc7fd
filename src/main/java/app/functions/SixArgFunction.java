package app.functions;

/**
 * Callable taking exactly six untyped arguments and returning an untyped result.
 */
public interface SixArgFunction extends p6.c_2 {
   Object invoke(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth);
}
