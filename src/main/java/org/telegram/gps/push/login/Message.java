/*
 * A plain holder for one stored message: its id, text, creation date and read flag. It has getters
 * and setters and makes no checks. The fields are package-private, so classes in this package can
 * also set them directly.
 */
package org.telegram.gps.push.login;

import java.util.Date;

public class Message {
    long id;
    String body;
    Date dateCreated;
    boolean read;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
