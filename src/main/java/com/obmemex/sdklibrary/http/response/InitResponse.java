/*
 * Maps the init reply: data groups the server clock, a config block, the service contacts, an
 * activity block and the update info. KefuBean is also the base of
 * AccountServiceDataResponse.DataBean, so both replies share one contact shape. UpdateBean is what
 * FloatMenuDataManager.getUpdateData reads, and of it only full's sdk_version decides whether an
 * update badge is shown. All nested types are public static so they can be referenced and extended
 * from other classes.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Reply of the init request. server_time is epoch seconds as a String; update must be present
 * (it may be empty) for init to complete.
 */
public class InitResponse extends BaseResponse {

    /**
     * Null when the reply has no data object, so every nested getter needs a null check first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Kept as text, so it must be parsed to a long before any arithmetic with it.
         */
        private String server_time;
        private Config config;
        /**
         * Same type as the service-contacts reply's data, because that class extends KefuBean.
         */
        private KefuBean kefu;
        private ActivityBean activity;
        private UpdateBean update;

        public String getServer_time() {
            return server_time;
        }

        public void setServer_time(String server_time) {
            this.server_time = server_time;
        }

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public KefuBean getKefu() {
            return kefu;
        }

        public void setKefu(KefuBean kefu) {
            this.kefu = kefu;
        }

        public ActivityBean getActivity() {
            return activity;
        }

        public void setActivity(ActivityBean activity) {
            this.activity = activity;
        }

        public UpdateBean getUpdate() {
            return update;
        }

        public void setUpdate(UpdateBean update) {
            this.update = update;
        }

        /**
         * A field added here also appears in AccountServiceDataResponse.DataBean, which subclasses
         * it without adding members.
         */
        public static class KefuBean {
            private String qq;
            private String weixin;
            private String mail;
            private String phone;

            public String getQq() {
                return qq;
            }

            public void setQq(String qq) {
                this.qq = qq;
            }

            public String getWeixin() {
                return weixin;
            }

            public void setWeixin(String weixin) {
                this.weixin = weixin;
            }

            public String getMail() {
                return mail;
            }

            public void setMail(String mail) {
                this.mail = mail;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }
        }

        public static class ActivityBean {
            /**
             * An int that defaults to 0 when the key is absent.
             */
            private int red_packet;
            private String red_packet_url;

            public int getRed_packet() {
                return red_packet;
            }

            public void setRed_packet(int red_packet) {
                this.red_packet = red_packet;
            }

            public String getRed_packet_url() {
                return red_packet_url;
            }

            public void setRed_packet_url(String red_packet_url) {
                this.red_packet_url = red_packet_url;
            }
        }

        /**
         * Of its three parts, getUpdateData only looks at full; hot and h5 are parsed but not read
         * there.
         */
        public static class UpdateBean {
            /**
             * Its sdk_version, inherited from UpdateRespense, is compared with the "sdk_version"
             * preference: a non-empty value that differs from the stored one, e.g. "2.0" against
             * "", means an update is available.
             */
            private FullBean full;
            /**
             * HotBean declares no fields, so nothing under the hot key is kept.
             */
            private HotBean hot;
            private H5Bean h5;

            public FullBean getFull() {
                return full;
            }

            public void setFull(FullBean full) {
                this.full = full;
            }

            public HotBean getHot() {
                return hot;
            }

            public void setHot(HotBean hot) {
                this.hot = hot;
            }

            public H5Bean getH5() {
                return h5;
            }

            public void setH5(H5Bean h5) {
                this.h5 = h5;
            }

            /**
             * type 2 is a forced update.
             */
            public static class FullBean extends UpdateRespense {
                /**
                 * Defaults to 0 when the key is absent, which is not the forced value 2.
                 */
                private int type;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }

            public static class HotBean {
            }

            /**
             * update_time is epoch milliseconds.
             */
            public static class H5Bean {
                private int type;
                /**
                 * The page address for the h5 update.
                 */
                private String game_url;
                private int new_game_id;
                private long update_time;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getGame_url() {
                    return game_url;
                }

                public void setGame_url(String game_url) {
                    this.game_url = game_url;
                }

                public int getNew_game_id() {
                    return new_game_id;
                }

                public void setNew_game_id(int new_game_id) {
                    this.new_game_id = new_game_id;
                }

                public long getUpdate_time() {
                    return update_time;
                }

                public void setUpdate_time(long update_time) {
                    this.update_time = update_time;
                }
            }
        }
    }
}
