package com.quarovo.RichGL;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040007;
        public static final int home_bg=0x7f040008;
        public static final int integral_color=0x7f040005;
        public static final int key_color=0x7f040004;
        public static final int list_color1=0x7f040001;
        public static final int list_color2=0x7f040002;
        public static final int name_color=0x7f040003;
        public static final int size_color=0x7f040006;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int game_list_selector=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int info=0x7f020002;
        public static final int richgl=0x7f020003;
    }
    public static final class id {
        public static final int ListView01=0x7f060001;
        public static final int LogText=0x7f06000b;
        public static final int NoSendingLog=0x7f06000d;
        public static final int SendLog=0x7f06000c;
        public static final int cancel=0x7f060003;
        public static final int exit=0x7f060002;
        public static final int gameIcon=0x7f060004;
        public static final int gameName=0x7f060007;
        public static final int gameSize=0x7f060008;
        public static final int gameTag=0x7f060009;
        public static final int guess=0x7f060000;
        public static final int linearLayout1=0x7f060005;
        public static final int relativeLayout1=0x7f060006;
        public static final int scrollView1=0x7f06000a;
        public static final int videoview=0x7f06000e;
    }
    public static final class layout {
        public static final int home=0x7f030000;
        public static final int list_item=0x7f030001;
        public static final int log=0x7f030002;
        public static final int main=0x7f030003;
        public static final int videoplay=0x7f030004;
    }
    public static final class string {
        public static final int Cancel=0x7f05000b;
        public static final int Ensure=0x7f05000a;
        public static final int app_name=0x7f05000c;
        public static final int back_game=0x7f050002;
        public static final int confirm_install=0x7f050008;
        public static final int confirm_install_hint=0x7f050006;
        public static final int confirm_reinstall=0x7f050009;
        public static final int confirm_reinstall_hint=0x7f050007;
        public static final int fullscreen=0x7f050003;
        public static final int quit_game=0x7f050001;
        public static final int quit_game_title=0x7f050000;
        public static final int sefladjust=0x7f050004;
        public static final int update=0x7f050005;
    }
}
