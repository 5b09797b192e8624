/*
 * Registers a VP8 video decoder with Robolectric's MediaCodec shadows so code that looks up and
 * runs a VP8 decoder finds one; install must run before that lookup.
 */
package com.calvabex;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device's video decoder for the news videos (VP8), in Robolectric's MediaCodec shadow: it
 * hands each frame on as it came.
 */
public class VideoDecoders {

    public static void install() {
        String mime = MediaFormat.MIMETYPE_VIDEO_VP8;
        // The codec list entry advertises a 640x480 VP8 decoding format with flexible YUV 420
        // output and no profile levels.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.vp8.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 640, 480)).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The decoder copies each input buffer straight into the output buffer; the two 1024
        // values are the CodecConfig's input and output buffer sizes.
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
    }
}
