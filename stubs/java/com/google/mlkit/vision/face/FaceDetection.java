// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which no registry here
// serves. Only the members that the SDK calls; the detector finds no faces.
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {
    }

    /**
     * Options are ignored, unlike ML Kit.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
