package unnamed;

/**
 * 按无符号值对数组排序(快速排序)
 */
public final class ArraySorter {

    @ExperimentalUnsignedTypes
    public static final int partition(long[] array, int left, int right) {
        // In-place quicksort that reads each element's bits as unsigned, so a byte of -1 (0xff)
        // sorts after 127. The pivot value is copied first, so later swaps cannot change it.
        long pivot = UnsignedLongArray.get(array, (left + right) / 2);
        while (left <= right) {
            // Both scans stop on elements equal to the pivot. That keeps them inside the range and
            // still swaps equal keys, which keeps the split balanced when there are many
            // duplicates.
            while (UnsignedKt.ulongCompare(UnsignedLongArray.get(array, left), pivot) < 0) {
                left++;
            }
            while (UnsignedKt.ulongCompare(UnsignedLongArray.get(array, right), pivot) > 0) {
                right--;
            }
            if (left <= right) {
                long tmp = UnsignedLongArray.get(array, left);
                UnsignedLongArray.set(array, left, UnsignedLongArray.get(array, right));
                UnsignedLongArray.set(array, right, tmp);
                left++;
                right--;
            }
        }
        // Everything before the returned index is at most the pivot, and everything from it onward
        // is at least the pivot.
        return left;
    }

    @ExperimentalUnsignedTypes
    public static final int partition(byte[] array, int left, int right) {
        byte pivot = UnsignedByteArray.get(array, (left + right) / 2);
        while (left <= right) {
            // Masking with 0xff maps the byte to 0..255 before comparing.
            while (Intrinsics.compare(UnsignedByteArray.get(array, left) & 0xff, pivot & 0xff) < 0) {
                left++;
            }
            while (Intrinsics.compare(UnsignedByteArray.get(array, right) & 0xff, pivot & 0xff) > 0) {
                right--;
            }
            if (left <= right) {
                byte tmp = UnsignedByteArray.get(array, left);
                UnsignedByteArray.set(array, left, UnsignedByteArray.get(array, right));
                UnsignedByteArray.set(array, right, tmp);
                left++;
                right--;
            }
        }
        return left;
    }

    @ExperimentalUnsignedTypes
    public static final int partition(short[] array, int left, int right) {
        short pivot = UnsignedShortArray.get(array, (left + right) / 2);
        while (left <= right) {
            // Masking with 0xffff maps the short to 0..65535 before comparing.
            while (Intrinsics.compare(UnsignedShortArray.get(array, left) & 0xffff, pivot & 0xffff) < 0) {
                left++;
            }
            while (Intrinsics.compare(UnsignedShortArray.get(array, right) & 0xffff, pivot & 0xffff) > 0) {
                right--;
            }
            if (left <= right) {
                short tmp = UnsignedShortArray.get(array, left);
                UnsignedShortArray.set(array, left, UnsignedShortArray.get(array, right));
                UnsignedShortArray.set(array, right, tmp);
                left++;
                right--;
            }
        }
        return left;
    }

    @ExperimentalUnsignedTypes
    public static final int partition(int[] array, int left, int right) {
        int pivot = UnsignedIntArray.get(array, (left + right) / 2);
        while (left <= right) {
            while (UnsignedKt.uintCompare(UnsignedIntArray.get(array, left), pivot) < 0) {
                left++;
            }
            while (UnsignedKt.uintCompare(UnsignedIntArray.get(array, right), pivot) > 0) {
                right--;
            }
            if (left <= right) {
                int tmp = UnsignedIntArray.get(array, left);
                UnsignedIntArray.set(array, left, UnsignedIntArray.get(array, right));
                UnsignedIntArray.set(array, right, tmp);
                left++;
                right--;
            }
        }
        return left;
    }

    @ExperimentalUnsignedTypes
    public static final void quickSort(long[] array, int left, int right) {
        // Bounds are inclusive. The recursion covers [left, index-1] and [index, right], and its
        // depth can grow with the range length.
        int index = partition(array, left, right);
        if (left < index - 1) {
            quickSort(array, left, index - 1);
        }
        if (index < right) {
            quickSort(array, index, right);
        }
    }

    @ExperimentalUnsignedTypes
    public static final void quickSort(byte[] array, int left, int right) {
        int index = partition(array, left, right);
        if (left < index - 1) {
            quickSort(array, left, index - 1);
        }
        if (index < right) {
            quickSort(array, index, right);
        }
    }

    @ExperimentalUnsignedTypes
    public static final void quickSort(short[] array, int left, int right) {
        int index = partition(array, left, right);
        if (left < index - 1) {
            quickSort(array, left, index - 1);
        }
        if (index < right) {
            quickSort(array, index, right);
        }
    }

    @ExperimentalUnsignedTypes
    public static final void quickSort(int[] array, int left, int right) {
        int index = partition(array, left, right);
        if (left < index - 1) {
            quickSort(array, left, index - 1);
        }
        if (index < right) {
            quickSort(array, index, right);
        }
    }

    /**
     * 排序 [fromIndex, toIndex) 区间
     */
    @ExperimentalUnsignedTypes
    public static final void sortArray(@NotNull long[] array, int fromIndex, int toIndex) {
        // The exclusive toIndex becomes an inclusive bound: (a, 2, 5) sorts indices 2 to 4.
        quickSort(array, fromIndex, toIndex - 1);
    }

    @ExperimentalUnsignedTypes
    public static final void sortArray(@NotNull byte[] array, int fromIndex, int toIndex) {
        quickSort(array, fromIndex, toIndex - 1);
    }

    @ExperimentalUnsignedTypes
    public static final void sortArray(@NotNull short[] array, int fromIndex, int toIndex) {
        quickSort(array, fromIndex, toIndex - 1);
    }

    @ExperimentalUnsignedTypes
    public static final void sortArray(@NotNull int[] array, int fromIndex, int toIndex) {
        quickSort(array, fromIndex, toIndex - 1);
    }
}
