/*
 * Gson target for a user-info reply: the user object, with its username and profile picture URL.
 * MainActivity.showUserInfo reads it, and any field missing from the JSON stays null.
 */
package io.syteno.dmsaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends BaseResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

    public class User {

        @SerializedName("username")
        private String username;

        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getUsername() {
            return username;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
