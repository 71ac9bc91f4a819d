/*
 * Holds one page of an app's comments from a reply; status and msg come from BaseBean, and each
 * comment gives user name, text, score and time.
 */
package com.qualatra.appstore.bean;

import java.util.List;

/**
 * getcomments reply: one page of an app's comments in data.p_data.
 */
public class AppCommentListBean extends BaseBean {

    /**
     * No setters: the fields are filled by matching reply keys to field names, so renaming a field
     * breaks parsing.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Remains null if the reply has no p_data key, so callers need a null check before
         * iterating.
         */
        private List<CommentsDataBean> p_data;

        public List<CommentsDataBean> getP_data() {
            return p_data;
        }

        public static class CommentsDataBean {
            private String user_name;
            private String comment_con;
            /**
             * The score is an int; a missing key leaves it at 0.
             */
            private int comment_score;
            private String comment_time;

            public String getUser_name() {
                return user_name;
            }

            public String getComment_con() {
                return comment_con;
            }

            public int getComment_score() {
                return comment_score;
            }

            public String getComment_time() {
                return comment_time;
            }
        }
    }
}
