package com.vk.id;

public final class R {

    public final static class style {

        public final static int VKID_Light_Transparent = 2131558817;
    }
}
