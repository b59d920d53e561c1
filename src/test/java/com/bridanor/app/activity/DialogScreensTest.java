/*
 * Robolectric tests that drive the app's dialog screens by clicking their views, then check the
 * listener calls, texts, visibility and result codes those screens produce. App state is reset
 * before each test.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridanor.app.activity.me.PhotoGraphDialog;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.hybrid.R;
import com.bridanor.test.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

	@Before
	public void setUp() {
		// Resets shared app state so one test cannot affect another.
		AppTestSupport.resetApp();
	}

	@Test
	public void theConfirmBoxCallsTheListenerOfTheButtonPressed() {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Records each button's which value in click order.
		final List<Integer> pressed = new ArrayList<Integer>();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pressed.add(which);
				dialog.dismiss();
			}
		};
		CustomDialog dialog = new CustomDialog.Builder(activity).setMessage("确定要退出登录？")
				.setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
		dialog.show();
		assertEquals("确定要退出登录？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

		// Clicks positive, then negative; the list must hold BUTTON_POSITIVE, then
		// BUTTON_NEGATIVE.
		dialog.findViewById(R.id.positiveButton).performClick();
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) pressed.get(0));
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) pressed.get(1));
	}

	/**
	 * Starts an UpdateDialog with the given type and notes and version 1.0.2.
	 */
	private UpdateDialog update(String type, String values) {
		Intent intent = new Intent().putExtra("type", type).putExtra("version", "1.0.2").putExtra("values", values);
		return Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
	}

	@Test
	public void theUpdateDialogSplitsItsNotesAndAnswersTheChoice() {
		// The notes split at the letters "rn" into two lines, so the third line stays hidden.
		UpdateDialog dialog = update("200", "修复闪退rn优化界面");
		assertEquals("最新版本1.0.2,更新内容:", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("修复闪退", ((TextView) dialog.findViewById(R.id.tv_value1)).getText().toString());
		assertEquals("优化界面", ((TextView) dialog.findViewById(R.id.tv_value2)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_value3).getVisibility());
		// With type 200, confirm answers CONFIRM_RESULT_CODE and finishes the screen.
		dialog.findViewById(R.id.btn_save_submit).performClick();
		assertEquals(UpdateDialog.CONFIRM_RESULT_CODE, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());

		UpdateDialog later = update("200", "修复闪退");
		// Cancel answers 1234.
		later.findViewById(R.id.btn_cancel_submit).performClick();
		assertEquals(1234, shadowOf(later).getResultCode());

		// Type 600 hides cancel, and confirm then answers 1234 instead of CONFIRM_RESULT_CODE.
		UpdateDialog latest = update("600", "当前是最新版本");
		assertEquals(View.GONE, latest.findViewById(R.id.btn_cancel_submit).getVisibility());
		latest.findViewById(R.id.btn_save_submit).performClick();
		assertEquals(1234, shadowOf(latest).getResultCode());
	}

	@Test
	public void thePhotoDialogsAnswerCameraOrAlbum() {
		PhotoDialog camera = Robolectric.buildActivity(PhotoDialog.class).setup().get();
		// l1 answers the camera code and l2 the album code, the two results
		// WebPageSupport.onActivityResult branches on under REQUEST_PHOTO.
		camera.findViewById(R.id.l1).performClick();
		assertEquals(PhotoDialog.CAMERA_RESULT_CODE, shadowOf(camera).getResultCode());

		PhotoDialog album = Robolectric.buildActivity(PhotoDialog.class).setup().get();
		album.findViewById(R.id.l2).performClick();
		assertEquals(PhotoDialog.ALBUM_RESULT_CODE, shadowOf(album).getResultCode());
		assertTrue(album.isFinishing());

		// PhotoGraphDialog's album button answers its own ALBUM_RESULT_CODE.
		PhotoGraphDialog graph = Robolectric.buildActivity(PhotoGraphDialog.class).setup().get();
		graph.findViewById(R.id.tv_album_submit).performClick();
		assertEquals(PhotoGraphDialog.ALBUM_RESULT_CODE, shadowOf(graph).getResultCode());
	}
}
