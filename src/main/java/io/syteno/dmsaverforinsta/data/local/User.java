/*
 * Plain entity that UserDao maps to the USER table. id is the local row key; it stays null until
 * the first insert fills it in. The other fields are text columns that may be null.
 */
package io.syteno.dmsaverforinsta.data.local;

/**
 * One signed-in account: the service's user id, its name and picture, and its session cookie.
 */
public class User {

    private Long id;
    private String userId;
    private String username;
    private String userpic;
    /**
     * Kept per account: MainActivity writes it back into CookieManager when switching to this
     * account.
     */
    private String cookie;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
