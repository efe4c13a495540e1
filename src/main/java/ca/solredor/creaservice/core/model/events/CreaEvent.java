package ca.solredor.creaservice.core.model.events;

/**
 * Base of the events posted on the EventBus: an optional payload, a result code and a message.
 */
public class CreaEvent<T> {

    private T data;
    private int code;
    private String message;

    public CreaEvent(T data, int code, String message) {
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public CreaEvent(int code, String message) {
        this(null, code, message);
    }

    public CreaEvent(T data) {
        this(data, 0, null);
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
