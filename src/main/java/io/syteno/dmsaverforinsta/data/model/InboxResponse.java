/*
 * Maps the JSON reply for the direct inbox into nested Gson types. The reply holds an Inbox, which
 * holds a list of Threads, and each Thread lists its Users. The Inbox also carries has_older and
 * oldest_cursor, which tell a caller whether older threads exist and give the cursor value the
 * reply reports for them.
 */
package io.syteno.dmsaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InboxResponse extends BaseResponse {

    @SerializedName("inbox")
    private Inbox inbox;

    public Inbox getInbox() { return inbox; };


    public class Inbox{

        /**
         * Primitive boolean, so a reply without has_older reads as false.
         */
        @SerializedName("has_older")
        private boolean hasOlder;

        @SerializedName("oldest_cursor")
        private String oldestCursor;

        @SerializedName("threads")
        private List<Thread> threads;

        public List<Thread> getThreads() {
            return threads;
        }

        public boolean hasOlder() {
            return hasOlder;
        }

        public String getOldestCursor() {
            return oldestCursor;
        }

        public class Thread {

            @SerializedName("thread_id")
            private String id;

            @SerializedName("thread_title")
            private String title;

            /**
             * Each thread carries its own list of Users, read from the users key.
             */
            @SerializedName("users")
            private List<User> users;

            public String getTitle() {
                return title;
            }

            public String getId() {
                return id;
            }

            public List<User> getUsers() {
                return users;
            }

            public class User {

                @SerializedName("full_name")
                private String fullname;

                /**
                 * Boxed Boolean, so this is null when the reply omits the key, unlike hasOlder on
                 * the Inbox.
                 */
                @SerializedName("has_anonymous_profile_picture")
                private Boolean hasAnonymousProfilePicture;

                @SerializedName("profile_pic_url")
                private String profilePicUrl;

                public String getFullname() {
                    return fullname;
                }

                public Boolean getHasAnonymousProfilePicture() {
                    return hasAnonymousProfilePicture;
                }

                public String getProfilePicUrl() {
                    return profilePicUrl;
                }
            }

        }

    }
}
