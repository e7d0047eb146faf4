package com.calsanex.unity.app;

/**
 * Utility class to provide access to resources in aar library.
 *
 * This class is needed as the real R class of the library is only available when building the app.
 * In cases when the R class is used in library's source code at build time the compiler
 * returns errors like "Cannot resolve symbol".
 */
public final class R {
    private R() {}

    public static final class bool {
        public final static int isPanel = 0x7f020003;

        private bool() {}
    }

    public static final class id {
        public final static int unitySurfaceView = 0x7f060064;

        private id() {}
    }

    public static final class string {
        public final static int game_view_content_description = 0x7f0a0022;

        private string() {}
    }

    public static final class style {
        public final static int BaseUnityTheme = 0x7f0b0002;
        public final static int UnityThemeSelector = 0x7f0b0009;
        public final static int UnityThemeSelector_Translucent = 0x7f0b000a;

        private style() {}
    }

}
