/*
 * Stand-in for the publisher's policy page that the FN PolicyDialog shows. The page asks the app,
 * through the FNWebView's "fnjs" bridge, which SDK classes, files and permissions it contains,
 * and lists the answers. ?classes=a,b and ?files=x,y choose what it asks about.
 */
package standin;

import java.nio.charset.StandardCharsets;

public class LibraryApi {

    static void register(PublisherServer s) {
        s.route("/policy/page", req -> {
            String classes = req.param("classes") != null ? req.param("classes") : "com.welvaren.net.Welvaren";
            String files = req.param("files") != null ? req.param("files") : "AndroidManifest.xml";
            String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                    + "<h3>Privacy policy</h3><p>This app contains:</p><pre id=\"out\"></pre><script>"
                    + "function ask(list){var o={};list.split(',').forEach(function(v,i){o['k'+i]=v;});return JSON.stringify(o);}"
                    + "function show(name){return function(code,msg,data){document.getElementById('out').textContent+=name+': '+code+' '+data+'\\n';};}"
                    + "window.onClasses=show('classes');window.onFiles=show('files');window.onPermissions=show('permissions');"
                    + "if(window.fnjs){fnjs.invoke('hasClasses',ask(" + quote(classes) + "),'onClasses');"
                    + "fnjs.invoke('hasFiles',ask(" + quote(files) + "),'onFiles');"
                    + "fnjs.invoke('getPermissions','','onPermissions');}"
                    + "</script></body></html>";
            return new PublisherServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String quote(String s) {
        return org.json.JSONObject.quote(s).replace("</", "<\\/");
    }
}
