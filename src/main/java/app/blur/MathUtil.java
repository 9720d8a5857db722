package app.blur;

/**
 * 数字处理
 */
public class MathUtil {

    /**
     * 返回 value 除以 partlength 后向下取整的结果
     */
    public static int divideFloor(double value, int partlength) {
        // Math.floor rounds toward negative infinity, so -7.5 / 2 = -3.75 gives -4, where a plain
        // cast would give -3. A partlength of 0 yields Infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        return (int) Math.floor(value / partlength);
    }
}
