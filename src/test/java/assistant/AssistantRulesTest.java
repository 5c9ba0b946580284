/*
 * Unit-checks two rules the assistant window depends on: how FloatProperty.fromJson reads pixel
 * positions and sizes, and how BaseFloatView reports state changes. The view is an anonymous
 * subclass that records each transition as "old>new".
 */
package assistant;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welvaren.plugin.assistant.sdk.assistant.FloatButtonSizes;
import com.welvaren.plugin.assistant.sdk.assistant.model.FloatProperty;
import com.welvaren.plugin.assistant.sdk.assistant.window.BaseFloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the assistant's window rests on: the config's position and sizes, float view states. */
@RunWith(RobolectricTestRunner.class)
public class AssistantRulesTest {

    @Test
    public void pixelPositionAndSizesReadTheirOwnValues() throws Exception {
        // Values given in px are kept as they are, with no density conversion. floatIconHeight
        // goes into the static FloatButtonSizes rather than into the property.
        FloatProperty p = FloatProperty.fromJson(new JSONObject().put("defaultX", "30px").put("defaultY", "200px")
                .put("floatIconHeight", "64px").put("sayHelloStyle", "2"));
        assertEquals(30, p.defaultX);
        assertEquals(200, p.defaultY);
        assertEquals(64, FloatButtonSizes.floatIconHeight);
        // sayHelloStyle is stored in the welcomeStyle field.
        assertEquals("2", p.welcomeStyle);
    }

    @Test
    public void stateChangeReportsOldAndNewState() {
        final List<String> seen = new ArrayList<>();
        BaseFloatView view = new BaseFloatView(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected View createContentView() {
                return new View(context);
            }

            @Override
            protected void onStateChanged(int oldState, int newState) {
                seen.add(oldState + ">" + newState);
            }

            @Override
            protected View getAnimTarget() {
                return null;
            }
        };
        // The state starts at -1. Setting 1 twice reports only once, and the later change to 2
        // adds "1>2".
        view.setState(1);
        view.setState(1);
        view.setState(2);
        assertEquals(Arrays.asList("-1>1", "1>2"), seen);
    }
}
