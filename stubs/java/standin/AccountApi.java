/*
 * Stand-in for the publisher server's account-care endpoints: e-mail verify codes (each mail is
 * printed and kept; the last code is readable), find password (mails a reset code), change
 * password with that code, bind an e-mail to the logged-in account, cancel the account (password
 * and e-mail code for e-mail accounts), and the captcha page with its check.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final PublisherServer s) {
        // the start can have the server ask guest logins for a captcha: JAVA_OPTS=-Dstandin.captcha=true
        if (Boolean.getBoolean("standin.captcha")) {
            s.data.put(LoginApi.CAPTCHA_REQUIRED, true);
        }
        s.route("/user/email_code", req -> {
            String email = email(req.param("user_name"));
            String type = req.param("send_type");
            boolean exists = LoginApi.account(s, email) != null;
            if ("2".equals(type) || "4".equals(type)) {
                if (!exists) {
                    throw new PublisherServer.ApiError(1, "no account " + email);
                }
            } else if (exists) {
                throw new PublisherServer.ApiError(1, "e-mail already used");
            }
            sendCode(s, type, email);
            return "verify code sent to " + email;
        });

        s.route("/user/find_password", req -> {
            String email = email(req.param("email"));
            String name = LoginApi.account(s, email) != null ? email : boundMails(s).get(email);
            if (name == null) {
                throw new PublisherServer.ApiError(1, "no account with e-mail " + email);
            }
            sendCode(s, "2", name);
            return "a reset mail was sent to " + email;
        });

        s.route("/user/change_password", req -> {
            String name = LoginApi.decode(req.param("user_name"));
            String pwd = LoginApi.decode(req.param("user_pwd"));
            LoginApi.Account a = LoginApi.account(s, name);
            if (a == null || a.password == null) {
                throw new PublisherServer.ApiError(1, "no account " + name);
            }
            if (pwd.length() < 6 || !pwd.equals(LoginApi.decode(req.param("confirm_user_pwd")))) {
                throw new PublisherServer.ApiError(1, "passwords differ or too short");
            }
            useCode(s, "2", name, req.param("verify_code"));
            a.password = pwd;
            return "password changed";
        });

        s.route("/user/bind_email", req -> {
            LoginApi.Account a = loggedIn(s, req);
            String email = email(LoginApi.decode(req.param("user_name")));
            useCode(s, "3", email, req.param("verify_code"));
            a.mailStatus = "1";
            boundMails(s).put(email, a.username);
            return "e-mail bound";
        });

        s.route("/user/cancel", req -> {
            LoginApi.Account a = loggedIn(s, req);
            if (a.userType.endsWith("REGISTER")) {
                if (a.password == null || !a.password.equals(LoginApi.decode(req.param("user_pwd")))) {
                    throw new PublisherServer.ApiError(1001, "wrong password");
                }
                useCode(s, "4", a.username, req.param("verify_code"));
            } else if (a.userType.endsWith("APPLE") && InitApi.isEmpty(req.param("authorizationCode"))) {
                throw new PublisherServer.ApiError(1, "authorization required");
            }
            // the account and the guest it was made from are gone: the device gets a new guest
            LoginApi.accounts(s).values().removeIf(x -> x.suid.equals(a.suid));
            LoginApi.tokens(s).values().removeIf(t -> a.username.equals(t[0]));
            boundMails(s).values().remove(a.username);
            return "cancel request accepted";
        });

        s.route("/captcha/page", req -> InitApi.isEmpty(req.param("id"))
                ? new PublisherServer.Raw(400, "captcha id required") : challenge(s, ""));

        // a wrong answer gets a new challenge; a right one the link that reports success to the SDK
        s.route("/captcha/check", req -> {
            String session = String.valueOf(req.param("session"));
            String word = captchas(s).remove(session);
            if (word == null || !word.equalsIgnoreCase(req.param("answer"))) {
                return challenge(s, "<p>Wrong characters, try again.</p>");
            }
            String challenge = token();
            captchas(s).put("passed:" + session, challenge);
            return RealNameApi.html("<a href=\"ssjjsdk://captcha?result=succ&code=0&sessionId=" + session + "&challenge=" + challenge
                    + "&validate=" + InitApi.md5(session + challenge) + "&errmsg=\">Done</a>");
        });

        s.route("/user/ucenter/find_by_email", req -> RealNameApi.html("<form action=\"/user/find_password\" method=\"post\">"
                + "<input name=\"email\"><input type=\"hidden\" name=\"is_ajax\" value=\"yes\">"
                + "<input type=\"submit\" value=\"Send\"></form>"));
    }

    /** Whether verify_id/verify_data are a passed captcha (sessionId, challenge); each pass is used once. */
    static boolean captchaPassed(PublisherServer s, String verifyId, String verifyData) {
        return verifyData != null && captchas(s).remove("passed:" + verifyId, verifyData);
    }

    /** The last e-mail verify code sent, or null. */
    public static String lastCode(PublisherServer s) {
        return (String) s.data.get("account.lastCode");
    }

    /** The mails sent so far, "to: text", oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> mails(PublisherServer s) {
        return (List<String>) s.data.computeIfAbsent("account.mails", k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    private static void sendCode(PublisherServer s, String type, String to) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes(s).put(type + ":" + to, code);
        s.data.put("account.lastCode", code);
        String mail = to + ": your verify code is " + code;
        mails(s).add(mail);
        System.out.println("[mail] " + mail);
    }

    private static void useCode(PublisherServer s, String type, String to, String code) throws PublisherServer.ApiError {
        if (code == null || !codes(s).remove(type + ":" + to, code)) {
            throw new PublisherServer.ApiError(1, "wrong verify code");
        }
    }

    private static LoginApi.Account loggedIn(PublisherServer s, PublisherServer.Request req) throws PublisherServer.ApiError {
        LoginApi.Account a = LoginApi.accountOfToken(s, req.header("Authorization"));
        if (a == null) {
            throw new PublisherServer.ApiError(401, "please log in");
        }
        return a;
    }

    private static String email(String name) throws PublisherServer.ApiError {
        String email = name == null ? "" : name.trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new PublisherServer.ApiError(1, "invalid e-mail");
        }
        return email;
    }

    private static PublisherServer.Raw challenge(PublisherServer s, String note) {
        String session = token();
        String word = token().substring(0, 4).toUpperCase();
        captchas(s).put(session, word);
        return RealNameApi.html(note + "<p>Type the characters: <b>" + word + "</b></p><form action=\"/captcha/check\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + session + "\"><input name=\"answer\">"
                + "<input type=\"submit\" value=\"OK\"></form>");
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> codes(PublisherServer s) {
        return (Map<String, String>) s.data.computeIfAbsent("account.codes", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> captchas(PublisherServer s) {
        return (Map<String, String>) s.data.computeIfAbsent("account.captchas", k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> boundMails(PublisherServer s) {
        return (Map<String, String>) s.data.computeIfAbsent("account.boundMails", k -> new ConcurrentHashMap<String, String>());
    }
}
