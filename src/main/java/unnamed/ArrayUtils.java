/*
 * Wraps an array in a fixed-size List backed by the same array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * @noinspection ALL
 */
public class ArrayUtils {

    /**
     * 转List
     */
    public static <T> List<T> toList(T[] arr) {
        return Arrays.asList(arr);
    }
}
