/*
 * Stand-in for the publisher's protocol pages (user agreement, privacy policy) that the login and
 * protocol views open in a web dialog.
 */
package standin;

import java.nio.charset.StandardCharsets;

public class ProtocolApi {

    static void register(PublisherServer s) {
        s.route("/protocol/agreement", req -> page("User agreement", req.param("spec_lang")));
        s.route("/protocol/privacy", req -> page("Privacy policy", req.param("spec_lang")));
    }

    private static PublisherServer.Raw page(String title, String lang) {
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>Language: " + (lang == null ? "" : lang.replaceAll("[^A-Za-z_-]", "")) + "</p></body></html>";
        return new PublisherServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
