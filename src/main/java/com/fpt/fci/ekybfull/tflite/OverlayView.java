package com.fpt.fci.ekybfull.tflite;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

public class OverlayView extends View {
    public final LinkedList<Renderer> renderers = new LinkedList<>();

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        Iterator<Renderer> iterator = this.renderers.iterator();

        while(iterator.hasNext()) {
            OverlayView.Renderer r = iterator.next();
            // Renderers run in list order after the view itself is drawn, so later ones draw on
            // top.
            r.drawOverlay(canvas);
        }

    }

    public interface Renderer {
        void drawOverlay(Canvas canvas);
    }
}
