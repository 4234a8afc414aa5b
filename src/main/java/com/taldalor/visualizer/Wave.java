/*
 * Subscribes a platform Visualizer to an audio session's waveform and redraws on each capture. The
 * capture callback stores the bytes and invalidates the view, and onDraw turns the latest bytes
 * into a polyline across the full width. The Visualizer is released on detach.
 */
package com.taldalor.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of an audio session, captured with the platform Visualizer.
 */
public class Wave extends View {

    private Visualizer visualizer;
    private byte[] waveform;
    private Paint paint = new Paint();

    public Wave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF7E57C2);
        paint.setStrokeWidth(3f);
    }

    /**
     * Releasing the previous Visualizer first keeps one capture per view when the session changes.
     */
    public void setAudioSessionId(int audioSessionId) {
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(audioSessionId);
        // Within every device's range of capture sizes (128 to 1024).
        visualizer.setCaptureSize(256);
        // Captures the waveform only, with no FFT, at half the platform's highest capture rate.
        // Each capture replaces the stored bytes and schedules a redraw.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Samples are unsigned 8-bit with silence at 128; each is drawn as a line to the next.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || waveform.length < 2) {
            return;
        }
        float width = getWidth();
        float middle = getHeight() / 2f;
        for (int i = 0; i < waveform.length - 1; i++) {
            // Adding 128 and casting back to byte recenters a sample on zero. With a height of 40
            // (middle 20): a sample of 128 (stored as -128) becomes 0, so y = 20; 0 becomes -128,
            // so y = 0, the top; 255 (stored as -1) becomes 127, so y ≈ 39.8, the bottom.
            float y1 = middle + (byte) (waveform[i] + 128) * middle / 128;
            float y2 = middle + (byte) (waveform[i + 1] + 128) * middle / 128;
            // x runs from 0 at the first sample to the full width at the last, because i / (length
            // - 1) reaches 1 there.
            canvas.drawLine(width * i / (waveform.length - 1), y1,
                    width * (i + 1) / (waveform.length - 1), y2, paint);
        }
    }
}
