/*
 * A serializable inbox message whose identity is its id alone. Both equals and hashCode use only
 * the id, so copies with different read flags count as one entry in sets and list lookups.
 */
package unnamed;

import java.io.Serializable;

/**
 * A message of the passenger's inbox. Messages are the same message when their ids are equal.
 */
public class InboxMessage implements Serializable {
    private String id;
    private String subject;
    private String content;
    private boolean read;
    private String createdDate;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The only mutable field, so marking a message read never changes its equality.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    @Override
    public boolean equals(Object obj) {
        // id must be non-null on the receiver, or this throws NullPointerException; hashCode has
        // the same precondition.
        return obj instanceof InboxMessage && id.equals(((InboxMessage) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
