package cn.melvabex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ForumTabTest {

	@Test
	public void forumTabListsBoardsAndOpensOne() {
		Intent intent = new Intent().putExtra("CurrentTab", "1");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		View root = main.getWindow().getDecorView();
		TestUtil.waitFor(() -> {
			ListView l = root.findViewById(R.id.feed_list);
			return l != null && l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		ListView list = root.findViewById(R.id.feed_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.info_title)).getText() + " | " + ((TextView) row.findViewById(R.id.info_text)).getText());
		}
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoListsActivity.class.getName(), next.getComponent().getClassName());
		System.out.println(next.getExtras());
	}
}
