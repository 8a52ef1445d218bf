/*
 * An ImageDecoder header callback. Once the source size is known, it takes the larger of the two
 * target-to-source ratios and sets that scaled size on the decoder, so both sides reach at least
 * the target. The DecodeOptions argument is accepted but not stored.
 */
package app.decode;

import android.graphics.ImageDecoder;
import android.util.Size;

import app.load.DecodeOptions;

// Scales the decoded image to cover the target size, keeping its aspect ratio.
public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {

    public final int targetWidth;
    public final int targetHeight;

    public HeaderDecodedListener(int targetWidth, int targetHeight, DecodeOptions options) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Size size = info.getSize();
        // Example: a 400x200 source with a 100x100 target gives ratios 0.25 and 0.5. The scale is
        // 0.5, so the decoder targets 200x100.
        float scale = Math.max(targetWidth / (float) size.getWidth(), targetHeight / (float) size.getHeight());
        decoder.setTargetSize(Math.round(scale * size.getWidth()), Math.round(scale * size.getHeight()));
    }
}
