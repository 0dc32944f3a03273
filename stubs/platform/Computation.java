package platform;

/**
 * Stand-in for a library's deferred computation.
 */
public interface Computation {
    Object compute() throws Exception;
}
