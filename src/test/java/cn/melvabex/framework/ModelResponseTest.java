/*
 * Checks that a model request which fails at the network level still reaches its listeners. A
 * PortalServer on port 80 is put in its down state, MainDataModel.getTopButton is called, and the
 * listener must receive the request URL with a null JSON object. Afterwards the home screen's
 * first top button stays invisible and the activity keeps running.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import portal.PortalServer;

/**
 * On the home screen, with the server out of reach: a model's request (MainDataModel.getTopButton
 * through BaseModel, BeeCallback and AQuery) reaches its listeners with null, without a crash.
 */
@RunWith(AppTestRunner.class)
public class ModelResponseTest {

	@Test
	public void listenersHearNullWhenTheServerIsOutOfReach() {
		PortalServer server = PortalServer.start(80);
		server.down = true;
		try {
			final MainTabActivity down = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			final Object[] got = new Object[2];
			MainDataModel model = new MainDataModel(down);
			model.addResponseListener((url, jo, status) -> {
				got[0] = url;
				got[1] = jo;
			});
			model.getTopButton();
			TestUtil.waitFor(() -> got[0] != null);
			// The URL ends with the request's own marker, so this callback belongs to this call
			// and not to another home-screen request.
			assertTrue((String) got[0], ((String) got[0]).endsWith("&getTopButton"));
			assertNull(got[1]);
			// The pause gives any delayed handling time to run before the UI is checked.
			TestUtil.settle(1500);
			assertEquals(View.INVISIBLE, down.findViewById(R.id.top_left_btn1).getVisibility());
			assertFalse(down.isFinishing());
		} finally {
			// Restoring the flag in finally lets later tests see the server as up.
			server.down = false;
		}
	}
}
