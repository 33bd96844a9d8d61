/*
 * Opens the points mall and checks that its list fills from the service with three products, that
 * a product's row text is shown, and that clicking a product raises a dialog. It then sets up the
 * app and game screens and checks that each one's list view is visible.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J31: the points mall lists the signed service's products; hot apps and games open. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {

	@Test
	public void mallListsProductsAndAppScreensOpen() throws Exception {
		ShoppingActivity shop = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.shoplist);
		// The condition given to Settle.until is that the adapter exists and holds exactly three
		// products.
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// populateItems makes the ListView create its rows, so getChildAt returns real views.
		shadowOf(list).populateItems();
		// Name and points in the first row are separated by a full-width space.
		assertEquals("央视纪念T恤　800积分", ((TextView) list.getChildAt(0)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		AppActivity apps = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertEquals(View.VISIBLE, apps.findViewById(R.id.applist).getVisibility());
		GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals(View.VISIBLE, games.findViewById(R.id.gamelist).getVisibility());
	}
}
