package com.torbevel;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int testing=0x7f010002;
        public static final int refreshInterval=0x7f010003;
    }
    public static final class drawable {
        public static final int folder=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int jbshape=0x7f020002;
        public static final int logo8080=0x7f020003;
        public static final int noimage=0x7f020004;
    }
    public static final class id {
        public static final int adtop=0x7f050000;
        public static final int btnfirstpage=0x7f050003;
        public static final int btnlastpage=0x7f050006;
        public static final int btnnextpage=0x7f050005;
        public static final int btnprevpage=0x7f050004;
        public static final int btnsaveanddel=0x7f050013;
        public static final int btnsearch=0x7f05001b;
        public static final int conditions=0x7f050015;
        public static final int detail1=0x7f05000a;
        public static final int detail2=0x7f05000d;
        public static final int detail3=0x7f05000f;
        public static final int detail4=0x7f050012;
        public static final int detailFooter=0x7f050009;
        public static final int etendprice=0x7f050019;
        public static final int etstartprice=0x7f050018;
        public static final int ettitle=0x7f05001a;
        public static final int imview=0x7f050014;
        public static final int itemlist=0x7f050008;
        public static final int listFooter=0x7f050001;
        public static final int spcate=0x7f050016;
        public static final int splittlecate=0x7f050017;
        public static final int titleHeader1=0x7f050002;
        public static final int tvnick=0x7f050011;
        public static final int tvnum=0x7f050010;
        public static final int tvpage=0x7f050007;
        public static final int tvpostfee=0x7f05000e;
        public static final int tvprice=0x7f05000c;
        public static final int tvtype=0x7f05000b;
    }
    public static final class layout {
        public static final int favoriteitemlist=0x7f030000;
        public static final int itemdetail=0x7f030001;
        public static final int itemlist=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int btndelete=0x7f040008;
        public static final int btnfirstpage=0x7f040003;
        public static final int btnlastpage=0x7f040006;
        public static final int btnnextpage=0x7f040005;
        public static final int btnprevpage=0x7f040004;
        public static final int btnsave=0x7f040007;
        public static final int btnsearch=0x7f040002;
        public static final int exit=0x7f04000a;
        public static final int hello=0x7f040000;
        public static final int openfavorite=0x7f040009;
    }
    public static final class styleable {
        public static final int[] com_wooboo_adlib_android_WoobooAdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_wooboo_adlib_android_WoobooAdView_backgroundColor = 0;
        public static final int com_wooboo_adlib_android_WoobooAdView_refreshInterval = 3;
        public static final int com_wooboo_adlib_android_WoobooAdView_testing = 2;
        public static final int com_wooboo_adlib_android_WoobooAdView_textColor = 1;
    }
}
