package com.michaelflisar.gdprdialog;

/**
 * Plain stand-in for the GDPR consent library: there is no consent dialog here, so no consent is known and personal
 * information may not be collected.
 */
public class GDPR {

    private static final GDPR INSTANCE = new GDPR();

    public static GDPR getInstance() {
        return INSTANCE;
    }

    /**
     * Always false in this stub; the library answers from the consent the user gave.
     */
    public boolean canCollectPersonalInformation() {
        return false;
    }
}
