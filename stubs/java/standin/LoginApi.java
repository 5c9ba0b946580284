/*
 * Stand-in for the publisher server's account endpoints: guest login (one guest per device),
 * account login and register (names and passwords arrive Base64-encoded, the inverse of the
 * SDK's EncodeUtil), auto login with the saved token (401 when it is unknown or expired) and the
 * captcha question. Accounts and tokens live in memory (PublisherServer.data).
 */
package standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginApi {

    /** data key: Boolean, the server asks guest logins for a captcha first. */
    public static final String CAPTCHA_REQUIRED = "login.captchaRequired";
    /** Token lifetime. */
    static final long TOKEN_MILLIS = 7L * 24 * 3600 * 1000;

    /**
     * One account. A guest bound to another account answers boundCode on guest login. A non-zero
     * loginCode is answered to every login of the account (3001 refunded account, 3002 refunded
     * device, 206 verification needed: with an oauth_token).
     */
    public static class Account {
        public String suid, username, password, userType, mailStatus = "0", device;
        public int boundCode, loginCode;
    }

    static void register(final PublisherServer s) {
        s.route("/user/guest_login", req -> {
            if (Boolean.TRUE.equals(s.data.get(CAPTCHA_REQUIRED)) && !AccountApi.captchaPassed(s, req.param("verify_id"), req.param("verify_data"))) {
                throw new PublisherServer.ApiError(1, "captcha required");
            }
            String did = req.param("did");
            if (InitApi.isEmpty(did)) {
                throw new PublisherServer.ApiError(1, "did required");
            }
            Account guest = null;
            for (Account a : accounts(s).values()) {
                if (did.equals(a.device)) {
                    guest = a;
                }
            }
            if (guest != null && guest.boundCode != 0) {
                throw new PublisherServer.ApiError(guest.boundCode, "guest account already bound");
            }
            boolean created = guest == null;
            if (created) {
                guest = create(s, "guest" + counter(s).incrementAndGet() + "@tmp", null, "TMP");
                guest.device = did;
            }
            return answer(s, guest, created);
        });

        s.route("/user/login", req -> {
            Account a = accounts(s).get(decode(req.param("user_name")));
            if (a == null || a.password == null || !a.password.equals(decode(req.param("user_pwd")))) {
                throw new PublisherServer.ApiError(1001, "wrong account or password");
            }
            return answer(s, a, false);
        });

        s.route("/user/register", req -> {
            String name = decode(req.param("user_name"));
            String pwd = decode(req.param("user_pwd"));
            if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new PublisherServer.ApiError(1, "invalid e-mail");
            }
            if (pwd.length() < 6) {
                throw new PublisherServer.ApiError(1, "password too short");
            }
            if (!pwd.equals(decode(req.param("confirm_user_pwd")))) {
                throw new PublisherServer.ApiError(1, "passwords differ");
            }
            if (accounts(s).containsKey(name)) {
                throw new PublisherServer.ApiError(1, "account exists");
            }
            Account a = create(s, name, pwd, "REGISTER");
            Account guest = InitApi.isEmpty(req.param("tmp_user_name")) ? null : accounts(s).get(req.param("tmp_user_name"));
            if (guest != null && "TMP".equals(guest.userType)) {
                a.suid = guest.suid;
                a.userType = "TMP2REGISTER";
                guest.boundCode = 2002;
                guest.userType = "BOUND";
            }
            return payload(s, a, true);
        });

        s.route("/user/auto_login", req -> {
            Account a = accountOfToken(s, req.header("Authorization"));
            if (a == null) {
                return new PublisherServer.Raw(401, "token expired");
            }
            return answer(s, a, false);
        });

        s.route("/captcha/need", req -> Boolean.TRUE.equals(s.data.get(CAPTCHA_REQUIRED)) ? "yes" : "no");
    }

    /** Find-or-create an account without password (third-party sign-ins) and answer its login payload. */
    public static JSONObject loginPayload(PublisherServer s, String username, String userType) throws Exception {
        Account a = accounts(s).get(username);
        boolean created = a == null;
        if (created) {
            a = create(s, username, null, userType);
        }
        return payload(s, a, created);
    }

    /**
     * Bind variant: the guest behind "Authorization: OAuth token" becomes username (userType
     * TMP2type); boundCode is what the guest answers from then on.
     */
    static JSONObject bindGuest(PublisherServer s, String authorization, String username, String type, int boundCode)
            throws Exception {
        Account guest = accountOfToken(s, authorization);
        if (guest == null) {
            throw new PublisherServer.ApiError(401, "token expired");
        }
        if (guest.boundCode != 0 || !"TMP".equals(guest.userType)) {
            throw new PublisherServer.ApiError(boundCode, "guest account already bound");
        }
        Account a = create(s, username, null, "TMP2" + type);
        a.suid = guest.suid;
        guest.boundCode = boundCode;
        guest.userType = "BOUND";
        return payload(s, a, false);
    }

    /** Makes every token of username expire (as time would). */
    public static void expireTokens(PublisherServer s, String username) {
        for (Object[] t : tokens(s).values()) {
            if (username.equals(t[0])) {
                t[1] = 0L;
            }
        }
    }

    public static Account account(PublisherServer s, String username) {
        return accounts(s).get(username);
    }

    static Account accountOfToken(PublisherServer s, String authorization) {
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return null;
        }
        Object[] t = tokens(s).get(authorization.substring(6));
        if (t == null || (Long) t[1] < System.currentTimeMillis()) {
            return null;
        }
        return accounts(s).get((String) t[0]);
    }

    /** The account of the request's "authorization" header, else 401. */
    static Account player(PublisherServer s, PublisherServer.Request req) throws PublisherServer.ApiError {
        Account a = accountOfToken(s, req.header("authorization"));
        if (a == null) {
            throw new PublisherServer.ApiError(401, "login required");
        }
        return a;
    }

    static Account create(PublisherServer s, String username, String password, String userType) {
        Account a = new Account();
        a.suid = String.valueOf(100000 + counter(s).incrementAndGet());
        a.username = username;
        a.password = password;
        a.userType = userType;
        accounts(s).put(username, a);
        return a;
    }

    /** The login payload, or the account's loginCode failure. */
    static Object answer(PublisherServer s, Account a, boolean isNew) throws Exception {
        if (a.loginCode == 206) {
            throw new PublisherServer.ApiError(206, "verification needed", new JSONObject().put("oauth_token", InitApi.md5(a.suid + "oauth")));
        }
        if (a.loginCode != 0) {
            throw new PublisherServer.ApiError(a.loginCode, a.loginCode == 3002 ? "refunded device" : "refunded account");
        }
        return payload(s, a, isNew);
    }

    static JSONObject payload(PublisherServer s, Account a, boolean isNew) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens(s).put(token, new Object[]{a.username, System.currentTimeMillis() + TOKEN_MILLIS});
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject()
                .put("suid", a.suid)
                .put("username", a.username)
                .put("access_token", token)
                .put("autoStr", InitApi.md5(a.username + token))
                .put("is_tmp_account", "TMP".equals(a.userType) ? "1" : "0")
                .put("timestamp", time)
                .put("mail_status", a.mailStatus)
                .put("userType", a.userType)
                .put("is_new_game_user", isNew ? "1" : "0")
                .put("is_real_name", RealNameApi.isRealName(s, a.username) ? "1" : "0")
                .put("suidSignStr", InitApi.md5(a.suid + time))
                .put("signStr", InitApi.md5(a.username + time))
                .put("targetServerId", "");
    }

    static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Account> accounts(PublisherServer s) {
        return (Map<String, Account>) s.data.computeIfAbsent("login.accounts", k -> new ConcurrentHashMap<String, Account>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object[]> tokens(PublisherServer s) {
        return (Map<String, Object[]>) s.data.computeIfAbsent("login.tokens", k -> new ConcurrentHashMap<String, Object[]>());
    }

    static AtomicInteger counter(PublisherServer s) {
        return (AtomicInteger) s.data.computeIfAbsent("login.counter", k -> new AtomicInteger());
    }
}
