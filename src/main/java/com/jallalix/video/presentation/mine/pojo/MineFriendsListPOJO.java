/*
 * Holds one page of friends: the users in list and the paging metadata in meta.
 */
package com.jallalix.video.presentation.mine.pojo;

import netlib.model.POJO.ApiListMetaPOJO;
import com.jallalix.video.common.pojo.UserPOJO;

import java.util.ArrayList;

/**
 * 好友列表协议
 */
public class MineFriendsListPOJO {
    public ArrayList<UserPOJO> list;
    public ApiListMetaPOJO meta;
}
