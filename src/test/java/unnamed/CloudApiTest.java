package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import accountserver.AccountServer;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.lcfld.trbfpv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The server layer's failure when the server does not answer; call() is the other tests' direct request. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    public static CloudApi.Response call(String url) throws InterruptedException {
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        CloudApi.request(url, 5000, null, (tag, text) -> {
            body[0] = text;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new CloudApi.Response(body[0]);
    }

    @Test
    public void noAnswerIsAFailure() throws Exception {
        AccountServer server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        server.stop();
        CloudApi.Response none = call(CloudApi.loginUrl("a@b.example", "pw", false));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, none.code);
        assertEquals(context.getString(R.string.rqTimeOut), none.getErrorMsg(context));
    }
}
