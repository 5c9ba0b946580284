package com.vk.id.network;

public final class R {

    public final static class raw {

        public final static int vkid_cacerts_pins;

        static {
            vkid_cacerts_pins = 2131886087;
        }
    }
}
