/*
 * Feeds JSON strings to ResponseParser and records, in one log string, which of its three
 * callbacks fired. Seen also keeps the envelope passed to onFailed, so the failure test can read
 * other fields from it.
 */
package utils;

import static org.junit.Assert.assertEquals;

import com.welvaren.utils.business.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope's three branches: success, failure with its code, and no envelope. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    static class Seen<T> implements ResponseParser.ParseCallback<T> {
        final StringBuilder log = new StringBuilder();
        JSONObject failed;

        @Override
        public void onSuccess(T data) {
            log.append("ok:").append(data);
        }

        @Override
        public void onFailed(String msg, JSONObject result) {
            log.append("failed:").append(msg);
            failed = result;
        }

        @Override
        public void onException(Exception e) {
            log.append("exception");
        }
    }

    @Test
    public void successHandsOnTheResult() throws Exception {
        Seen<JSONObject> json = new Seen<>();
        // A numeric code 0 counts as success, and the result object is passed on.
        ResponseParser.parseJson("{\"code\":0,\"msg\":\"\",\"result\":{\"suid\":\"7\"}}", json);
        assertEquals("ok:{\"suid\":\"7\"}", json.log.toString());
        Seen<String> text = new Seen<>();
        // A string code "0" also counts as success; parseString passes a string result on
        // unchanged.
        ResponseParser.parseString("{\"code\":\"0\",\"msg\":\"m\",\"result\":\"sent\"}", text);
        assertEquals("ok:sent", text.log.toString());
    }

    @Test
    public void otherCodeFailsWithMessageAndEnvelope() {
        Seen<JSONObject> seen = new Seen<>();
        ResponseParser.parse("{\"code\":206,\"msg\":\"verify\",\"oauth_token\":\"t\"}", seen);
        assertEquals("failed:verify", seen.log.toString());
        // The failure branch passes the whole envelope, and getResultCode reads its code back as
        // the string "206".
        assertEquals("206", ResponseParser.getResultCode(seen.failed));
        assertEquals("t", seen.failed.optString("oauth_token"));
    }

    @Test
    public void bodyWithoutEnvelopeIsAnException() {
        // Both a body that is not JSON and a JSON body without a code go to onException.
        for (String body : new String[]{"<html>", "{\"msg\":\"x\"}"}) {
            Seen<String> seen = new Seen<>();
            ResponseParser.parseString(body, seen);
            assertEquals("exception", seen.log.toString());
        }
        Seen<JSONObject> seen = new Seen<>();
        // parseJson sends a result that is text rather than an object to onException.
        ResponseParser.parseJson("{\"code\":0,\"result\":\"text\"}", seen);
        assertEquals("exception", seen.log.toString());
    }
}
