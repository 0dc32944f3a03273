/*
 * Stand-in for a library's deferred computation.
 */
package platform;

public interface Computation {
    Object compute() throws Exception;
}
