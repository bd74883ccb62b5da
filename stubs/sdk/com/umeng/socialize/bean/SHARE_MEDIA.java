// Stand-in for Umeng share (com.umeng.socialize): the share targets the app names; sharing itself goes to the system share sheet (umengkit.UmengShare).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
