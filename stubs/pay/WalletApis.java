/*
 * Stand-in for the pay library's API descriptor.
 */
package pay;

public final class WalletApis {
    public static final WalletApis api = new WalletApis();

    private WalletApis() {
    }
}
