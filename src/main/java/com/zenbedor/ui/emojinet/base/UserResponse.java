/*
 * parseUserJson and parseVipUserJson fill it: arrList from "list", iTotalPage from "totalpage",
 * iTotalNum from "total".
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.UserItem;
import java.io.Serializable;
import java.util.ArrayList;

/** One page of users. */
public class UserResponse implements Serializable {
    public ArrayList<UserItem> arrList = new ArrayList<UserItem>();
    public int iTotalPage;
    public int iTotalNum;
}
