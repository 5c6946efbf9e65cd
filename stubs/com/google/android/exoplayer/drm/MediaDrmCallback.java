/* Stand-in for ExoPlayer r1 (com.google.android.exoplayer.drm.MediaDrmCallback): answers a DRM session's provisioning and key requests. */
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
