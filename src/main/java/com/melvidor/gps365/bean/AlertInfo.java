/*
 * Builds an alert from a JSON object, storing the timestamp, device id and message as strings,
 * with empty or missing values stored as null. A non-null updatetime is parsed as UTC into date,
 * then setDate derives sqlDateFormat from it. If parsing fails, date and sqlDateFormat both stay
 * null.
 */
package com.melvidor.gps365.bean;

import com.melvidor.gps365.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AlertInfo {

    public String updatetime=null;
    public Date date=null;
    public String msg=null;
    public String imei=null;

    public String sqlDateFormat=null;

    public AlertInfo(JSONObject jsonObject)
    {

        try {

            String temp = jsonObject.optString("updatetime","");

            // optString with an empty default plus this check makes a missing key and an empty
            // value give the same null result.
            this.updatetime =temp.isEmpty()?null:temp;
            temp= jsonObject.optString("imei","");
            this.imei=temp.isEmpty()?null:temp;

            temp= jsonObject.optString("msg","");
            this.msg=temp.isEmpty()?null:temp;


            if  (this.updatetime!=null)
            {

                SimpleDateFormat idf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                try {
                    // The text carries no zone, so it is read as UTC; "2020-01-01 10:00:00"
                    // becomes that instant in UTC.
                    idf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    this.date =idf.parse(updatetime);
                    setDate();

                } catch (Exception e) {
                    // On a parse failure the stack trace is printed and construction continues,
                    // leaving date and sqlDateFormat null.
                    e.printStackTrace();
                }





            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDate()
    {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.ENGLISH);


            // Needs date to be set first; the constructor calls this only after a successful
            // parse.
            sqlDateFormat = DateUtil.getUTCDateInUrlFormat("yyyy-MM-dd HH:mm:ss",this.date);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getSqlDateFormat() {
        return this.sqlDateFormat;
    }


}
