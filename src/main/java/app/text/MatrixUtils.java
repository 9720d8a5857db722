/*
 * Reads one of a Matrix's nine values by copying them all into a single static buffer shared by
 * every call; index must be 0 to 8.
 */
package app.text;

import android.graphics.Matrix;

public class MatrixUtils {
    private static final float[] matrixValues = new float[9];

    public static float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }
}
