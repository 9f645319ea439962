package com.pridevio.ssqy;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        /**  UnityPlayerActivity Theme. 
         You can <include> this theme into your main Activity. 
    
         <activity android:name="MY_MAIN_ACTIVITY" android:theme="@style/UnityThemeSelector">

         </activity>

 	*/
        public static final int UnityThemeSelector=0x7f040000;
    }
}
