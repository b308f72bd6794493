/*
 * Holds a SIM card status reply: a result code and message, a numeric balance, one card record
 * (CardmsgDTO) and a list of package records (PackagemsgDTO). All three types are plain mutable
 * holders with getters and setters and no checks, so any field can be null or zero until it is
 * filled. Nothing here parses the date-like strings or relates the package counts to one another.
 * Callers that need those checks must do them themselves.
 */
package com.melvidor.gps365.bean;

import java.util.List;

public class SimCardResponse {

    /**
     * A primitive double, so an unset balance reads as 0.0 rather than null. Callers cannot tell a
     * missing balance from a zero balance.
     */
    private double balanceamount;
    private CardmsgDTO cardmsg;
    /**
     * Null until set, so callers must handle both a null list and an empty list.
     */
    private List<PackagemsgDTO> packagemsg;
    private String resultmsg;
    /**
     * Kept as a String, so any check against it is a string comparison. For example, "0" and "00"
     * are not equal.
     */
    private String resultcode;

    public List<PackagemsgDTO> getPackagemsg() {
        return packagemsg;
    }

    public void setPackagemsg(List<PackagemsgDTO> packagemsg) {
        this.packagemsg = packagemsg;
    }

    public CardmsgDTO getCardmsg() {
        return cardmsg;
    }

    public void setCardmsg(CardmsgDTO cardmsg) {
        this.cardmsg = cardmsg;
    }

    public double getBalanceamount() {
        return balanceamount;
    }

    public void setBalanceamount(double balanceamount) {
        this.balanceamount = balanceamount;
    }

    public String getResultmsg() {
        return resultmsg;
    }

    public void setResultmsg(String resultmsg) {
        this.resultmsg = resultmsg;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declarations, with packagemsg first. The
        // list prints each PackagemsgDTO through its own toString. cardmsg prints in Object's
        // default class-and-hash form, because CardmsgDTO declares no toString.
        return "SimCardResponse{" +
                "packagemsg=" + packagemsg +
                ", cardmsg=" + cardmsg +
                ", balanceamount=" + balanceamount +
                ", resultmsg='" + resultmsg + '\'' +
                ", resultcode='" + resultcode + '\'' +
                '}';
    }

    /**
     * One package record, reachable only through the packagemsg list of a SimCardResponse.
     */
    public static class PackagemsgDTO {

        /**
         * The three counts are primitive ints that default to 0. Nothing here ties used to total
         * or derives allowance from either.
         */
        private int total;
        private int used;
        private int allowance;
        private String ptype;
        /**
         * Both times stay raw strings; no format is parsed or checked here.
         */
        private String enabletime;
        private String failuretime;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getUsed() {
            return used;
        }

        public void setUsed(int used) {
            this.used = used;
        }

        public int getAllowance() {
            return allowance;
        }

        public void setAllowance(int allowance) {
            this.allowance = allowance;
        }

        public String getPtype() {
            return ptype;
        }

        public void setPtype(String ptype) {
            this.ptype = ptype;
        }

        public String getEnabletime() {
            return enabletime;
        }

        public void setEnabletime(String enabletime) {
            this.enabletime = enabletime;
        }

        public String getFailuretime() {
            return failuretime;
        }

        public void setFailuretime(String failuretime) {
            this.failuretime = failuretime;
        }

        @Override
        public String toString() {
            return "PackagemsgDTO{" +
                    "total=" + total +
                    ", used=" + used +
                    ", allowance=" + allowance +
                    ", ptype='" + ptype + '\'' +
                    ", enabletime='" + enabletime + '\'' +
                    ", failuretime='" + failuretime + '\'' +
                    '}';
        }
    }

    /**
     * One card record with fifteen fields, all strings except cardaccount. Unlike the other two
     * types, it declares no toString.
     */
    public static class CardmsgDTO {

        private String cardno;
        private String iccid;
        /**
         * The underscore in order_id carries into getOrder_id and setOrder_id, so renaming the
         * field means renaming those accessors as well.
         */
        private String order_id;
        private String operatortype;
        /**
         * status and activestatus are separate fields, and nothing here keeps them consistent with
         * each other.
         */
        private String status;
        /**
         * The date-like fields are kept as unparsed strings; no format or ordering between them is
         * checked.
         */
        private String saledate;
        private String validdate;
        private String activationdate;
        private String peractivationdate;
        /**
         * The only non-String field in the card record. It defaults to 0 when unset.
         */
        private int cardaccount;
        private String activestatus;
        private String imsi;
        private String silentdateendtime;
        private String operatortypecode;
        private String poolno;

        public String getCardno() {
            return cardno;
        }

        public void setCardno(String cardno) {
            this.cardno = cardno;
        }

        public String getIccid() {
            return iccid;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getOperatortype() {
            return operatortype;
        }

        public void setOperatortype(String operatortype) {
            this.operatortype = operatortype;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSaledate() {
            return saledate;
        }

        public void setSaledate(String saledate) {
            this.saledate = saledate;
        }

        public String getValiddate() {
            return validdate;
        }

        public void setValiddate(String validdate) {
            this.validdate = validdate;
        }

        public String getActivationdate() {
            return activationdate;
        }

        public void setActivationdate(String activationdate) {
            this.activationdate = activationdate;
        }

        public String getPeractivationdate() {
            return peractivationdate;
        }

        public void setPeractivationdate(String peractivationdate) {
            this.peractivationdate = peractivationdate;
        }

        public int getCardaccount() {
            return cardaccount;
        }

        public void setCardaccount(int cardaccount) {
            this.cardaccount = cardaccount;
        }

        public String getActivestatus() {
            return activestatus;
        }

        public void setActivestatus(String activestatus) {
            this.activestatus = activestatus;
        }

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public String getSilentdateendtime() {
            return silentdateendtime;
        }

        public void setSilentdateendtime(String silentdateendtime) {
            this.silentdateendtime = silentdateendtime;
        }

        public String getOperatortypecode() {
            return operatortypecode;
        }

        public void setOperatortypecode(String operatortypecode) {
            this.operatortypecode = operatortypecode;
        }

        public String getPoolno() {
            return poolno;
        }

        public void setPoolno(String poolno) {
            this.poolno = poolno;
        }
    }
}
