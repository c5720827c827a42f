/*
 * The database handle and the result are both untyped Object, so callers cast them themselves;
 * apply may throw any checked exception.
 */
package eventstore;

/** A function run with an open SQLiteDatabase. */
public interface DbFunction {
    Object apply(Object database) throws Exception;
}
