/*
 * Stores distinct elements in one array by open addressing with linear probing. Each element
 * starts at a slot from its mixed hashCode masked by capacity minus one, then steps forward,
 * wrapping, until it meets itself or an empty slot. add doubles the table once size reaches
 * threshold. remove shifts later entries of the same probe run back, so no probe run has a gap and
 * lookups may stop at the first null.
 */
package app.util.collection;

public final class OpenHashSet<T> {

    T[] table;
     final float loadFactor;
    int mask;
     int threshold;
     int size;

    /** 默认容量 */
    private static final int DEFAULT_CAPACITY = 16;
    /** 默认负载因子 */
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;
    /** 黄金分割 */
    private static final int HASH_PHI = 0x9E3779B9;

    public OpenHashSet() {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    /**
     * 初始化表.
     */
    public OpenHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;
        // 计算最近的2的整次幂
        capacity = HashUtils.roundToPowerOfTwo(capacity);
        // The mask acts as a modulo only because capacity is a power of two; capacity 16 gives
        // mask 15 and, at load factor 0.75, threshold 12.
        mask = capacity - 1;
        threshold = (int) (capacity * loadFactor);
        table = (T[]) new Object[capacity];
    }

    /**
     * 混合器.
     */
    static final int spreadHash(int code) {
        final int h = code * HASH_PHI;
        // XOR with the top 16 bits folds high bits into the low ones the mask keeps.
        return h ^ (h >>> 16);
    }

    /**
     * 只添加不覆盖，同key已存在则添加失败.
     */
    public boolean add(T element) {
        final T[] table = this.table;
        final int mask = this.mask;

        int pos = spreadHash(element .hashCode()) & mask;
        T data = table[pos];

        if (data != null) {
            if (data.equals(element )) {
                return false;
            }
            do {
                pos = (pos + 1) & mask;
                data = table[pos];
                if (data == null) {
                    break;
                }
                if (data.equals(element )) {
                    return false;
                }
            } while (true);
        }

        table[pos] = element ;
        size++;

        // 是否需要扩容
        if (size >= threshold) {
            resize();
        }

        return true;
    }

    /**
     * Returns the backing table itself, null slots included, in slot order rather than insertion
     * order.
     */
    public Object[] toArray() {
        return table;
    }

    /**
     * 扩容.
     */
    void resize() {
        final T[] old = table;
        int capacity = old.length;
        final int newCap = capacity << 1;
        final int newMask = newCap - 1;
        final Object[] newTable = new Object[newCap];

        // 需要转入新表的数据
        int rs = size;
        // Walks old slots downward from the end, skipping nulls, and stops after size elements
        // have moved; a wrong size would miss entries or run past index 0.
        while (rs-- != 0) {
            while (old[--capacity] == null) {
            }
            int pos = spreadHash(old[capacity].hashCode()) & newMask;
            if (newTable[pos] != null) {
                // 遍历新表，找到有位置的地方
                while (newTable[pos = (pos + 1) & newMask] != null) {
                }
            }
            newTable[pos] = old[capacity];
        }
        mask = newMask;
        threshold = (int) (newCap * loadFactor);
        table = (T[]) newTable;
    }

    /**
     * 删除.
     */
    public boolean remove(T element ) {
        final T[] table = this.table;
        final int mask = this.mask;

        int pos = spreadHash(element .hashCode()) & mask;
        T data = table[pos];

        // An empty slot proves the element is absent, because backShift leaves no gaps inside a
        // probe run.
        if (data == null) {
            return false;
        }

        if (data.equals(element )) {
            return backShift(pos, table, mask);
        }

        do {
            pos = (pos + 1) & mask;
            data = table[pos];
            if (data == null) {
                return false;
            }

            if (data.equals(element )) {
                return backShift(pos, table, mask);
            }
        } while (true);
    }

    /**
     * 后移.
     */
    boolean backShift(int pos, T[] table, int mask) {
        size--;
        // 后移操作
        int last;
        int slot;
        T data;
        do {
            last = pos;
            pos = (pos + 1) & mask;

            // 寻找可迁移的目标位置
            // 情况一，在pos位置之后的堆积元素
            // 情况二，在pos位置之前的堆积元素（有折回情况）
            do {
                data = table[pos];
                if (data == null) {
                    table[last] = null;
                    return true;
                }

                // An entry may fill the hole at last only if its home slot is not cyclically
                // within (last, pos]; with mask 15, hole 14 and an entry at 0 whose home is 14,
                // the wrapped test 14 >= 14 && 14 > 0 holds, so it moves.
                slot = spreadHash(data .hashCode()) & mask;
                // 在last和pos的范围内，则跳过
                if (last <= pos) {
                    if (last >= slot || slot > pos) {
                        break;
                    }
                } else {
                    if (last >= slot && slot > pos) {
                        break;
                    }
                }
                pos = (pos + 1) & mask;
            } while (true);

            // The moved entry's old slot becomes the new hole, and the outer loop repeats until an
            // empty slot ends the run.
            table[last] = data;
        } while (true);
    }
}
