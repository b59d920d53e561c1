/*
 * Checks that the URL-driven location service posts each fix as a form to the URL named in its
 * start intent. The form carries the user id, longitude, latitude and a non-ASCII address. The
 * test also checks that two fixes sent while earlier posts are still open both arrive. A
 * LocalEndpoint records every request and answers "ok" only after a delay, so posts overlap.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.bridanor.test.AppTestSupport;
import com.bridanor.test.LocalEndpoint;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocateByUrlServiceTest {

	@Test
	public void eachLocationIsPostedToThePagesUrlInUtf8AndOverlappingPostsBothArrive() throws Exception {
		AppTestSupport.resetApp();
		final LocalEndpoint endpoint = new LocalEndpoint("ok");
		// With a 500 ms delay before each answer, the second and third posts are sent before
		// earlier ones are answered. Losing an overlapping post would therefore show up in the
		// final count.
		endpoint.answerDelayMillis = 500;
		try {
			// The start intent supplies the user id, the endpoint's URL and a callback name. Only
			// the first two are checked in the posted form.
			Intent intent = new Intent().putExtra("userid", "u-88").putExtra("url", endpoint.url("/track.do"))
					.putExtra("callback", "onTrack");
			LocateByUrlService service = Robolectric.buildService(LocateByUrlService.class, intent).create()
					.startCommand(0, 1).get();

			AMapLocation location = new AMapLocation("lbs");
			location.setErrorCode(0);
			location.setAddress("浙江省杭州市西湖区");
			location.setLatitude(30.25);
			location.setLongitude(120.13);
			service.onLocationChanged(location);
			AppTestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return endpoint.requests.size() == 1;
				}
			});
			// form() gives the posted fields by name. The address comparison with Chinese text is
			// the UTF-8 part the test name asks about.
			Map<String, String> form = endpoint.requests.get(0).form();
			assertEquals("u-88", form.get("userid"));
			// Coordinates arrive as the decimal text of the double, so 120.13 is posted as
			// "120.13".
			assertEquals("120.13", form.get("longitude"));
			assertEquals("30.25", form.get("latitude"));
			assertEquals("浙江省杭州市西湖区", form.get("address"));

			// Two more fixes are sent back to back with the same data.
			service.onLocationChanged(location);
			service.onLocationChanged(location);
			// The count includes the first request plus these two. The test gets past this wait
			// only once both overlapping posts have reached the endpoint.
			AppTestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return endpoint.requests.size() == 3;
				}
			});
		} finally {
			// The endpoint is stopped in finally, so it is released even when an assertion or wait
			// throws.
			endpoint.stop();
		}
	}
}
