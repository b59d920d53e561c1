/*
 * Checks that the location service, once created and started, copies a successful location fix
 * into the "location" shared preferences and into the GStore singleton. It also checks that a
 * later fix with a nonzero error code leaves both stores holding the earlier fix. The test calls
 * the service's listener method directly instead of waiting for the location SDK to deliver a fix.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.bridanor.common.custom.GStore;
import com.bridanor.test.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdLocateServiceTest {

	@Test
	public void aLocationFromTheSdkIsStored() {
		// The returned Application is the one whose "location" preferences are read back in the
		// assertions below.
		Application app = AppTestSupport.resetApp();
		// create() runs onCreate and startCommand(0, 1) then runs onStartCommand with flags 0 and
		// start id 1, so the service is fully started before any fix arrives.
		GdLocateService service = Robolectric.buildService(GdLocateService.class).create().startCommand(0, 1).get();

		AMapLocation location = new AMapLocation("lbs");
		location.setErrorCode(0);
		location.setAddress("浙江省杭州市西湖区文三路");
		location.setProvince("浙江省");
		location.setCity("杭州市");
		location.setLatitude(30.2741);
		location.setLongitude(120.1551);
		// The fix is handed over on the test thread, so both stores can be checked straight
		// afterwards with no polling.
		service.onLocationChanged(location);

		assertEquals("浙江省杭州市西湖区文三路",
				app.getSharedPreferences("location", Context.MODE_PRIVATE).getString("signAdd", null));
		assertEquals("浙江省杭州市西湖区文三路", GStore.getInst().getString("signAdd"));
		// Longitude is stored under "signAddWarp" and latitude under "signAddWeft", both as Double
		// objects. The 1e-9 delta compares them as doubles.
		assertEquals(120.1551, (Double) GStore.getInst().getObject("signAddWarp"), 1e-9);
		assertEquals(30.2741, (Double) GStore.getInst().getObject("signAddWeft"), 1e-9);
		assertEquals("浙江省", GStore.getInst().getString("PROVINCE"));
		assertEquals("杭州市", GStore.getInst().getString("CITY"));

		// This second fix carries error code 12 and no address or coordinates. The assertions that
		// follow show the stores still hold the first fix.
		AMapLocation failed = new AMapLocation("lbs");
		failed.setErrorCode(12);
		service.onLocationChanged(failed);
		assertEquals("a failed location keeps the last one", "浙江省杭州市西湖区文三路",
				app.getSharedPreferences("location", Context.MODE_PRIVATE).getString("signAdd", null));
		assertEquals(30.2741, (Double) GStore.getInst().getObject("signAddWeft"), 1e-9);
	}
}
