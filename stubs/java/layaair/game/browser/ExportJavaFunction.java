// Stand-in for LayaAir's Java-to-JS callback (layaair.game.browser.ExportJavaFunction): prints and
// keeps each callback as one line, like ConchJNI.RunJS.
package layaair.game.browser;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String methodName, Object value) {
        ConchJNI.record("CallBackToJS " + cls.getSimpleName() + "." + methodName + " " + value);
    }
}
