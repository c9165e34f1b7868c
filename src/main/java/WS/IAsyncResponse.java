package WS;

/**
 * Callbacks of a web service task to the screen that started it.
 */
public interface IAsyncResponse<T> {
    void done(T objResult);

    void fail(String message);

    /**
     * Runs before the task; the task checks the connection only when this returns true.
     */
    Boolean preExecute();

    void postExecute();

    /**
     * The server requires a newer version of the app.
     */
    void goToUpdateApp();
}
