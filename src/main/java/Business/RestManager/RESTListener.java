/*
 * Generic callback that receives a single result value of type T.
 */
package Business.RestManager;

public interface RESTListener<T> {

    void OnResult(T value);
}
