package com.melvidor.gps365.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 定位标签（api_tag.php，Gson）：num、mac、name、latlng、typ、status、setting 来自服务器；
 * strength/power/shake/light/sound/signal/startTime/endTime/fence 是 setting 解码后的各项（SettingEncoder）。
 * 全部为字符串，可通过 Intent 传递（Parcelable）。
 */
public class TagInfo implements Parcelable {
    private String num;
    private String mac;
    private String name;
    private String latlng;
    private String typ;
    private String status;
    /** sent as "set" (CommonService.updateTagStatus) and read back under that name */
    @SerializedName("set")
    private String setting;
    private String strength;
    private String power;
    private String shake;
    private String light;
    private String sound;
    private String signal;
    private String startTime;
    private String endTime;
    private String fence;

    public TagInfo() {
    }

    protected TagInfo(Parcel in) {
        num = in.readString();
        mac = in.readString();
        name = in.readString();
        latlng = in.readString();
        typ = in.readString();
        status = in.readString();
        setting = in.readString();
        strength = in.readString();
        power = in.readString();
        shake = in.readString();
        light = in.readString();
        sound = in.readString();
        signal = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        fence = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(num);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(latlng);
        dest.writeString(typ);
        dest.writeString(status);
        dest.writeString(setting);
        dest.writeString(strength);
        dest.writeString(power);
        dest.writeString(shake);
        dest.writeString(light);
        dest.writeString(sound);
        dest.writeString(signal);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(fence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLatlng() { return latlng; }
    public void setLatlng(String latlng) { this.latlng = latlng; }
    public String getTyp() { return typ; }
    public void setTyp(String typ) { this.typ = typ; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getSetting() { return setting; }
    public void setSetting(String setting) { this.setting = setting; }
    public String getStrength() { return strength; }
    public void setStrength(String strength) { this.strength = strength; }
    public String getPower() { return power; }
    public void setPower(String power) { this.power = power; }
    public String getShake() { return shake; }
    public void setShake(String shake) { this.shake = shake; }
    public String getLight() { return light; }
    public void setLight(String light) { this.light = light; }
    public String getSound() { return sound; }
    public void setSound(String sound) { this.sound = sound; }
    public String getSignal() { return signal; }
    public void setSignal(String signal) { this.signal = signal; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getFence() { return fence; }
    public void setFence(String fence) { this.fence = fence; }
}
