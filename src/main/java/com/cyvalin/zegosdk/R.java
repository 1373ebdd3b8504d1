package com.cyvalin.zegosdk;

public final class R {
    private R() {}
    public static final class attr {
        public static final int textBackground=0x7f04061d;
        public static final int textColor=0x7f040622;
        public static final int textSize=0x7f040634;
        private attr() {}
    }
    public static final class color {
        public static final int beauty_text_color=0x7f060030;
        private color() {}
    }
    public static final class drawable {
        public static final int beauty_bg_dialog=0x7f0800b0;
        public static final int beauty_icon_btn=0x7f0800b1;
        public static final int call_icon_built_in=0x7f0800ee;
        public static final int call_icon_camera_flip=0x7f0800ef;
        public static final int call_icon_camera_off=0x7f0800f0;
        public static final int call_icon_camera_on=0x7f0800f1;
        public static final int call_icon_hangup=0x7f0800f2;
        public static final int call_icon_mic_off=0x7f0800f3;
        public static final int call_icon_mic_on=0x7f0800f4;
        public static final int call_icon_speaker=0x7f0800f5;
        public static final int coral=0x7f080165;
        public static final int orange=0x7f08047f;
        public static final int pink=0x7f08049c;
        public static final int rust_red=0x7f08052b;
        public static final int velvet_red=0x7f08063a;
        private drawable() {}
    }
    public static final class id {
        public static final int tv_voice_change_name=0x7f0a0c54;
        private id() {}
    }
    public static final class layout {
        public static final int beauty_dialog_pop=0x7f0d0088;
        public static final int beauty_item_ability=0x7f0d0089;
        private layout() {}
    }
    public static final class string {
        public static final int beautify_cheek_blusher=0x7f13005f;
        public static final int beautify_chin_lengthening=0x7f130060;
        public static final int beautify_eyes_brightening=0x7f130061;
        public static final int beautify_eyes_enlarging=0x7f130062;
        public static final int beautify_face_beautification=0x7f130063;
        public static final int beautify_face_shape_retouch=0x7f130064;
        public static final int beautify_face_sliming=0x7f130065;
        public static final int beautify_filter_autumn=0x7f130066;
        public static final int beautify_filter_brighten=0x7f130067;
        public static final int beautify_filter_cool=0x7f130068;
        public static final int beautify_filter_cozily=0x7f130069;
        public static final int beautify_filter_creamy=0x7f13006a;
        public static final int beautify_filter_film=0x7f13006b;
        public static final int beautify_filter_fresh=0x7f13006c;
        public static final int beautify_filter_night=0x7f13006d;
        public static final int beautify_filter_none=0x7f13006e;
        public static final int beautify_filter_sunset=0x7f13006f;
        public static final int beautify_filter_sweet=0x7f130070;
        public static final int beautify_image_sharpening=0x7f130071;
        public static final int beautify_mouth_shape_adjustment=0x7f130072;
        public static final int beautify_nose_sliming=0x7f130073;
        public static final int beautify_skin_smoothing=0x7f130074;
        public static final int beautify_skin_tone_enhancement=0x7f130075;
        public static final int beautify_teeth_whitening=0x7f130076;
        private string() {}
    }
    public static final class style {
        public static final int BeautyBottomSheetDialog=0x7f140124;
        public static final int BeautyBottomSheetStyleWrapper=0x7f140125;
        public static final int BeautyDialogPop=0x7f140126;
        private style() {}
    }
    public static final class styleable {
        public static final int[] SeekBarWithNumber={ 0x7f04061d, 0x7f040622, 0x7f040634 };
        public static final int SeekBarWithNumber_textBackground=0;
        public static final int SeekBarWithNumber_textColor=1;
        public static final int SeekBarWithNumber_textSize=2;
        private styleable() {}
    }
}
