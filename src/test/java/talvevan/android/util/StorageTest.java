package talvevan.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The cache with lifetimes (mileage, orders, home feed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

	@Test
	public void cacheEntriesExpireAfterTheirLifetimeAndOthersStay() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("my_distance_data", "{\"result\":[{\"distance\":\"1200\"}]}", 1);
		cache.put("biz_personal13800000000", "profile");
		cache.put("cur_pay_bean", new ArrayList<String>(Arrays.asList("target", "12.5")));
		assertEquals("{\"result\":[{\"distance\":\"1200\"}]}", cache.getAsString("my_distance_data"));

		Thread.sleep(1100);
		assertNull(cache.getAsString("my_distance_data"));
		assertEquals("profile", ACache.get(RuntimeEnvironment.getApplication()).getAsString("biz_personal13800000000"));
		assertEquals(Arrays.asList("target", "12.5"), cache.getAsObject("cur_pay_bean"));

		cache.remove("cur_pay_bean");
		assertNull(cache.getAsObject("cur_pay_bean"));
		assertNull(cache.getAsString("never_put"));
	}
}
