/*
 * Drives SweepActivity's camera through Robolectric's shadow by feeding preview frames built in
 * NV21. A blank frame must start nothing, and a frame carrying a QR code must start
 * SweepParkActivity with the decoded text. The input button must open the manual entry screen.
 */
package com.prirazo.yuepark.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.park.InputCodeActivity;
import com.prirazo.yuepark.park.SweepParkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SweepActivityTest {

    /** An NV21 preview frame of the camera's size, white, with the code drawn in its luminance. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds a full-size luminance plane plus half as many chroma bytes: 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour and only luminance carries the code.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        if (code != null) {
            // A square code as tall as the frame, drawn into its left part with rows stepped by
            // the frame's width.
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.height; x++) {
                    if (qr.get(x, y)) {
                        data[y * size.width + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void aFrameWithACodeOpensSweepParkWithIt() throws Exception {
        SweepActivity activity = Robolectric.buildActivity(SweepActivity.class).setup().get();
        // A plain white frame decodes nothing, so no screen is started.
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The decoded text travels as the "qrcode" extra, and the scanner finishes once it has
        // started the next screen.
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, "000012345678"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SweepParkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("000012345678", next.getStringExtra("qrcode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInputButtonOpensInputCode() {
        SweepActivity activity = Robolectric.buildActivity(SweepActivity.class).setup().get();
        activity.findViewById(R.id.sweep_input).performClick();
        assertEquals(InputCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
