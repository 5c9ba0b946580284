package third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.welvaren.third.model.ShareContent;
import com.welvaren.third.vk.VkEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import testenv.Game;

/** The share entries of the third-party SDKs as the share dialog calls them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdShareTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        VKSdk.logout();
        game.stop();
    }

    @Test
    public void vkShareWhoseImageFailsToDownloadAnswersAFailure() {
        assertTrue(game.initSDK());
        Map<String, String> token = new HashMap<String, String>();
        token.put("access_token", "vk:carol");
        token.put("user_id", "1");
        VKAccessToken.replaceToken(game.activity, VKAccessToken.tokenFromParameters(token));
        ShareContent content = new ShareContent();
        content.text = "A new game";
        content.imageUrl = game.server.getSite() + "no/such/image.png";
        final int[] code = {-1};
        VkEntry.getInstance().shareToVK(game.activity, content, (c, msg, result) -> code[0] = c);
        assertTrue(Game.await(() -> code[0] != -1));
        assertEquals(1, code[0]);
    }
}
