package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** call() is the other tests' direct request to the server. */
public class CloudApiTest {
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
}
