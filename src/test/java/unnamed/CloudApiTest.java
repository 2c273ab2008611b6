package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import accountserver.AccountServer;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.lcfld.trbfpv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The server layer against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(0, dir.getRoot());
        CloudApi.serverUrl = "http://127.0.0.1:" + server.getPort();
        CloudApi.userInfo.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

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

    private void registerAndLogin(String email, String pwd) throws Exception {
        assertEquals(0, call(CloudApi.registerUrl(email, pwd, "en-US", "US", "US")).code);
        CloudApi.Response login = call(CloudApi.loginUrl(email, pwd, false));
        assertEquals(0, login.code);
        CloudApi.userInfo.setToken(login.data, 1L);
    }

    @Test
    public void registerThenLoginChecksPassword() throws Exception {
        registerAndLogin("a@b.example", "secret");
        assertTrue(CloudApi.userInfo.getUserId() >= 0);
        assertEquals("a@b.example", CloudApi.userInfo.getEmail());
        assertEquals("US", CloudApi.userInfo.getCountryCode());

        CloudApi.Response wrong = call(CloudApi.loginUrl("a@b.example", "guess", false));
        assertNotEquals(0, wrong.code);
        assertEquals("Wrong password", wrong.getErrorMsg(RuntimeEnvironment.getApplication()));
        assertNotEquals(0, call(CloudApi.registerUrl("a@b.example", "x", "en", "US", "US")).code);
    }

    @Test
    public void resetCodeIsMailedAndChecked() throws Exception {
        registerAndLogin("r@b.example", "old");
        assertEquals(0, call(CloudApi.checkCodeRequest("r@b.example")).code);
        List<String> mail = Files.readAllLines(new File(dir.getRoot(), "mail.txt").toPath());
        String line = mail.get(mail.size() - 1);
        String code = line.substring(line.length() - 6);

        assertNotEquals(0, call(CloudApi.resetPwdRequest("r@b.example", "new", "x" + code)).code);
        assertEquals(0, call(CloudApi.resetPwdRequest("r@b.example", "new", code)).code);
        assertNotEquals(0, call(CloudApi.loginUrl("r@b.example", "old", false)).code);
        assertEquals(0, call(CloudApi.loginUrl("r@b.example", "new", false)).code);
    }

    @Test
    public void feedbackIsStoredAndDeletedAccountCannotLogIn() throws Exception {
        registerAndLogin("f@b.example", "pw");
        CloudApi.UserInfo user = CloudApi.userInfo;
        assertEquals(0, call(CloudApi.buildFeedbackUrl(user.getUserId(), user.getToken(), "42", "DE", "123", "It wobbles", null)).code);
        String stored = new String(Files.readAllBytes(new File(dir.getRoot(), "feedback.txt").toPath()), "UTF-8");
        assertTrue(stored.contains("order=42") && stored.contains("text=It wobbles"));

        assertNotEquals(0, call(CloudApi.unregisterUrl("wrong")).code);
        assertEquals(0, call(CloudApi.unregisterUrl("pw")).code);
        assertNotEquals(0, call(CloudApi.loginUrl("f@b.example", "pw", false)).code);
    }

    @Test
    public void noAnswerIsAFailure() throws Exception {
        server.stop();
        CloudApi.Response none = call(CloudApi.loginUrl("a@b.example", "pw", false));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, none.code);
        assertEquals(context.getString(R.string.rqTimeOut), none.getErrorMsg(context));
    }
}
