/*
 * Stand-in for the wallet server's response: the token in its JSON body.
 */
package wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletResponse {
    public final String token;

    public WalletResponse(String body) throws JSONException {
        token = new JSONObject(body).getString("token");
    }
}
