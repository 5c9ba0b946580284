package com.vk.id.tracking.tracer;

public final class R {

    public final static class string {

        public final static int tracer_mapping_uuid = 2131493243;
    }
}
