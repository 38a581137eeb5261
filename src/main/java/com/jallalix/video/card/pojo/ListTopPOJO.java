package com.jallalix.video.card.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;

public class ListTopPOJO extends CardPOJO {

    public UniversalImagePOJO cover;
}
