package cz.garberix.jakub.clockq;

/**
 * Static final primitives and strings are inlined at compile time, so users need recompiling after
 * a change.
 */
public class Config {
	
	// AdMob
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static final String[] TEST_DEVICES = { "YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2" };
    
    // Google Analytics
	public static final String GOOGLE_ANALYTICS_CODE = "YOUR_ANALYTICS_CODE";
	
	// How many fonts Free app limits to...
	public static final int	NUMBER_OF_FREE_FONTS = 26;
	
    // Donation routine
	public static final boolean PREMIUM = true;
    public static final int LAUNCHES_UNTIL_RATE_PROMPT = 7;
    public static final int DAYS_UNTIL_RATE_PROMPT = 3;
}
