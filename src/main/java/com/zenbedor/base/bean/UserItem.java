package com.zenbedor.base.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A user. followstauts is 1 when the current user follows this one; stat != 0 means banned until
 * forbdeadline; admintype 1..3 are the admin ranks; score is the user's "肉肉"; regtime
 * ("yyyy-MM-dd HH:mm:ss") is when the account was made.
 */
public class UserItem implements Serializable {
    public int id;
    public String name;
    public String upic;
    public String phone;
    public int loginType;
    public int admintype;
    public boolean bvip;
    public String vipdeadline;
    public int fannum;
    public int follownum;
    public int followstauts;
    public int stat;
    public String forbdeadline;
    public int score;
    public int mPicLike;
    public String regtime;

    /** Days since the account was made ("腐龄"); 0 when unknown. */
    public int getFuDay() {
        if (regtime == null || regtime.length() < 10) {
            return 0;
        }
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(regtime.substring(0, 10)).getTime();
            long days = (System.currentTimeMillis() - t) / (24L * 3600 * 1000);
            return days > 0 ? (int) days : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getFuTime() {
        return getFuDay() + "天";
    }

    public String getScoreStauts() {
        return score + "个";
    }
}
