// Stand-in for the LayaAir engine's native bridge (layaair.game.browser.ConchJNI). There is no JS
// engine here: each script sent to JS is printed as one line and the last lines are kept.
package layaair.game.browser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConchJNI {
    private static final int KEEP = 200;
    private static final LinkedList<String> sLines = new LinkedList<String>();

    public static void RunJS(String js) {
        record("RunJS " + js);
    }

    static synchronized void record(String line) {
        System.out.println(line);
        sLines.add(line);
        if (sLines.size() > KEEP) {
            sLines.removeFirst();
        }
    }

    /** The last lines that reached JS, oldest first. */
    public static synchronized List<String> lines() {
        return new ArrayList<String>(sLines);
    }
}
