// Stand-in for the RSS library's FeedLoginParams: the login a feed is read with (none when the user is null).
package com.adventnet.rss.reader;

public class FeedLoginParams {

    private String userName;
    private String password;

    public FeedLoginParams(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
