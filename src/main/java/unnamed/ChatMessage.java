/*
 * Represents a booking's chat message whose identity is its id alone. Because equals and hashCode
 * both use only id, two objects with the same id but different text or status match in sets, maps
 * and list lookups. Only status can change after construction, for example from 2 (sending) to 1
 * (sent).
 */
package unnamed;

/**
 * A chat message of a booking. status: 1 sent, 2 sending, anything else failed. Messages are the
 * same message when their ids are equal.
 */
public class ChatMessage {
    private String id;
    private boolean sender;
    private String message;
    private String time;
    private int status;
    private String bookId;

    /**
     * bookId is not set by this constructor and stays null unless it is filled some other way.
     */
    public ChatMessage(String id, boolean isSender, String message, String time, int status) {
        this.id = id;
        this.sender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public boolean equals(Object obj) {
        // A null id throws NullPointerException here and in hashCode.
        return obj instanceof ChatMessage && id.equals(((ChatMessage) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
