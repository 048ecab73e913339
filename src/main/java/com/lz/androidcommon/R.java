package com.lz.androidcommon;

public final class R {
    public static final class attr {
        public static final int border_color = 0x7f010008;
        public static final int border_width = 0x7f010007;
        public static final int max = 0x7f01001f;
        public static final int numberProgressBarStyle = 0x7f01003b;
        public static final int progress = 0x7f01001e;
        public static final int progress_reached_bar_height = 0x7f010022;
        public static final int progress_reached_color = 0x7f010021;
        public static final int progress_text_color = 0x7f010025;
        public static final int progress_text_offset = 0x7f010026;
        public static final int progress_text_size = 0x7f010024;
        public static final int progress_text_visibility = 0x7f010027;
        public static final int progress_unreached_bar_height = 0x7f010023;
        public static final int progress_unreached_color = 0x7f010020;
    }
    public static final class color {
        public static final int holo_blue_dark = 0x7f080031;
        public static final int holo_blue_light = 0x7f080032;
        public static final int holo_green_dark = 0x7f080033;
        public static final int holo_green_light = 0x7f080034;
        public static final int webview_bar = 0x7f08005f;
    }
    public static final class drawable {
        public static final int ic_wifi_connection = 0x7f0200df;
        /**
         * <p>浏览小控件里面的返回按钮</p>
         */
        public static final int mini_webview_back = 0x7f020120;
        /**
         * <p>浏览小控件里面的返回按钮不可用状态</p>
         */
        public static final int mini_webview_back_disable = 0x7f020121;
        /**
         * <p>浏览小控件里面的默认浏览器打开按钮</p>
         */
        public static final int mini_webview_browser = 0x7f020122;
        /**
         * <p>浏览小控件里面的默认浏览器打开不可用状态</p>
         */
        public static final int mini_webview_browser_disable = 0x7f020123;
        /**
         * <p>浏览小控件里面的前进按钮</p>
         */
        public static final int mini_webview_forward = 0x7f020124;
        /**
         * <p>浏览小控件里面的前进按钮不可用状态</p>
         */
        public static final int mini_webview_forward_disable = 0x7f020125;
        /**
         * <p>浏览小控件里面的刷新按钮</p>
         */
        public static final int mini_webview_refresh = 0x7f020126;
        /**
         * <p>浏览小控件里面的刷新按钮点击状态</p>
         */
        public static final int mini_webview_refresh_click = 0x7f020127;
        public static final int more_icon_browser = 0x7f020128;
        public static final int webview_back_selector = 0x7f0201bb;
        public static final int webview_browser_selector = 0x7f0201bc;
        public static final int webview_forward_selector = 0x7f0201bd;
        public static final int webview_refresh_selector = 0x7f0201be;
    }
    public static final class id {
        public static final int invisible = 0x7f090006;
        public static final int visible = 0x7f090005;
        /**
         * 后退
         */
        public static final int iv_webview_back = 0x7f0901d1;
        /**
         * 在浏览器中打开
         */
        public static final int iv_webview_browser = 0x7f0901d4;
        public static final int iv_webview_forward = 0x7f0901d3;
        public static final int iv_webview_refresh = 0x7f0901d2;
        public static final int ll_nonet = 0x7f0901b9;
        public static final int pb_loading = 0x7f0900a3;
        public static final int rl_loading = 0x7f0900e9;
        public static final int tv_content = 0x7f0900ea;
        /**
         * 重新刷新
         */
        public static final int tv_reload = 0x7f0901ba;
        public static final int webview_toolbar = 0x7f0901bb;
        public static final int wv_content = 0x7f0901b8;
    }
    public static final class layout {
        public static final int dialog_loading = 0x7f030033;
        public static final int view_custom_webview = 0x7f03007c;
        /**
         * <p>带返回前进，刷新，在默认浏览器中打开的WebView</p>
         */
        public static final int view_webviewbar = 0x7f030087;
    }
    public static final class string {
        public static final int app_name = 0x7f0c002a;
        public static final int can_not_open_webpage = 0x7f0c0049;
        public static final int loading = 0x7f0c00ec;
        public static final int reload = 0x7f0c01a9;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
        public static final int NumberProgressBar_Beauty_Red = 0x7f0d0008;
        public static final int NumberProgressBar_Default = 0x7f0d0009;
        public static final int NumberProgressBar_Funny_Orange = 0x7f0d000a;
        public static final int NumberProgressBar_Grace_Yellow = 0x7f0d000b;
        public static final int NumberProgressBar_Passing_Green = 0x7f0d000c;
        public static final int NumberProgressBar_Relax_Blue = 0x7f0d000d;
        public static final int NumberProgressBar_Twinkle_Night = 0x7f0d000e;
        public static final int NumberProgressBar_Warning_Red = 0x7f0d000f;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a CircleImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CircleImageView_border_color com.lz.androidcommon:border_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircleImageView_border_width com.lz.androidcommon:border_width}</code></td><td></td></tr>
         * </table>
         * @see #CircleImageView_border_color
         * @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010007, 0x7f010008
        };
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#border_color}
         * attribute's value can be found in the {@link #CircleImageView} array.
         * @attr name com.lz.androidcommon:border_color
         */
        public static final int CircleImageView_border_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#border_width}
         * attribute's value can be found in the {@link #CircleImageView} array.
         * @attr name com.lz.androidcommon:border_width
         */
        public static final int CircleImageView_border_width = 0;
        /**
         * Attributes that can be used with a NumberProgressBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NumberProgressBar_max com.lz.androidcommon:max}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress com.lz.androidcommon:progress}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_reached_bar_height com.lz.androidcommon:progress_reached_bar_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_reached_color com.lz.androidcommon:progress_reached_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_text_color com.lz.androidcommon:progress_text_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_text_offset com.lz.androidcommon:progress_text_offset}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_text_size com.lz.androidcommon:progress_text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_text_visibility com.lz.androidcommon:progress_text_visibility}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_unreached_bar_height com.lz.androidcommon:progress_unreached_bar_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #NumberProgressBar_progress_unreached_color com.lz.androidcommon:progress_unreached_color}</code></td><td></td></tr>
         * </table>
         * @see #NumberProgressBar_max
         * @see #NumberProgressBar_progress
         * @see #NumberProgressBar_progress_reached_bar_height
         * @see #NumberProgressBar_progress_reached_color
         * @see #NumberProgressBar_progress_text_color
         * @see #NumberProgressBar_progress_text_offset
         * @see #NumberProgressBar_progress_text_size
         * @see #NumberProgressBar_progress_text_visibility
         * @see #NumberProgressBar_progress_unreached_bar_height
         * @see #NumberProgressBar_progress_unreached_color
         */
        public static final int[] NumberProgressBar = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027
        };
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#max}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:max
         */
        public static final int NumberProgressBar_max = 1;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress
         */
        public static final int NumberProgressBar_progress = 0;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_reached_bar_height}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_reached_bar_height
         */
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_reached_color}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_reached_color
         */
        public static final int NumberProgressBar_progress_reached_color = 3;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_text_color}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_text_color
         */
        public static final int NumberProgressBar_progress_text_color = 7;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_text_offset}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_text_offset
         */
        public static final int NumberProgressBar_progress_text_offset = 8;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_text_size}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_text_size
         */
        public static final int NumberProgressBar_progress_text_size = 6;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_text_visibility}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_text_visibility
         */
        public static final int NumberProgressBar_progress_text_visibility = 9;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_unreached_bar_height}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_unreached_bar_height
         */
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#progress_unreached_color}
         * attribute's value can be found in the {@link #NumberProgressBar} array.
         * @attr name com.lz.androidcommon:progress_unreached_color
         */
        public static final int NumberProgressBar_progress_unreached_color = 2;
        /**
         * Attributes that can be used with a Themes.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Themes_numberProgressBarStyle com.lz.androidcommon:numberProgressBarStyle}</code></td><td></td></tr>
         * </table>
         * @see #Themes_numberProgressBarStyle
         */
        public static final int[] Themes = {
            0x7f01003b
        };
        /**
         * <p>This symbol is the offset where the {@link com.lz.androidcommon.R.attr#numberProgressBarStyle}
         * attribute's value can be found in the {@link #Themes} array.
         * @attr name com.lz.androidcommon:numberProgressBarStyle
         */
        public static final int Themes_numberProgressBarStyle = 0;
    }
}
