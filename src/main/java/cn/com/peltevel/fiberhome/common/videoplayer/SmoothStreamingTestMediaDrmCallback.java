/*
 * Satisfies ExoPlayer's MediaDrmCallback without any network exchange: both the provisioning and
 * key requests are answered locally with a fresh 8-byte array, ignoring the UUID and request.
 */
package cn.com.peltevel.fiberhome.common.videoplayer;

import android.annotation.TargetApi;
import android.media.MediaDrm;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.UUID;

/**
 * The annotation reflects that MediaDrm and its request types exist only from API level 18.
 */
@TargetApi(18)
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

	@Override
	public byte[] executeProvisionRequest(UUID uuid,
			MediaDrm.ProvisionRequest request) throws IOException {
		return new byte[8];
	}

	@Override
	public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request)
			throws Exception {
		return new byte[8];
	}
}
