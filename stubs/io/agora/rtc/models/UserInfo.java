// Stand-in for io.agora.rtc.models.UserInfo (Agora RTC SDK 3.x): a user's account and the uid the service gave it.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }
}
