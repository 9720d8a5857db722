package jsonutil;

/**
 * JSON数组映射器
 *
 * @param <T> 解析结果类型
 */
public interface JsonArrayMapper<T> {
    /**
     * 解析JSON数组为对象
     *
     * @param array 数组游标
     * @return 解析之后的对象
     */
    public T parse(JsonArrayCursor array);
}
