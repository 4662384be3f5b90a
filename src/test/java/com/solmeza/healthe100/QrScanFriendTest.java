/*
 * Follows adding a friend by QR code: it registers the friend, logs in, loads the personal centre,
 * opens the search and starts the scanner. Camera preview frames drawn with ZXing's QRCodeWriter
 * are fed to the scanner, whose result is handed back to the search by hand. The found member's
 * centre is opened and a friend request sent; then, after the friend accepts through a direct
 * USER_FRIEND_CHOOSE call, a second request is refused. The private fields personInfoMod and
 * mCamera are read by reflection, and waits on server replies go through StandIn.waitUntil.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmeza.healthe100.camera.CameraPreview;
import com.solmeza.healthe100.mod.PersonInfoMod;

import mcloud.PeopleServices;

/** People: adding a friend by scanning the QR code of the friend's phone number, from the friend's centre. */
@RunWith(RobolectricTestRunner.class)
public class QrScanFriendTest {

	/** A camera frame (luminance plane) of width x height showing a QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// Sized like a YUV 4:2:0 preview frame such as NV21, a full luminance plane plus half as
		// many bytes of chroma, so a 480 by 800 frame takes 576000 bytes, of which only the first
		// 384000 are drawn into.
		byte[] data = new byte[width * height * 3 / 2];
		// Every byte starts white, so a null text gives a blank frame with no code in it.
		java.util.Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The code is asked for at the frame's size so that each pixel maps to one matrix
			// cell; matrix.get takes x before y, and a dark cell becomes byte 0, so pixel x 2, y 1
			// of a 480-wide frame is byte 482.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					data[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return data;
	}

	@Test
	public void aScannedPhoneNumberFindsTheFriend() throws Exception {
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"13660200001\",\"password\":\"123456\",\"memberName\":\"李四\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		final String me = StandIn.logIn("13660200000", "张三").getRegistUserInfos().get(0).getId();
		// the personal centre's friends "+" opens the search with the loaded centre
		final X100PersonalInfoActivity centre = Robolectric.buildActivity(X100PersonalInfoActivity.class).setup().get();
		final java.lang.reflect.Field loaded = X100PersonalInfoActivity.class.getDeclaredField("personInfoMod");
		loaded.setAccessible(true);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return loaded.get(centre) != null && ((PersonInfoMod) loaded.get(centre)).getAppUser() != null;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), X100AddFriendActivity.class);
		intent.putExtra("currentUser", (PersonInfoMod) loaded.get(centre));
		final X100AddFriendActivity search = Robolectric.buildActivity(X100AddFriendActivity.class, intent).setup().get();
		// Relativelayout04 starts the scanner for a result, so its Intent is taken from the
		// for-result queue.
		search.findViewById(R.id.Relativelayout04).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(X100MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		// the phone's back camera
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		X100MipcaActivityCapture capture = Robolectric.buildActivity(X100MipcaActivityCapture.class, scan.intent).setup().get();
		CameraPreview preview = (CameraPreview) ((FrameLayout) capture.findViewById(R.id.cameraPreview)).getChildAt(0);
		// Robolectric creates no real surface, so the size change a display would report is
		// delivered by hand.
		preview.surfaceChanged(preview.getHolder(), 0, 480, 800);
		java.lang.reflect.Field cameraField = X100MipcaActivityCapture.class.getDeclaredField("mCamera");
		cameraField.setAccessible(true);
		Camera camera = (Camera) cameraField.get(capture);
		// mCamera is private, so it is read by reflection; frames are then built at the camera's
		// preview size so they match what the scanner decodes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame without a code keeps the scanner open
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("13660200001", size.width, size.height));
		// A frame with a readable code finishes the scanner with RESULT_OK and the decoded text in
		// the result extra.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("13660200001", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// Separately built activities pass no results, so the scanner's result is handed back to
		// the search by hand, and the search then looks up the number.
		shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return search.findViewById(R.id.Relativelayout05).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("李四", ((TextView) search.findViewById(R.id.TextView06)).getText().toString());
		// the result opens 李四's centre, a stranger's: asked to be a friend
		search.findViewById(R.id.Relativelayout05).performClick();
		Intent other = shadowOf(search).getNextStartedActivity();
		assertEquals("4", other.getStringExtra("privacyType"));
		final X100OtherPersInfoActivity centreOfLi = Robolectric.buildActivity(X100OtherPersInfoActivity.class, other).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) centreOfLi.findViewById(R.id.tv_other_name)).getText().length() > 0;
			}
		});
		assertEquals("李四", ((TextView) centreOfLi.findViewById(R.id.tv_other_name)).getText().toString());
		// The info line separates its fields with two spaces, and the third of them is the phone
		// number.
		assertEquals("13660200001", ((TextView) centreOfLi.findViewById(R.id.tv_other_info)).getText().toString().split("  ")[2]);
		ShadowToast.reset();
		centreOfLi.findViewById(R.id.bt_other_action).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("好友申请已发送", ShadowToast.getTextOfLatestToast());
		String li = other.getStringExtra("userId");
		// Exactly one push is waiting on the server for the friend after the request.
		assertEquals(1, PeopleServices.takePushes(StandIn.server, li).size());
		// once 李四 has accepted, asking again is refused
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + li + "\",\"toId\":\"" + me + "\",\"type\":\"2\"}");
		// Reset so that the next wait sees only the toast from the second click.
		ShadowToast.reset();
		centreOfLi.findViewById(R.id.bt_other_action).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("已经是好友了", ShadowToast.getTextOfLatestToast());
	}
}
