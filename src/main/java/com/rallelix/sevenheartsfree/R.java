package com.rallelix.sevenheartsfree;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_down=0x7f020000;
        public static final int button_max_down=0x7f020001;
        public static final int button_max_up=0x7f020002;
        public static final int button_minus_down=0x7f020003;
        public static final int button_minus_up=0x7f020004;
        public static final int button_one_down=0x7f020005;
        public static final int button_one_up=0x7f020006;
        public static final int button_plus_down=0x7f020007;
        public static final int button_plus_up=0x7f020008;
        public static final int button_up=0x7f020009;
        public static final int cabinet=0x7f02000a;
        public static final int digits=0x7f02000b;
        public static final int display=0x7f02000c;
        public static final int heart_blue=0x7f02000d;
        public static final int heart_red=0x7f02000e;
        public static final int heart_yellow=0x7f02000f;
        public static final int launcher=0x7f020010;
        public static final int lights=0x7f020011;
        public static final int machine=0x7f020012;
        public static final int payout=0x7f020013;
        public static final int seven_blue=0x7f020014;
        public static final int seven_green=0x7f020015;
        public static final int seven_red=0x7f020016;
        public static final int sevenhearts=0x7f020017;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
