package co.valmera.app.ui.base;

/**
 * A request's state as a screen observes it: loading, its data, or its error.
 */
public class Resource<T> {

    private final ResourceStatus status;
    private final T data;
    private final Throwable error;

    public Resource(ResourceStatus status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(ResourceStatus.LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(ResourceStatus.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(Throwable error) {
        return new Resource<>(ResourceStatus.ERROR, null, error);
    }

    public ResourceStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return status == ResourceStatus.SUCCESS;
    }

    // Sign-up: what the screen is to do next with a finished step

    private Object action;

    public Resource<T> withAction(Object action) {
        this.action = action;
        return this;
    }

    public Object getAction() {
        return action;
    }
}
