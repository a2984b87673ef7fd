/*
 * Plain holder for one stored profile row: the id is fixed at construction and every other column
 * is set and read through paired accessors. ProfileDataSource builds instances from cursor rows
 * with CursorToProfile and reads the getters back to build column values for inserts and updates.
 */
package org.telegram.gps.push.login;

public class Profile {
    /**
     * Row key: it can only be set through the constructor, and ProfileDataSource uses it in the
     * WHERE clause of Update and Delete.
     */
    int id;
    String uid;
    String lastComputed;
    String created;
    String name;
    String surname;
    String mobile;
    String email;
    String password;
    String account;
    /**
     * Kept as an int here, but ProfileDataSource reads it back from the cursor as text through
     * Integer.parseInt, so a null or non-numeric column value throws.
     */
    int setupStage;
    /**
     * Stored in the database as the text "true" or "false" and read back with
     * Boolean.parseBoolean, so any other stored text loads as false.
     */
    boolean allowNotifications;


    public Profile(int id) {
        this.id = id;
    }

    public void SetUID(String uid) {
        this.uid = uid;
    }

    public void SetLastComputed(String lastComputed) {
        this.lastComputed = lastComputed;
    }

    public void SetProfileCreated(String created) {
        this.created = created;
    }

    public void SetName(String name) {
        this.name = name;
    }

    public void SetSurname(String surname) {
        this.surname = surname;
    }

    public void SetMobile(String mobile) {
        this.mobile = mobile;
    }

    public void SetEmail(String email) {
        this.email = email;
    }

    public void SetPassword(String password) {
        this.password = password;
    }

    public void SetAccount(String account) {
        this.account = account;
    }

    public void SetAllowNotifications(boolean allowNotifications) {
        this.allowNotifications = allowNotifications;
    }

    public void SetSetupStage(int setupStage) {
        this.setupStage = setupStage;
    }

    public int GetId() {
        return this.id;
    }

    public String GetUID() {
        return this.uid;
    }

    public String GetLastComputed() {
        return this.lastComputed;
    }

    public String GetProfileCreated() {
        return this.created;
    }

    public String GetName() {
        return this.name;
    }

    public String GetSurname() {
        return this.surname;
    }

    public String GetMobile() {
        return this.mobile;
    }

    public String GetEmail() {
        return this.email;
    }

    public String GetPassword() {
        return this.password;
    }

    public String GetAccount() {
        return this.account;
    }

    public boolean GetAllowNotifications() {
        return this.allowNotifications;
    }

    public int GetSetupStage() {
        return this.setupStage;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, the password included.
        return "Profile [id=" + id + ", uid=" + uid + ", lastComputed=" + lastComputed + ", created=" + created + ", name=" + name +
                ", surname=" + surname + ", mobile=" + mobile + ", email=" + email + ", password=" + password +
                ", account=" + account + ", setupStage=" + setupStage + ", allowNotifications=" + allowNotifications + "]";
    }

}
