package live.lifedice.app;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;
    }
    public static final class drawable {
        private drawable() {}
        public static int av_assassin_female = 0x7f050000;
        public static int av_assassin_male = 0x7f050001;
        public static int av_bard_female = 0x7f050002;
        public static int av_bard_male = 0x7f050003;
        public static int av_cleric_female = 0x7f050004;
        public static int av_cleric_male = 0x7f050005;
        public static int av_druid_female = 0x7f050006;
        public static int av_druid_male = 0x7f050007;
        public static int av_guardian_female = 0x7f050008;
        public static int av_guardian_male = 0x7f050009;
        public static int av_mage_female = 0x7f05000a;
        public static int av_mage_male = 0x7f05000b;
        public static int av_oracle_female = 0x7f05000c;
        public static int av_oracle_male = 0x7f05000d;
        public static int av_paladin_female = 0x7f05000e;
        public static int av_paladin_male = 0x7f05000f;
        public static int av_pioneer_male = 0x7f050010;
        public static int av_priest_female = 0x7f050011;
        public static int av_priest_male = 0x7f050012;
        public static int av_ranger_female = 0x7f050013;
        public static int av_ranger_male = 0x7f050014;
        public static int av_sage_female = 0x7f050015;
        public static int av_sage_male = 0x7f050016;
        public static int av_vanguard_female = 0x7f050017;
        public static int av_vanguard_male = 0x7f050018;
        public static int av_warrior_female = 0x7f050019;
        public static int av_warrior_male = 0x7f05001a;
        public static int scene_wood = 0x7f05002e;
    }
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f030004;
        public static int paper = 0x7f030007;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0001;
    }
    public static final class style {
        private style() {}
        public static int Theme_LifeDice = 0x7f0b000a;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0d0000;
        public static int network_security_config = 0x7f0d0001;
    }
}
