package app.http;

/**
 * Outcome of one dispatched request: the parsed data, or the exception that stopped it.
 */
public interface CallResult<T> {

    /**
     * 获取异常。
     * @return 可能为null
     */
    Exception getException();

    /**
     * 当本次请求成功时返回true，否则false。
     */
    boolean isSuccessful();

    /**
     * 获取响应结果。
     */
    T get();

}
