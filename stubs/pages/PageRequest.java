/*
 * Stand-in for a library's page request: the key of its page.
 */
package pages;

public final class PageRequest {
    public final Object key;

    public PageRequest(Object key) {
        this.key = key;
    }
}
