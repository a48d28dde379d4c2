/*
 * Checks that the push SDK's device token reaches the server at login: the test sets a token on
 * PushAgent, builds the main activity and logs in, then polls the server store's pushIds map until
 * the token maps to the user's uid.
 */
package cn.melvabex.message;

import static cn.melvabex.TestUtil.field;
import static cn.melvabex.message.MessageTest.newUser;
import static org.junit.Assert.assertEquals;

import cn.melvabex.AppTestRunner;
import cn.melvabex.TestUtil;
import cn.melvabex.app.MainTabActivity;

import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Push: the device token of the push SDK reaches the server (save_pid) when the user logs in. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@After
	public void noToken() {
		PushAgent.setTestRegistrationId(null);
	}

	@Test
	public void pushIdIsSavedForTheUserAtLogin() throws Exception {
		JSONObject a = newUser("pa");
		String token = "j11-token-" + System.nanoTime();
		PushAgent.setTestRegistrationId(token);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		TestUtil.login(a.getString("username"), "secret1");
		Object store = TestUtil.store();
		// The save is asynchronous, so the test polls, holding the store's lock while it reads the
		// map.
		TestUtil.waitFor(() -> {
			synchronized (store) {
				return ((Map<?, ?>) field(store, "pushIds")).containsKey(token);
			}
		});
		synchronized (store) {
			assertEquals(a.getInt("uid"), ((Map<?, ?>) field(store, "pushIds")).get(token));
		}
	}
}
