package com.fpt.fci.ekybfull.tflite

import android.graphics.RectF

/** A result returned by a detector describing what was recognized. */
class Recognition(
        /**
         * Get the category label of this result.
         */
        val category: String?,

        /**
         * Get the confidence that the classification is correct.
         */
        val confidence: Float?,

        /** Optional location within the source image for the location of the recognized object. */
        private var location: RectF?
) {

        val title: String? = null

        /**
         * Returns a copy, so callers cannot mutate the stored rectangle; a null location yields an
         * empty rectangle rather than null.
         */
        fun getLocation(): RectF {
                return RectF(location)
        }

        fun setLocation(location: RectF?) {
                this.location = location
        }

        override fun toString(): String {
                // Each present field adds a trailing space, trimmed at the end; confidence 0.873
                // prints as "(87.3%)".
                var resultString = ""

                if (title != null) {
                        resultString += "[$title] "
                }

                if (category != null) {
                        resultString += "$category "
                }

                if (confidence != null) {
                        resultString += String.format("(%.1f%%) ", confidence * 100.0f)
                }

                if (location != null) {
                        resultString += "$location "
                }

                return resultString.trim { it <= ' ' }
        }
}
