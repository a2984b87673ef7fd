package org.telegram.gps.push.login;

public class Profile {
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
    int setupStage;
    boolean allowNotifications;


    public Profile(int tmp) {
        this.id = tmp;
    }

    public void SetUID(String tmp) {
        this.uid = tmp;
    }

    public void SetLastComputed(String tmp) {
        this.lastComputed = tmp;
    }

    public void SetProfileCreated(String tmp) {
        this.created = tmp;
    }

    public void SetName(String tmp) {
        this.name = tmp;
    }

    public void SetSurname(String tmp) {
        this.surname = tmp;
    }

    public void SetMobile(String tmp) {
        this.mobile = tmp;
    }

    public void SetEmail(String tmp) {
        this.email = tmp;
    }

    public void SetPassword(String tmp) {
        this.password = tmp;
    }

    public void SetAccount(String tmp) {
        this.account = tmp;
    }

    public void SetAllowNotifications(boolean tmp) {
        this.allowNotifications = tmp;
    }

    public void SetSetupStage(int tmp) {
        this.setupStage = tmp;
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
        return "Profile [id=" + id + ", uid=" + uid + ", lastComputed=" + lastComputed + ", created=" + created + ", name=" + name +
                ", surname=" + surname + ", mobile=" + mobile + ", email=" + email + ", password=" + password +
                ", account=" + account + ", setupStage=" + setupStage + ", allowNotifications=" + allowNotifications + "]";
    }

}
