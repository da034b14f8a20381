// Replaces the tutorial-overlay library, which no registry here serves; written from the one call in
// RecordSpeechActivity. After the delay it lays the given layout over the screen and rings the target
// view (with arrows when it can be scrolled); a tap removes the overlay and tells the listener.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutoShowcase {

    public interface Listener {
        void onDismissed();
    }

    private final Activity activity;
    private final FrameLayout overlay;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private int contentLayout, targetId, delay;
    private boolean scrollable;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
        overlay = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawTarget(canvas);
            }
        };
        overlay.setBackgroundColor(0xB3000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TutoShowcase setContentView(int layout) {
        contentLayout = layout;
        return this;
    }

    public TutoShowcase setFitsSystemWindows(boolean fitsSystemWindows) {
        overlay.setFitsSystemWindows(fitsSystemWindows);
        return this;
    }

    public TutoShowcase on(int viewId) {
        targetId = viewId;
        return this;
    }

    public TutoShowcase displayScrollable() {
        scrollable = true;
        return this;
    }

    public TutoShowcase delayed(int millis) {
        delay = millis;
        return this;
    }

    public TutoShowcase show() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater.from(activity).inflate(contentLayout, overlay, true);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay);
            }
        }, delay);
        return this;
    }

    // Rings the target where it stands now; a scrollable target gets an arrow up and one down beside it.
    private void drawTarget(Canvas canvas) {
        View target = activity.findViewById(targetId);
        if (target == null) {
            return;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        overlay.getLocationInWindow(origin);
        float cx = at[0] - origin[0] + target.getWidth() / 2f;
        float cy = at[1] - origin[1] + target.getHeight() / 2f;
        float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 12;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (scrollable) {
            float x = cx + radius + 24;
            Path arrows = new Path();
            arrows.moveTo(x, cy - radius);
            arrows.lineTo(x - 12, cy - radius + 18);
            arrows.lineTo(x + 12, cy - radius + 18);
            arrows.close();
            arrows.moveTo(x, cy + radius);
            arrows.lineTo(x - 12, cy + radius - 18);
            arrows.lineTo(x + 12, cy + radius - 18);
            arrows.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrows, paint);
            canvas.drawLine(x, cy - radius + 18, x, cy + radius - 18, paint);
        }
    }
}
