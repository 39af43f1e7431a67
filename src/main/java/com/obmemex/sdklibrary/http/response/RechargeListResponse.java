/*
 * Maps one page of the recharge log: the outer wrapper holds the page count and a list of entries,
 * each with amount, payment type and time as strings. Nothing here converts or checks them, so
 * every numeric use needs parsing first.
 */
package com.obmemex.sdklibrary.http.response;

import java.util.List;

/**
 * One page of the recharge log. pay_time is epoch seconds as a String.
 */
public class RechargeListResponse extends BaseResponse {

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
         * May be null on an empty page, so iterate only after a null check.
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
             * Text, so convert it before adding up amounts or comparing them.
             */
            private String money;
            private String pay_type;
            /**
             * Parse to a long and multiply by 1000 for a millisecond clock, e.g. 1000 seconds
             * becomes 1000000 ms.
             */
            private String pay_time;

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getPay_type() {
                return pay_type;
            }

            public void setPay_type(String pay_type) {
                this.pay_type = pay_type;
            }

            public String getPay_time() {
                return pay_time;
            }

            public void setPay_time(String pay_time) {
                this.pay_time = pay_time;
            }
        }
    }
}
