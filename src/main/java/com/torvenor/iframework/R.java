package com.torvenor.iframework;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int cornerRadius=0x7f010027;
    }
    public static final class layout {
        public static final int main=0x7f030031;
    }
    public static final class string {
        public static final int app_name=0x7f050087;
        public static final int hello=0x7f05008e;
    }
    public static final class styleable {
        public static final int[] RoundedCornerImageView = {
            0x7f010027
        };
        public static final int RoundedCornerImageView_cornerRadius = 0;
    }
}
