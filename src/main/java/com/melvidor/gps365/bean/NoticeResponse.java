package com.melvidor.gps365.bean;

import java.io.Serializable;
import java.util.List;

/**
 * notice.php 返回的公告：result 含 id、起止时间、类型和各语言内容。
 */
public class NoticeResponse implements Serializable {
    private ResultDTO result;

    public ResultDTO getResult() {
        return result;
    }

    public static class ResultDTO implements Serializable {
        private String id;
        private String starttime;
        private String endtime;
        private String type;
        private List<MsgDTO> msg;

        public String getId() { return id; }
        public String getStarttime() { return starttime; }
        public String getEndtime() { return endtime; }
        public String getType() { return type; }
        public List<MsgDTO> getMsg() { return msg; }

        public static class MsgDTO implements Serializable {
            private String chi;
            private String chs;
            private String fr;
            private String es;
            private String eng;

            public String getChi() { return chi; }
            public String getChs() { return chs; }
            public String getFr() { return fr; }
            public String getEs() { return es; }
            public String getEng() { return eng; }
        }
    }
}
