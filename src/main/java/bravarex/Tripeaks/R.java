package bravarex.Tripeaks;

public final class R {

    public static final class drawable {
        public static final int icon = 0x7f010000;


        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 0x7f020000;


        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_background = 0x7f030001;
        public static final int ic_launcher_foreground = 0x7f030002;


        private mipmap() {
        }
    }

    public static final class raw {
        public static final int cards = 0x7f040000;
        public static final int purpletile = 0x7f040001;
        public static final int redtile = 0x7f040002;
        public static final int vintagescarlet = 0x7f040003;


        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int hello = 0x7f050001;


        private string() {
        }
    }


    private R() {
    }
}
