package cn.melvabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.model.MainDataModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import portal.PortalServer;

/**
 * Issue 3 (framework) on the home screen: a model's request (MainDataModel.getTopButton through BaseModel,
 * BeeCallback and AQuery) reaches its listeners with the parsed JSON, and with null, without a crash,
 * when the server is out of reach.
 */
@RunWith(AppTestRunner.class)
public class ModelResponseTest {

	@Test
	public void answerReachesTheListenersParsedOrNullWhenTheServerIsOutOfReach() {
		final MainTabActivity up = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestUtil.waitFor(() -> up.findViewById(R.id.top_left_btn1).getVisibility() == View.VISIBLE);

		final Object[] got = new Object[2];
		MainDataModel model = new MainDataModel(up);
		model.addResponseListener((url, jo, status) -> {
			got[0] = url;
			got[1] = jo;
		});
		model.getTopButton();
		TestUtil.waitFor(() -> got[0] != null);
		assertTrue((String) got[0], ((String) got[0]).contains("ac=index&b=topbutton") && ((String) got[0]).endsWith("&getTopButton"));
		assertTrue(model.mResultList.getResult().size() > 0);
		assertEquals(model.mResultList.getResult().size(), ((JSONObject) got[1]).optJSONArray("msg").length());

		PortalServer server = PortalServer.start(80);
		server.down = true;
		try {
			got[0] = null;
			model.getTopButton();
			TestUtil.waitFor(() -> got[0] != null);
			assertNull(got[1]);

			final MainTabActivity down = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			TestUtil.settle(1500);
			assertEquals(View.INVISIBLE, down.findViewById(R.id.top_left_btn1).getVisibility());
			assertFalse(down.isFinishing());
		} finally {
			server.down = false;
		}
	}
}
