package com.welvelia.android.drm;

public final class R
{
    private R()
    {
    }

    public static final class raw
    {
        public static final int bgroupcert = 2131755008;
        public static final int devcerttemplate = 2131755009;
        public static final int priv = 2131755014;
        public static final int zgpriv = 2131755015;

        private raw()
        {
        }
    }
}
