package com.draratro.motionshot.edit;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Simple 3D animation, using android.graphics.Camera to flip the view.
 */
public final class FlipAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private Camera camera;

    /**
     * Creates a 3D flip animation between two angles
     *
     * @param fromDegrees Start angle
     * @param toDegrees End angle
     * @param centerX Center x of the view
     * @param centerY Center y of the view
     */
    public FlipAnimation(float fromDegrees, float toDegrees, float centerX,
            float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = centerX;
        this.pivotY = centerY;
    }

    @Override
    protected final void applyTransformation(float progress,
            Transformation transformation) {
        // Linear interpolation, e.g. -90 to 0 at progress 0.5 gives -45.
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees
                + ((this.toDegrees - fromDegrees) * progress);
        final float centerX = pivotX;
        final float centerY = pivotY;
        // camera is created in initialize(), so it must run before the first transformation.
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        // save/restore keeps rotations from accumulating across frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin and back makes the rotation turn about the given centre
        // instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
