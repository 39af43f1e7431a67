/*
 * Holds one page of the article list under the shared state/msg head from BaseResponse: an outer
 * wrapper with the page count and a nested list of entries. FloatMenuDataManager.getNotifyData
 * copies each entry into a NotifyInfo row. The accessor names follow the reply's keys
 * (short_title, publish_time), so renaming a getter/setter pair changes which key a name-based
 * parser such as fastjson fills.
 */
package com.obmemex.sdklibrary.http.response;

import java.util.List;

/**
 * One page of articles (notices or service questions). isstrong is an int as a String, color a
 * "#rrggbb" string or empty; publish_time is epoch seconds.
 */
public class AccountNotifyListResponse extends BaseResponse {

    /**
     * Null when the reply carries no data object; getNotifyData treats a null wrapper as a failed
     * request.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {
        /**
         * Total number of pages; it stays 0 when the key is missing.
         */
        private int pagecount;
        /**
         * May be null, in which case getNotifyData stores nothing but still refreshes the unread
         * state.
         */
        private List<DataBean> data;

        public int getPagecount() {
            return pagecount;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            /**
             * Used as the notice key, so an id already in the notice store is skipped rather than
             * inserted again.
             */
            private int id;
            private String title;
            private String short_title;
            private String url;
            /**
             * Converted with Integer.parseInt when non-empty, e.g. "1" gives 1 and "" gives 0; any
             * non-numeric text throws NumberFormatException.
             */
            private String isstrong;
            private String color;
            private long publish_time;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getShort_title() {
                return short_title;
            }

            public void setShort_title(String short_title) {
                this.short_title = short_title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getIsstrong() {
                return isstrong;
            }

            public void setIsstrong(String isstrong) {
                this.isstrong = isstrong;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public long getPublish_time() {
                return publish_time;
            }

            public void setPublish_time(long publish_time) {
                this.publish_time = publish_time;
            }
        }
    }
}
