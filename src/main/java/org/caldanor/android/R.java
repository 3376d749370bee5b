package org.caldanor.android;

public final class R {

    public static final class drawable {
        public static final int download = 2130837649;
        public static final int download_1 = 2130837650;
        public static final int download_10 = 2130837651;
        public static final int download_11 = 2130837652;
        public static final int download_12 = 2130837653;
        public static final int download_13 = 2130837654;
        public static final int download_14 = 2130837655;
        public static final int download_15 = 2130837656;
        public static final int download_16 = 2130837657;
        public static final int download_17 = 2130837658;
        public static final int download_2 = 2130837659;
        public static final int download_3 = 2130837660;
        public static final int download_4 = 2130837661;
        public static final int download_5 = 2130837662;
        public static final int download_6 = 2130837663;
        public static final int download_7 = 2130837664;
        public static final int download_8 = 2130837665;
        public static final int download_9 = 2130837666;
        public static final int ic_launcher = 2130837682;
    }

    public static final class layout {
        public static final int download_notify_content = 2130903093;
    }

    public static final class id {
        public static final int download_notify_progress_bar = 2131361954;
        public static final int download_notify_iv = 2131361955;
        public static final int download_notify_tv = 2131361956;
    }

    public static final class string {
        public static final int app_name = 2131230735;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296258;
        public static final int AppTheme = 2131296259;
    }
}
