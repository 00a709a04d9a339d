package com.talrezo.site1253722322;

/**
 * 自动生成的类，请不要手工编辑
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color1=0x7f040000;
        public static final int color2=0x7f040001;
    }
    public static final class drawable {
        public static final int btnselector=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_toolbar_back=0x7f020002;
        public static final int ic_toolbar_back_disable=0x7f020003;
        public static final int ic_toolbar_forward=0x7f020004;
        public static final int ic_toolbar_forward_disable=0x7f020005;
        public static final int ic_toolbar_fresh=0x7f020006;
        public static final int ic_toolbar_home=0x7f020007;
        public static final int loading_bg=0x7f020008;
        public static final int progress_bar_states=0x7f020009;
    }
    public static final class id {
        public static final int iback=0x7f070002;
        public static final int iforward=0x7f070003;
        public static final int ifresh=0x7f070005;
        public static final int ihome=0x7f070004;
        public static final int pb=0x7f070000;
        public static final int web=0x7f070001;
    }
    public static final class layout {
        public static final int activity_loading=0x7f030000;
        public static final int activity_web=0x7f030001;
    }
    public static final class string {
        public static final int app_id=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int exit_info_message=0x7f050004;
        public static final int purl=0x7f050005;
        public static final int set_checkversion=0x7f050006;
        public static final int title_cancle=0x7f050008;
        public static final int title_sure=0x7f050007;
        public static final int umeng_flag=0x7f050001;
        public static final int web_url=0x7f050002;
        public static final int info_title=0x7f050009;
        public static final int no_net=0x7f05000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
