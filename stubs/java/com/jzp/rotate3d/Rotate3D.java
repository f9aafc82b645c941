// Stand-in for Rotate3D (com.jzp.rotate3d), not served: flips the parent view about its vertical
// axis in 3D; at the half-way point the positive and negative faces swap visibility.
package com.jzp.rotate3d;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class Rotate3D {
    private static final long HALF_DURATION = 250;

    private final View parentView;
    private final View positiveView;
    private final View negativeView;
    private boolean positiveShown = true;

    private Rotate3D(Builder builder) {
        parentView = builder.parentView;
        positiveView = builder.positiveView;
        negativeView = builder.negativeView;
    }

    public void transform() {
        Animation out = new Flip(0, 90);
        out.setDuration(HALF_DURATION);
        out.setInterpolator(new AccelerateInterpolator());
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (positiveView != negativeView) {
                    positiveShown = !positiveShown;
                    positiveView.setVisibility(positiveShown ? View.VISIBLE : View.GONE);
                    negativeView.setVisibility(positiveShown ? View.GONE : View.VISIBLE);
                }
                Animation in = new Flip(-90, 0);
                in.setDuration(HALF_DURATION);
                in.setInterpolator(new DecelerateInterpolator());
                parentView.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        parentView.startAnimation(out);
    }

    /** Rotation about the view's vertical centre line, seen through a Camera. */
    private static class Flip extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final Camera camera = new Camera();
        private float centerX;
        private float centerY;

        Flip(float fromDegrees, float toDegrees) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    public static class Builder {
        private View parentView;
        private View positiveView;
        private View negativeView;

        public Builder(Context context) {
        }

        public Builder setParentView(View view) {
            parentView = view;
            return this;
        }

        public Builder setPositiveView(View view) {
            positiveView = view;
            return this;
        }

        public Builder setNegativeView(View view) {
            negativeView = view;
            return this;
        }

        public Rotate3D create() {
            return new Rotate3D(this);
        }
    }
}
