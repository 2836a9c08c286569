/*
 * Runs a bundled TensorFlow Lite detection model and turns its raw outputs into scored, labeled
 * boxes in the input image's pixel space. The constructor loads the model, the preprocessing
 * pipeline and the labels from the model's metadata. detect records the image size on the
 * detector, preprocesses the image and runs the model into a fresh DetectionOutputs.
 * toRecognitions on that result then maps boxes back using that recorded size, so it must run
 * before the next detect call. Call close last, because it releases the model.
 */
package com.fpt.fci.ekybfull.ml;

import android.content.Context;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.BoundingBoxUtil;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.LabelUtil;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class ObjectDetector {

    /**
     * One detection: a score, a box in original-image coordinates and a class label. As an inner
     * class, it can only be built through an enclosing detector.
     */
    public final class Recognition {

        public Recognition(float score, RectF location, String label) {
            this.score = score;
            this.location = location;
            this.label = label;
        }

        public final float getScore() {
            return this.score;
        }

        public final RectF getLocation() {
            return this.location;
        }

        public final String getLabel() {
            return this.label;
        }

        public final float score;
        public final RectF location;
        public final String label;

    }

    public final class DetectionOutputs {

        /**
         * Allocates one FLOAT32 buffer for each of output tensors 0 to 3, in the order scores,
         * boxes, count and classes, and model.run fills them in place.
         */
        public DetectionOutputs(Model model) {
            super();
            scores = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
            locations = TensorBuffer.createFixedSize(model.getOutputTensorShape(1), DataType.FLOAT32);
            count = TensorBuffer.createFixedSize(model.getOutputTensorShape(2), DataType.FLOAT32);
            classes = TensorBuffer.createFixedSize(model.getOutputTensorShape(3), DataType.FLOAT32);
        }

        /**
         * Keys are output tensor indices, so they must follow the same order the constructor uses.
         */
        public final HashMap toMap() {
            final HashMap map = new HashMap();
            map.put(0, this.scores.getBuffer());
            map.put(1, this.locations.getBuffer());
            map.put(2, this.count.getBuffer());
            map.put(3, this.classes.getBuffer());
            return map;
        }

        public final ArrayList<Recognition> toRecognitions() {
            final float[] scoreValues = getOutputProcessor(ObjectDetector.this).process(this.scores).getFloatArray();
            // The index array {1,0,3,2} means each box is stored as top, left, bottom, right.
            // Ratio values on axis 2 are scaled to the 320x320 model frame, so a stored left of
            // 0.25 becomes x = 80.
            final List<RectF> boxes = BoundingBoxUtil.convert(this.locations, new int[]{1, 0, 3, 2}, 2, BoundingBoxUtil.Type.BOUNDARIES, BoundingBoxUtil.CoordinateType.RATIO, 320, 320);
            final ArrayList<RectF> locationList = new ArrayList<>();
            for (RectF box : boxes) {
                // inverseTransform undoes the resize using the size saved by the latest detect
                // call, so on a 640x480 image x = 80 becomes 160.
                locationList.add(getImageProcessor(ObjectDetector.this).inverseTransform(box, getImageHeight(ObjectDetector.this), getImageWidth(ObjectDetector.this)));
            }

            // Each class value is used as a zero-based index into labels.
            final List<String> labelList = LabelUtil.mapValueToLabels(this.classes, getLabels(ObjectDetector.this), 0);
            final ArrayList<Recognition> recognitions = new ArrayList<>();
            // Builds one recognition per score entry, so the box and label lists must be at least
            // as long as the score array.
            for (int i = 0; i < scoreValues.length; i++) {
                recognitions.add(new Recognition(scoreValues[i], locationList.get(i), labelList.get(i)));
            }

            return recognitions;
        }

        public TensorBuffer scores;
        public TensorBuffer locations;
        public TensorBuffer count;
        public TensorBuffer classes;

    }

    public final TensorProcessor outputProcessor;
    public final ImageProcessor imageProcessor;
    public final Model model;
    /**
     * Set by detect and read by toRecognitions; they are not reset between calls.
     */
    public int imageWidth;
    public int imageHeight;
    public final List<String> labels;

    public static ObjectDetector create(Context context) throws IOException {
        return new ObjectDetector(context, (new Model.Options.Builder()).build());
    }

    public final DetectionOutputs detect(TensorImage image) {
        // The size is taken before resizing so that boxes can be mapped back to the original
        // image.
        this.imageHeight = image.getHeight();
        this.imageWidth = image.getWidth();
        TensorImage tensorImage = this.imageProcessor.process(image);

        // A new output holder for each call keeps earlier results from being overwritten.
        DetectionOutputs outputs = new DetectionOutputs(this.model);
        Object[] inputs = new Object[]{tensorImage.getBuffer()};
        HashMap outputMap = outputs.toMap();
        this.model.run(inputs, outputMap);

        return outputs;
    }

    public final void close() {
        this.model.close();
    }

    public ObjectDetector(Context context, final Model.Options modelOptions) throws IOException {
        this.model = Model.createModel(context, "detection_kyb_new.tflite", modelOptions);
        MetadataExtractor metadataExtractor = new MetadataExtractor(this.model.getData());
        // Normalize and quantize use inverse parameters: a pixel of 200 becomes (200-127)/128 =
        // 0.5703, then 0.5703/0.0078125 + 127 = 200, so values reach the UINT8 cast unchanged.
        this.imageProcessor = (new ImageProcessor.Builder()).add(new ResizeOp(320, 320, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR)).add(new NormalizeOp(new float[]{127.0F}, new float[]{128.0F})).add(new QuantizeOp(127.0F, 0.0078125F)).add(new CastOp(DataType.UINT8)).build();
        this.outputProcessor = (new TensorProcessor.Builder()).add(new DequantizeOp(0.0F, 0.0F)).add(new NormalizeOp(new float[]{0.0F}, new float[]{1.0F})).build();
        // Processors for the remaining outputs are built but not kept
        (new TensorProcessor.Builder()).add(new DequantizeOp(0.0F, 0.0F)).add(new NormalizeOp(new float[]{0.0F}, new float[]{1.0F})).build();
        (new TensorProcessor.Builder()).add(new DequantizeOp(0.0F, 0.0F)).add(new NormalizeOp(new float[]{0.0F}, new float[]{1.0F})).build();
        (new TensorProcessor.Builder()).add(new DequantizeOp(0.0F, 0.0F)).add(new NormalizeOp(new float[]{0.0F}, new float[]{1.0F})).build();

        // Labels are read from labelmap.txt, which is packed inside the model's metadata.
        this.labels = FileUtil.loadLabels(metadataExtractor.getAssociatedFile("labelmap.txt"));
    }

    /**
     * These static accessors let the inner DetectionOutputs read detector state.
     */
    public static final TensorProcessor getOutputProcessor(ObjectDetector detector) {
        return detector.outputProcessor;
    }
    public static final int getImageHeight(ObjectDetector detector) {
        return detector.imageHeight;
    }
    public static final int getImageWidth(ObjectDetector detector) {
        return detector.imageWidth;
    }
    public static final ImageProcessor getImageProcessor(ObjectDetector detector) {
        return detector.imageProcessor;
    }
    public static final List getLabels(ObjectDetector detector) {
        return detector.labels;
    }
}
