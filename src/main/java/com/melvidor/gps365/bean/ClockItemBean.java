package com.melvidor.gps365.bean;

/**
 * 闹钟列表一行：时间、总开关(T)和周一到周日(R1..R7)的勾选状态。
 */
public class ClockItemBean {
    private String time;
    private Boolean isTCheck;
    private Boolean isR1Check, isR2Check, isR3Check, isR4Check, isR5Check, isR6Check, isR7Check;

    public ClockItemBean() {
    }

    public ClockItemBean(String time, Boolean isTCheck, Boolean isR1Check, Boolean isR2Check, Boolean isR3Check,
                         Boolean isR4Check, Boolean isR5Check, Boolean isR6Check, Boolean isR7Check) {
        this.time = time;
        this.isTCheck = isTCheck;
        this.isR1Check = isR1Check;
        this.isR2Check = isR2Check;
        this.isR3Check = isR3Check;
        this.isR4Check = isR4Check;
        this.isR5Check = isR5Check;
        this.isR6Check = isR6Check;
        this.isR7Check = isR7Check;
    }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public Boolean getIsTCheck() { return isTCheck; }
    public void setIsTCheck(Boolean b) { isTCheck = b; }
    public Boolean getIsR1Check() { return isR1Check; }
    public void setIsR1Check(Boolean b) { isR1Check = b; }
    public Boolean getIsR2Check() { return isR2Check; }
    public void setIsR2Check(Boolean b) { isR2Check = b; }
    public Boolean getIsR3Check() { return isR3Check; }
    public void setIsR3Check(Boolean b) { isR3Check = b; }
    public Boolean getIsR4Check() { return isR4Check; }
    public void setIsR4Check(Boolean b) { isR4Check = b; }
    public Boolean getIsR5Check() { return isR5Check; }
    public void setIsR5Check(Boolean b) { isR5Check = b; }
    public Boolean getIsR6Check() { return isR6Check; }
    public void setIsR6Check(Boolean b) { isR6Check = b; }
    public Boolean getIsR7Check() { return isR7Check; }
    public void setIsR7Check(Boolean b) { isR7Check = b; }
}
