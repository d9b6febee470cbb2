/*
 * Maps the JSON reply for one direct thread into nested Gson types. A Thread holds a list of
 * Items, an Item may carry Media, and Media offers image candidates and video versions, each with
 * a URL and its pixel size. The thread also exposes its oldest cursor and whether older items
 * exist, for paging backwards.
 */
package io.syteno.dmsaverforinsta.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadResponse extends BaseResponse {

    @SerializedName("thread")
    private Thread thread;

    public Thread getThread() { return  thread; }

    public class Thread{

        /**
         * The JSON key oldest_cursor lands in a field named cursor, so getCursor returns that
         * oldest cursor.
         */
        @SerializedName("oldest_cursor")
        private String cursor;

        /**
         * Boxed, so hasOlder() returns null when the key is missing, and unboxing that result into
         * a boolean would throw a NullPointerException.
         */
        @SerializedName("has_older")
        private Boolean hasOlder;

        @SerializedName("items")
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public String getCursor() {
            return cursor;
        }

        public Boolean hasOlder() {
            return hasOlder;
        }

        public class Item{

            @SerializedName("media")
            private Media media;

            /**
             * Raw item_type string from the reply; media is filled only when the JSON carries a
             * media object, otherwise getMedia returns null.
             */
            @SerializedName("item_type")
            private String type;

            public String getType() {
                return type;
            }

            public Media getMedia() {
                return media;
            }

            public class Media{

                @SerializedName("image_versions2")
                private ImageVersions2 imageVersions2;

                /**
                 * int field, so a missing media_type reads as 0.
                 */
                @SerializedName("media_type")
                private int type;

                @SerializedName("video_versions")
                private List<VideoVersions> videoVersions;

                public int getType() {
                    return type;
                }

                public ImageVersions2 getImageVersions2() {
                    return imageVersions2;
                }

                public List<VideoVersions> getVideoVersions() {
                    return videoVersions;
                }

                /**
                 * No SerializedName here or in Candidate, so Gson matches the JSON keys height,
                 * url and width to the field names exactly as written.
                 */
                public class VideoVersions {

                    private int height;
                    private String url;
                    private int width;

                    public String getUrl() {
                        return url;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public int getHeight() {
                        return height;
                    }
                }

                public class ImageVersions2{

                    /**
                     * List of the offered image sizes; each Candidate pairs a URL with its width
                     * and height.
                     */
                    @SerializedName("candidates")
                    private List<Candidate> candidates;

                    public List<Candidate> getCandidates() {
                        return candidates;
                    }

                    public class Candidate{

                        private int height;
                        private String url;
                        private int width;


                        public String getUrl() {
                            return url;
                        }

                        public int getWidth() {
                            return width;
                        }

                        public int getHeight() {
                            return height;
                        }

                    }

                }

            }

        }

    }

}
