/*
 * Stand-in for the publisher server's third-party login endpoints (Google, Facebook, VK, Huawei,
 * Apple, Twitter) and the Apple/Twitter authorization pages. A provider token is the one the
 * sign-in stand-ins make ("<provider>:<account>", see AccountPicker); the account is
 * "<account>@<provider>". With bind_tmp_user=yes the guest behind the OAuth header becomes that
 * account instead.
 */
package standin;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdLoginApi {

    /** data key: Twitter request tokens issued and not yet used. */
    public static final String TWITTER_TOKENS = "third.twitterTokens";

    static void register(final PublisherServer s) {
        final Map<String, Boolean> twitterTokens = new ConcurrentHashMap<String, Boolean>();
        s.data.put(TWITTER_TOKENS, twitterTokens);

        s.route("/third/google/login", req -> login(s, req, "google", req.param("id_token")));
        s.route("/third/facebook/login", req -> login(s, req, "facebook", req.param("fb_access_token")));
        s.route("/third/huawei/login", req -> login(s, req, "huawei", req.param("authorizationCode")));
        s.route("/third/apple/login", req -> login(s, req, "apple", req.param("identityToken")));
        s.route("/third/vk/login", req -> {
            if (InitApi.isEmpty(req.param("vk_uid"))) {
                throw new PublisherServer.ApiError(1, "vk_uid required");
            }
            return login(s, req, "vk", req.param("access_token"));
        });
        s.route("/third/vk/login2", req -> login(s, req, "vk", req.param("authorization_code")));
        s.route("/third/vk/begin", req -> new JSONObject()
                .put("code_challenge", UUID.randomUUID().toString().replace("-", ""))
                .put("code_challenge_method", "S256"));

        s.route("/third/twitter/initiate", req -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            twitterTokens.put(token, Boolean.TRUE);
            return s.getSite() + "third/twitter/authorize?oauth_token=" + token;
        });
        // Unlike Twitter's authorize page, where the user signs in and gets an opaque
        // oauth_verifier, this page takes any account name typed in and passes the AccountPicker
        // token for it as the verifier, which /third/twitter/login then turns into
        // "<account>@twitter".
        s.route("/third/twitter/authorize", req -> {
            String token = req.param("oauth_token");
            if (token == null || !twitterTokens.containsKey(token)) {
                return new PublisherServer.Raw(400, "unknown oauth_token");
            }
            return page("Twitter", "oauth_token", token, req.param("account"),
                    "ssjjsdk://twitter?oauth_token=" + enc(token) + "&oauth_verifier=");
        });
        s.route("/third/twitter/login", req -> {
            if (twitterTokens.remove(String.valueOf(req.param("twitter_oauth_token"))) == null) {
                throw new PublisherServer.ApiError(1, "invalid twitter_oauth_token");
            }
            return login(s, req, "twitter", req.param("oauth_verifier"));
        });
        // Unlike Sign in with Apple, which checks client_id and redirect_uri against the
        // registered app and returns a signed JWT as id_token, this route only requires both to be
        // non-empty and appends the plain AccountPicker token after id_token=.
        s.route("/third/apple/authorize", req -> {
            String redirect = req.param("redirect_uri");
            if (InitApi.isEmpty(req.param("client_id")) || InitApi.isEmpty(redirect)) {
                return new PublisherServer.Raw(400, "client_id and redirect_uri required");
            }
            return page("Apple", "redirect_uri", redirect, req.param("account"),
                    redirect + "#state=" + enc(req.param("state")) + "&code=" + UUID.randomUUID() + "&id_token=");
        });
    }

    /** The authorization page: asks for an account, then sends the browser on to next + token. */
    private static PublisherServer.Raw page(String provider, String key, String value, String account, String next)
            throws Exception {
        String html;
        if (InitApi.isEmpty(account)) {
            html = "<html><body><h3>Sign in with " + provider + "</h3><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"" + key + "\" value=\"" + value + "\">"
                    + "<input name=\"account\" placeholder=\"account name\"><button>Authorize</button></form></body></html>";
        } else {
            String url = next + enc(AccountPicker.token(provider.toLowerCase(), account));
            html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head>"
                    + "<body><a href=\"" + url + "\">continue</a></body></html>";
        }
        return new PublisherServer.Raw(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static Object login(PublisherServer s, PublisherServer.Request req, String provider, String token)
            throws Exception {
        String prefix = provider + ":";
        if (token == null || !token.startsWith(prefix) || token.length() == prefix.length()) {
            throw new PublisherServer.ApiError(1, "invalid " + provider + " token");
        }
        String username = token.substring(prefix.length()) + "@" + provider;
        String type = provider.toUpperCase();
        if ("yes".equals(req.param("bind_tmp_user"))) {
            // codes a bound guest answers, as the guest login tells them apart
            int bound = 2003 + Arrays.asList("facebook", "google", "vk", "twitter", "apple", "huawei").indexOf(provider);
            return LoginApi.bindGuest(s, req.header("Authorization"), username, type, bound);
        }
        return LoginApi.loginPayload(s, username, type);
    }

    private static String enc(String v) throws Exception {
        return URLEncoder.encode(v == null ? "" : v, "UTF-8");
    }
}
