package com.branorix.views;

public final class R {
    public static final class attr {
        public static final int maxTextSize=0x7f010028;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0043;
        public static final int activity_vertical_margin=0x7f0a0044;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020084;
    }
    public static final class string {
        public static final int action_settings=0x7f0d002e;
        public static final int app_name=0x7f0d0032;
        public static final int hello_world=0x7f0d0067;
    }
    public static final class styleable {
        /** 
           Attributes of AutoAdjustingTextView from com.branorix.views global namespace
           @attr ref android.R.styleable#AutoAdjustingTextView_android_gravity
           @attr ref android.R.styleable#AutoAdjustingTextView_android_maxHeight
           @attr ref android.R.styleable#AutoAdjustingTextView_android_maxWidth
           @attr ref android.R.styleable#AutoAdjustingTextView_android_text
           @attr ref android.R.styleable#AutoAdjustingTextView_android_textColor
           @attr name com.branorix.views:maxTextSize
         */
        public static final int[] AutoAdjustingTextView = {
            0x01010098, 0x010100af, 0x0101011f, 0x01010120,
            0x0101014f, 0x7f010028
        };
        public static final int AutoAdjustingTextView_android_gravity = 1;
        public static final int AutoAdjustingTextView_android_maxHeight = 3;
        public static final int AutoAdjustingTextView_android_maxWidth = 2;
        public static final int AutoAdjustingTextView_android_text = 4;
        public static final int AutoAdjustingTextView_android_textColor = 0;
        public static final int AutoAdjustingTextView_maxTextSize = 5;
    };
}
