/*
 * Inflates the welcome layout without a parent and checks that its root is a LinearLayout whose id
 * is welcome_bg, holding the two ImageViews found by their ids from R.
 */
package com.bridanor.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeLayoutTest {

	@Test
	public void welcomeLayoutHoldsItsViewsByTheNumbersOfRJava() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.welcome, null);
		assertTrue(root instanceof LinearLayout);
		assertEquals(R.id.welcome_bg, root.getId());
		assertTrue(root.findViewById(R.id.welcome) instanceof ImageView);
		assertTrue(root.findViewById(R.id.welcome_copyright) instanceof ImageView);
	}
}
