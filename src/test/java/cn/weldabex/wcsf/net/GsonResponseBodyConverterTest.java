/*
 * Checks that GsonResponseBodyConverter turns three kinds of body into an ApiException. A code
 * other than 200 keeps the server's code and message. Code 200 with null data keeps 200. A body
 * that is not JSON gets code -1.
 */
package cn.weldabex.wcsf.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.weldabex.wcsf.bean.ClientVersion;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonResponseBodyConverterTest {

    /**
     * Converts the body as a ClientVersion and returns the ApiException it throws. If convert
     * returns normally, fail throws, so the final return null only satisfies the compiler.
     */
    private static ApiException failure(String body) {
        try {
            new GsonResponseBodyConverter<ClientVersion>(new Gson(), ClientVersion.class)
                    .convert(ResponseBody.create(MediaType.parse("application/json"), body));
        } catch (ApiException e) {
            return e;
        }
        fail("no ApiException for " + body);
        return null;
    }

    @Test
    public void aCodeOtherThan200NoDataOrNoJsonIsAnApiException() {
        ApiException refused = failure("{\"code\":500,\"message\":\"服务器错误\",\"data\":null}");
        assertEquals(500, refused.getCode());
        assertEquals("服务器错误", refused.getMessage());

        assertEquals(200, failure("{\"code\":200,\"message\":\"success\",\"data\":null}").getCode());
        assertEquals(-1, failure("<html>bad gateway</html>").getCode());
    }
}
