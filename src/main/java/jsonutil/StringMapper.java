package jsonutil;

/**
 * 字符串映射器
 *
 * @param <T> 解析结果类型
 */
public interface StringMapper<T> {
    /**
     * 解析字符串对象
     *
     * @param string 字符串
     * @return 解析之后的对象
     */
    public T parse(String string);
}
